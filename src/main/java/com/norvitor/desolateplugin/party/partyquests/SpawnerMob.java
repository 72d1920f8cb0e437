/*
 * One mob entry in a spawner pool, read from a config section. countRequired is the highest
 * remaining count at which it may spawn. stageRequired is -1 for stage 0 only, 0 for any stage,
 * and above 0 for later stages.
 */
package com.norvitor.desolateplugin.party.partyquests;

import org.bukkit.configuration.file.FileConfiguration;

public class SpawnerMob {
	private String mobName;
	
	public String getMobName() {
		return mobName;
	}

	public int getCountRequired() {
		return countRequired;
	}

	public int getStageRequired() {
		return stageRequired;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	private int countRequired = 0;
	private int stageRequired = 0;
	/**
	 * Stays -1, meaning no limit, unless total-amount is configured. It counts down to 0, which
	 * blocks the mob.
	 */
	private int totalAmount = -1;
	
	public void load(FileConfiguration file, String filePath) {
		mobName = file.getString(filePath + ".name");
		countRequired = file.getInt(filePath + ".count");
		stageRequired = file.getInt(filePath + ".stage-required");
		if (file.contains(filePath + ".total-amount")) {
			totalAmount = file.getInt(filePath + ".total-amount");
		}
	}
	
}
