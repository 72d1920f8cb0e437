/*
 * An active clan skill that first checks permission and the clan cooldown, then restores mana and
 * clears longer spell cooldowns for clanmates near the caster. Each affected clanmate is marked
 * with a short firework burst. The caster is not affected, and the clan cooldown is set as soon as
 * the checks pass.
 */
package com.norvitor.desolateplugin.clan.skills;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.mana.ManaChangeReason;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;

public class InspireSkill extends ClanSkill {

	private int radius;
	
	public InspireSkill(int cooldown, int radius) {
		super(cooldown, true);
		this.radius = radius;
	}

	@Override
	public void cast(Player player, ClanMember member, Clan clan) {
		// Casting needs a clan, a member record and the clan's "skills" permission; otherwise it
		// returns silently.
		if (member == null || clan == null || !clan.hasPermission(player.getUniqueId(), "skills")) {
			return;
		}
		// A positive result is treated as milliseconds and shown in whole seconds, so 12500 prints
		// as 12s.
		long cooldown = clan.checkSkillCooldown(getName());
		if (cooldown > 0) {
			player.sendMessage(ChatColor.RED + "You cannot use this ability yet (" + (cooldown / 1000) + "s)!");
			return;
		}
		// The cooldown is stored as an absolute time in milliseconds: a 60 second cooldown cast at
		// time T expires at T + 60000.
		clan.setSkillCooldown(getName(), System.currentTimeMillis() + (super.getCooldown() * 1000));
		clan.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + player.getName() + " has cast Inspire!");
		for (UUID id : clan.getMemberIds()) {
			if (Bukkit.getPlayer(id) != null && !id.equals(player.getUniqueId())) {
				Player clanPlayer = Bukkit.getPlayer(id);
				// The world check comes first because Bukkit's Location.distance rejects locations
				// in different worlds; the radius bound is strict.
				if (clanPlayer.getWorld().equals(player.getWorld()) && clanPlayer.getLocation().distance(player.getLocation()) < radius) {
					clanPlayer.sendMessage(ChatColor.GRAY + "Your cooldowns have been reset and your Mana has been restored.");
					MagicSpells.getManaHandler().setMana(clanPlayer, MagicSpells.getManaHandler().getMaxMana(clanPlayer), ManaChangeReason.OTHER);
					Spellbook book = MagicSpells.getSpellbook(clanPlayer);
					for (Spell spell : book.getSpells()) {
						if (!spell.isAlwaysGranted()) {
							// Only cooldowns above 3 are reset, and always-granted spells are
							// skipped.
							if (spell.getCooldown(clanPlayer) > 3) {
								spell.setCooldown(clanPlayer, 0);
							}
						}
					}
					final Firework firework = (Firework) clanPlayer.getLocation().getWorld().spawnEntity(clanPlayer.getLocation(), EntityType.FIREWORK);
					FireworkMeta meta = firework.getFireworkMeta();
			    	meta.setPower(0);
			    	meta.addEffect(FireworkEffect.builder().withColor(Color.LIME).flicker(true).with(FireworkEffect.Type.BURST).build());
			    	firework.setFireworkMeta(meta);
			    	// The zero-power firework is detonated 2 ticks after spawning, so the burst
			    	// appears at the clanmate's position.
			    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			    		public void run() {
			    			firework.detonate();
			    		}
			    	}, 2);		
				}
			}
		}
	}

	@Override
	public List<String> getDescription(String color) {
		List<String> list = new ArrayList<String>();
		list.add(color + "Cooldown: " + super.getCooldown() + "s");
		list.add(color + "Radius: " + radius + " blocks");
		return list;
	}

	@Override
	public String getName() {
		return "Inspire";
	}
}
