package com.norvitor.desolateplugin.shop;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;

import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * A cost that gates another cost. Its fields come from the same config section as any other cost.
 */
public class ShopLock extends ShopCost {

	/**
	 * When a ShopLock is locked, it can be unlocked using the cost specified.
	 * CLAN shop locks can be unlocked by any clan member, and only need to be unlocked
	 * once to access it. PLAYER shop locks are never reported as locked.
	 */

	public enum LockType {

		PLAYER,
		CLAN;

	}

	private String name;
	private LockType type;

	public ShopLock(final FileConfiguration file,
					final String filePath,
					final String name) {

		super(file, filePath);

		// Must read exactly PLAYER or CLAN; any other value makes valueOf throw.
		this.type = LockType.valueOf(file.getString(filePath + "type"));
		this.name = name;

	}

	@Override
	public boolean isLocked(Player player) {

		final DesolateMain plugin = DesolateMain.getInstance();

		final UUID id = player.getUniqueId();

		// Every type except PLAYER is handled as a clan lock.
		if(type != LockType.PLAYER) {

			// Clan lock

			if(!plugin.isOnlineClanPlayer(id)) {

				return true;

			}

			final Clan clan = plugin.getClan(id);

			if(!clan.hasShopLock(name)) {

				return true;

			}

		}

		return false;

	}

	@Override
	public List<String> createCostLore(Player player) {

		final List<String> costLore = super.createCostLore(player);

		if(type == LockType.CLAN) {

			costLore.set(0, ChatColor.WHITE + "" + ChatColor.BOLD + "Clan Unlock Cost:");

		} else {

			costLore.set(0, ChatColor.WHITE + "" + ChatColor.BOLD + "Unlock Cost:");

		}

		return costLore;

	}

	@Override
	public void unlock(Player player) {

		final DesolateMain plugin = DesolateMain.getInstance();
		UUID id = player.getUniqueId();

		// Only clan members can unlock, and the clan records the lock only when the cost was
		// taken.
		if(type != LockType.PLAYER && plugin.isOnlineClanPlayer(id)) {

			// Clan shop unlock. Log the shop lock in the clan

			final Clan clan = plugin.getClan(id);

			if(super.takeCost(player)) {

				clan.addLock(name);

			}

		}

	}

	/**
	 * Only the single-argument form is overridden, so hasCost(player, amount) skips this clan
	 * check.
	 */
	@Override
	public boolean hasCost(Player player) {

		if(type == LockType.CLAN &&
				!DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {

			return false;

		}

		return super.hasCost(player);

	}

	public String getName() {

		return name;

	}

}
