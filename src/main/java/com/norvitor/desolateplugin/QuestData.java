package com.norvitor.desolateplugin;

import java.util.HashMap;
import java.util.Map;

//data for a players current quest
public class QuestData {
	public Map<String, Integer> mobsToKill = new HashMap<String, Integer>();
	public String reachLocation;
	/**
	 * Default reach radius of 20 applies only to objects created in code; loading sets it from the
	 * file.
	 */
	int reachDistance = 20;
}
