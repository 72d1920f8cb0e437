/*
 * Holds one spawner's settings and its live state; the death listener mutates currentKills and
 * currentCooldown, an epoch-millisecond deadline, while the other fields are read as
 * configuration.
 */
package com.norvitor.desolateplugin.elite;

import java.util.LinkedList;
import java.util.List;

public class EliteSpawner {
	
	public String spawnerKey;
	public String spawnMessage;
	public int messageRadius = 0;
	public int globalKills = 0;
	public int cooldown = 0;
	public int level = 200;
	public int chance = 0;
	long currentCooldown = 0;
	public int currentKills = 0;
	public String spawnedMob;
	public EliteType type;
	public List<String> mobTypes = new LinkedList<String>();
	public String warningMessage;
	public int warningDistance = 0;
	
	public static enum EliteType {
		ELITE,
		ELITE_BOSS,
		REGION_BOSS,
		WORLD_BOSS
	}
}
