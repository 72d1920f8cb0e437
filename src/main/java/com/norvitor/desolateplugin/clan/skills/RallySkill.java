/*
 * Runs the active Rally clan skill. It checks permission, cooldown and the caster's location, then
 * gives every other online clanmate a rally timer that holds the caster's serialized location. It
 * marks the spot with a temporary flag stand and a firework. Here, duration and the damage buff
 * are read only by getDescription, getDamage and equals.
 */
package com.norvitor.desolateplugin.clan.skills;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.PlayerTimer;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class RallySkill extends ClanSkill {

	private int duration;
	private int damageBuff;
	
	public RallySkill(int cooldown, int duration, int damageBuff) {
		super(cooldown, true);
		this.duration = duration;
		this.damageBuff = damageBuff;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void cast(Player player, ClanMember member, Clan clan) {
		if (member == null || clan == null || !clan.hasPermission(player.getUniqueId(), "skills")) {
			return;
		}
		// The literal "Rally" matches getName and serves as the clan cooldown key.
		long cooldown = clan.checkSkillCooldown("Rally");
		if (cooldown > 0) {
			player.sendMessage(ChatColor.RED + "You cannot use this ability yet (" + (cooldown / 1000) + "s)!");
			return;
		}
		// Rallies are allowed only in the world named "world" and outside each listed region; this
		// check also makes the later spawn in that world match the caster's world.
		if (!player.getWorld().getName().equals("world") || MiscUtil.isInRegion("duelarena", player.getLocation()) || MiscUtil.isInRegion("hazeldungeon", player.getLocation()) || MiscUtil.isInRegion("banditdungeon", player.getLocation()) || 
				MiscUtil.isInRegion("minesboss", player.getLocation()) || MiscUtil.isInRegion("empress", player.getLocation()) || MiscUtil.isInRegion("pumpkinarena3", player.getLocation()) || 
				MiscUtil.isInRegion("pumpkinarena2", player.getLocation()) || MiscUtil.isInRegion("pumpkinarena1", player.getLocation())) {
			player.sendMessage(ChatColor.RED + "You cannot send a clan rally from your location.");
			return;
		}
		// Read once before the loop, so every clanmate's timer points at the same spot.
		String loc = MiscUtil.readLocation(player.getLocation());
		clan.setSkillCooldown("Rally", System.currentTimeMillis() + (super.getCooldown() * 1000));
		clan.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + player.getName() + " has cast Rally!");
		for (UUID id : clan.getMemberIds()) {
			if (Bukkit.getPlayer(id) != null && !id.equals(player.getUniqueId())) {
				Player clanPlayer = Bukkit.getPlayer(id);
				clanPlayer.sendMessage(ChatColor.GRAY + "Type " + ChatColor.BLUE + "/clan rally" + ChatColor.GRAY + " to teleport to them!");
				// Any earlier rally timer for this clan is removed first, so a new cast replaces
				// an older destination.
				if (DesolateMain.getInstance().isTimer("[Rally] " + clan.getInternalName(), clanPlayer.getName())) {
					PlayerTimer playerTimer = DesolateMain.getInstance().getTimer("[Rally] " + clan.getInternalName(), clanPlayer.getName());
					DesolateMain.getInstance().removePlayerTimer(playerTimer);
				}
				PlayerTimer timer = new PlayerTimer();
				// The timer is named after the clan's internal name, set to 30, and carries the
				// serialized location.
				timer.setTimer("[Rally] " + clan.getInternalName(), 30, loc);
				DesolateMain.getInstance().addPlayerTimer(timer, clanPlayer.getName());
			}
		}
		ItemStack flag = clan.createFlagItem("Empty Name");
		Location playerLoc = player.getLocation();
		// The stand is spawned 1.75 blocks below the caster's feet, invisible and without gravity,
		// wearing the flag as its helmet.
		playerLoc.setY(playerLoc.getY() - 1.75);
		final ArmorStand flagEntity = (ArmorStand) Bukkit.getWorld("world").spawnEntity(playerLoc, EntityType.ARMOR_STAND);
		flagEntity.setGravity(false);
		flagEntity.setBasePlate(false);
		flagEntity.setVisible(false);
		flagEntity.setHelmet(flag);
		flagEntity.setRemoveWhenFarAway(true);
		flagEntity.setCustomName("Rally Flag");
		// Read again because the earlier Location was shifted down for the stand.
		playerLoc = player.getLocation();
		final Firework firework = (Firework) playerLoc.getWorld().spawnEntity(playerLoc, EntityType.FIREWORK);
    	FireworkMeta meta = firework.getFireworkMeta();
    	meta.setPower(0);
    	meta.addEffect(FireworkEffect.builder().withColor(Color.BLUE).flicker(true).with(FireworkEffect.Type.STAR).build());
    	firework.setFireworkMeta(meta);
    	// After 800 ticks, which is 40 seconds at the normal 20 ticks per second, the stand is
    	// removed unless it is already dead.
    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
    		public void run() {
    			if (flagEntity.isDead()) {
    				return;
    			}
    			flagEntity.remove();
    		}
    	}, 800);
	}

	@Override
	public List<String> getDescription(String color) {
		List<String> list = new ArrayList<String>();
		list.add(color + "Cooldown: " + super.getCooldown() + "s");
		list.add(color + "Damage Buff: +" + damageBuff + "%");
		list.add(color + "Buff Duration: " + duration + "s");
		return list;
	}

	@Override
	public String getName() {
		return "Rally";
	}
	
	public int getDamage() {
		return damageBuff;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RallySkill)) {
			return false;
		}
		RallySkill other = (RallySkill) o;
		if (other.duration == duration && other.damageBuff == damageBuff && other.getCooldown() == super.getCooldown()) {
			return true;
		}
		return false;
	}
}
