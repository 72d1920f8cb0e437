/*
 * On each run, advances the Hayesbury defense spawners if a defense exists, and applies speed
 * buffs and a time check to a duel that has started.
 */
package com.norvitor.desolateplugin.party.partyquests;

import com.norvitor.desolateplugin.DesolateMain;

public class PartyQuestRunnable implements Runnable {

	@Override
	public void run() {
		DesolateMain plugin = DesolateMain.getInstance();
		if (plugin.getHayesburyDefense() != null) {
			HayesburyDefense defense = plugin.getHayesburyDefense();
			defense.runSpawners();
		}
		if (plugin.getDuel() != null && plugin.getDuel().isStarted()) {
			plugin.getDuel().applySpeedBuffs();
			plugin.getDuel().checkTime();
		}
	}

}
