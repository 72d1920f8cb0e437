/*
 * Holds one item template read from config, namely material, data value, stack size, names,
 * leather color and lore, and builds Bukkit ItemStacks from it. ShopCost uses these stacks to
 * check and remove costs and uses getLoreName to label them in lore.
 */
package com.norvitor.desolateplugin.shop;

import com.norvitor.desolateplugin.item.ItemManager;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ShopItem {

	private Material material;
	private int data = 0;
	private int amount = 1;
	private int red = -1;
	private int green = -1;
	private int blue = -1;
	private String displayName;
	private String iconName;
	private List<String> lore = new ArrayList<String>();

	public ShopItem(final FileConfiguration file, final String filePath) {

		// The type must name a Material constant exactly; a missing or unknown type throws and the
		// item is not built.
		material = Material.valueOf(file.getString(filePath + "type"));

		data = file.getInt(filePath + "data");

		// Only values above 1 are used, so 0 or a negative amount leaves the default of 1.
		if(file.getInt(filePath + "amount") > 1) {

			amount = file.getInt(filePath + "amount");

		}

		if(file.getString(filePath + "display") != null) {

			displayName = ChatColor.translateAlternateColorCodes('&',
					file.getString(filePath + "display"));

		}

		if(file.getString(filePath + "icon-display") != null) {

			iconName = ChatColor.translateAlternateColorCodes('&',
					file.getString(filePath + "icon-display"));

		}

		if(file.getString(filePath + "color") != null) {

			final String color = file.getString(filePath + "color");

			// Expects "R,G,B" such as "255,0,0"; without a comma the channels stay -1 and no dye
			// is applied.
			if(color.contains(",")) {

				red = Integer.parseInt(color.split(",")[0]);
				green = Integer.parseInt(color.split(",")[1]);
				blue = Integer.parseInt(color.split(",")[2]);

			}

		}

		for(final String line : file.getStringList(filePath + "lore")) {

			lore.add(ChatColor.translateAlternateColorCodes('&', line));

		}

	}

	public ItemStack createItemStack() {

		return createItemStack(1);

	}

	/**
	 * The final size is the template amount times the request, e.g. a template of 4 and
	 * createItemStack(2) give 8.
	 */
	public ItemStack createItemStack(final int amount) {

		final ItemStack item = new ItemStack(material);

		final ItemMeta meta = item.getItemMeta();

		if(displayName != null) {

			meta.setDisplayName(displayName);

		}

		meta.setLore(lore);

		// A color is applied only to leather armor and only when all three channels were parsed.
		if(meta instanceof LeatherArmorMeta &&
				red >= 0 && green >= 0 && blue >= 0) {

			LeatherArmorMeta leatherMeta = (LeatherArmorMeta) meta;
			leatherMeta.setColor(Color.fromRGB(red, green, blue));

		}

		if(item.getType() != Material.SKULL_ITEM) {

			// Items other than skulls become unbreakable when ItemManager.armorType returns a
			// nonzero value.
			if(ItemManager.armorType(item) != 0) {

				meta.spigot().setUnbreakable(true);

			}

		}

		item.setItemMeta(meta);

		// The data value is written as durability after the meta is set.
		item.setDurability((short) data);

		item.setAmount(this.amount * amount);

		return item;

	}

	/**
	 *
	 * @return A name to be used when indicating a cost of an item
	 */
	public String getLoreName() {

		// Icon name wins over display name, and the generated item name is the fallback.
		if(iconName != null) {

			return ChatColor.translateAlternateColorCodes('&', iconName);

		} else if(displayName != null) {

			return ChatColor.translateAlternateColorCodes('&', displayName);

		} else {

			return ItemManager.getItemName(createItemStack());

		}

	}

}
