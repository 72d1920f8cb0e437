/*
 * Drives elite mob spawning from MythicMobs kills. Each kill by a player counts toward every
 * EliteSpawner whose mob list contains the victim's type. Reaching the spawner's kill total, or
 * winning its random roll, spawns its mob at the kill location. The listener mutates the spawners'
 * shared kill counters and cooldown deadlines directly. Elites appear at once, while boss types
 * play a helix particle effect that runSpawnerEffect repeats once per second before spawning.
 * Spawns are held back near a server restart, and nearby players get warning or spawn messages.
 */
package com.norvitor.desolateplugin.elite;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.elite.EliteSpawner.EliteType;
import com.norvitor.desolateplugin.util.MiscUtil;

import de.slikey.effectlib.effect.HelixEffect;
import de.slikey.effectlib.util.DynamicLocation;
import de.slikey.effectlib.util.ParticleEffect;

import java.util.Random;

import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.elseland.xikage.MythicMobs.API.Exceptions.InvalidMobTypeException;
import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.API.MythicMobsAPI;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class EliteListener implements Listener {

	/**
	 * One kill can advance several spawners, because every spawner whose mob list and level cap
	 * match is updated in the same loop; kills not made by a player are ignored.
	 */
	@EventHandler
	public void onEntityDeathEvent(MythicMobDeathEvent event) {

		if (event.getKiller() instanceof Player) {
			Player player = (Player) event.getKiller();
			String name = event.getMobInstance().getType().getInternalName();
			DesolateMain plugin = DesolateMain.getInstance();
			for (EliteSpawner spawner : DesolateMain.getInstance().getSpawners()) {
				// Only players whose experience level is at or below the spawner's level (default
				// 200) count toward it.
				if (spawner.mobTypes.contains(name)
						&& player.getLevel() <= spawner.level) {
					spawner.currentKills++;
					if (spawner.currentCooldown <= System.currentTimeMillis()) {

						boolean chance = false;
						// The roll is 0 to 99 and wins when it does not exceed chance, so chance
						// 10 wins on 11 of 100 rolls; chance 0 never rolls.
						if (spawner.chance > 0) {
							int fail_chance = new Random().nextInt(100);
							if (spawner.chance >= fail_chance) {
								chance = true;
							}
						}
						
						// Inside a restart window nothing spawns: under 900 for region bosses,
						// under 600 for elite bosses, under 180 for elites, never for world
						// bosses, and not at all when the value is negative.
						if( plugin.getTimeToRestart() >= 0 && ((plugin.getTimeToRestart() < 900 && spawner.type == EliteType.REGION_BOSS) || (plugin.getTimeToRestart() < 600 && spawner.type == EliteType.ELITE_BOSS)  || (plugin.getTimeToRestart() < 180 && spawner.type == EliteType.ELITE) ) )
						{
							if( chance ){
								// A won roll is kept by setting the counter to the kill total, so
								// a later kill outside the window meets the threshold and spawns.
								spawner.currentKills = spawner.globalKills;
							}else if (spawner.currentKills >= spawner.globalKills - spawner.warningDistance && spawner.warningDistance > 0 ) {
								Location loc = event.getEntity().getLocation();
								World world = event.getEntity().getWorld();
								sendWarningMessage(world, loc, spawner.warningMessage);
							}

							return;
						}


						
						// Spawning resets the counter and, when cooldown is positive, sets a
						// deadline that many seconds ahead; for example, cooldown 300 puts it
						// 300000 ms after now.
						if (spawner.currentKills >= spawner.globalKills || chance) {
							spawner.currentKills = 0;
							if (spawner.cooldown > 0) {
								spawner.currentCooldown = System
										.currentTimeMillis()
										+ (spawner.cooldown * 1000);
							}

							Location loc = event.getEntity().getLocation();
							World world = event.getEntity().getWorld();
							// The world check must come first because Location.distance throws
							// when the two locations are in different worlds.
							for (Player p : Bukkit.getOnlinePlayers()) {
								if (p.getLocation().getWorld().equals(world)
										&& p.getLocation().distance(loc) <= spawner.messageRadius) {
									p.sendMessage(ChatColor.translateAlternateColorCodes('&', spawner.spawnMessage));
								}
							}
							// Logs each spawn to the game-log channel with the killer's name.
							MiscUtil.sendDiscordMessage("game-log", "Spawned mob " + spawner.spawnedMob + " for player " + player.getName());
							// Elites spawn immediately; each boss type starts its helix and hands
							// off to runSpawnerEffect, whose index sets the delay in steps (5, 8,
							// 12) and whose type selects the matching particle.
							if (spawner.type == EliteType.ELITE) {
								MythicMobsAPI mythicAPI = MythicMobs.inst().getAPI();
								IMobsAPI api = mythicAPI.getMobAPI();
								try {
									api.spawnMythicMob(spawner.spawnedMob, loc);
								} catch (InvalidMobTypeException e) {
									e.printStackTrace();
								}
							} else if (spawner.type == EliteType.ELITE_BOSS) {
								HelixEffect effect = new HelixEffect(DesolateMain.getInstance().getEffectManager());
								effect.particle = ParticleEffect.SMOKE_NORMAL;
								effect.particles = 40;
								effect.radius = 5;
								effect.curve = 5.0f;
								effect.strands = 8;
								effect.iterations = 2;
								DynamicLocation l = new DynamicLocation(loc);
								effect.setDynamicOrigin(l);
								effect.start();
								runSpawnerEffect(5, 0, spawner.spawnedMob, loc, 1);
							}
							else if (spawner.type == EliteType.REGION_BOSS) {
								HelixEffect effect = new HelixEffect(DesolateMain.getInstance().getEffectManager());
								effect.particle = ParticleEffect.SPELL_WITCH;
								effect.particles = 40;
								effect.radius = 5;
								effect.curve = 5.0f;
								effect.strands = 8;
								effect.iterations = 2;
								DynamicLocation l = new DynamicLocation(loc);
								effect.setDynamicOrigin(l);
								effect.start();
								runSpawnerEffect(8, 0, spawner.spawnedMob, loc, 2);
							}
							else if (spawner.type == EliteType.WORLD_BOSS) {
								HelixEffect effect = new HelixEffect(DesolateMain.getInstance().getEffectManager());
								effect.particle = ParticleEffect.FIREWORKS_SPARK;
								effect.particles = 40;
								effect.radius = 5;
								effect.curve = 5.0f;
								effect.strands = 8;
								effect.iterations = 2;
								DynamicLocation l = new DynamicLocation(loc);
								effect.setDynamicOrigin(l);
								effect.start();
								runSpawnerEffect(12, 0, spawner.spawnedMob, loc, 3);
							}
						}else if (spawner.currentKills >= spawner.globalKills - spawner.warningDistance && spawner.warningDistance > 0) {

							// Near-miss warning: with globalKills 50 and warningDistance 5, kills
							// 45 through 49 warn players within 20 blocks.
							Location loc = event.getEntity().getLocation();
							World world = event.getEntity().getWorld();
							sendWarningMessage(world, loc, spawner.warningMessage);
						}
					} else {
						// During cooldown the counter is held at the kill total: a kill at 50 of
						// 50 raises it to 51, and this lowers it back, so the first counted kill
						// after the deadline spawns.
						if (spawner.currentKills >= spawner.globalKills) {
							spawner.currentKills--;
						}
					}
				}
			}
		}

	}
	
	/**
	 * Uses a fixed 20-block radius, unlike spawn messages, which use the spawner's messageRadius;
	 * '&' colour codes are translated.
	 */
	private static void sendWarningMessage(World world, Location loc, String message)
	{
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getLocation().getWorld().equals(world)
					&& p.getLocation().distance(loc) <= 20) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',message));
			}
		}
	}

	// Plays one helix effect per second until the index is reached, then spawns the mob
	public void runSpawnerEffect(int index, int current, String spawnedMob, final Location loc, final int type) {
		// These are copies captured by the anonymous Runnable; each run either spawns the mob or
		// schedules the next step with the incremented count.
		final int i = index;
		final int c = current;
		final String sm = spawnedMob;
		// Each step runs 20 ticks later on the main thread; starting from current 0 with index 5,
		// steps 1 to 4 play effects and step 5 spawns, 100 ticks after the call.
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			public void run() {
				Location l = loc;
				int number = c + 1;
				if( number >= i )
				{
					MythicMobsAPI mythicAPI = MythicMobs.inst().getAPI();
					IMobsAPI api = mythicAPI.getMobAPI();
					try {
						api.spawnMythicMob(sm, l);
					} catch (InvalidMobTypeException e) {
						e.printStackTrace();
					}
				}else{
					HelixEffect effect = new HelixEffect(DesolateMain.getInstance().getEffectManager());
					// Types other than 1 to 3 leave the effect's default particle.
					if( type == 1 )
					{
						effect.particle = ParticleEffect.SMOKE_NORMAL;
					}
					else if( type == 2 )
					{
						effect.particle = ParticleEffect.SPELL_WITCH;
					}
					else if( type == 3 )
					{
						effect.particle = ParticleEffect.FIREWORKS_SPARK;
					}
					effect.particles = 40;
					effect.radius = 5;
					effect.curve = 5.0f;
					effect.strands = 8;
					effect.iterations = 2;
					DynamicLocation loc = new DynamicLocation(l);
					effect.setDynamicOrigin(loc);
					effect.start();
					runSpawnerEffect(i, number, sm, l, type);
				}
			}
		}, 20L
				);
	}

}
