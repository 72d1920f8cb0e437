/*
 * Holds one player's side of a duel: the player's name, staked honor and items, the ready flag,
 * and the agreed settings. The change methods keep skill damage between 1 and 10, cooldown
 * reduction between 0 and 80, and speed between 0 and 10. They return false for a value out of
 * range without changing it, and DuelListener redraws its buttons only when the change succeeds.
 * Honor may not go below zero, and changeHonor silently ignores a change that would make it
 * negative.
 */
package com.norvitor.desolateplugin.duels;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class DuelPlayer {

	private String name;
	private int honor = 0;
	/**
	 * getItems returns this list itself, so DuelListener's size and contains checks see each add
	 * and remove directly.
	 */
	private List<ItemStack> items = new LinkedList<ItemStack>();
	private boolean ready;

	private boolean crystals = false;
	private boolean potions = false;
	private int skillDamage = 1;
	private int cooldownReduction = 0;
	private int speed = 0;
	
	public DuelPlayer(String playerName) {

		this.ready = false;
		this.name = playerName;
	}
	
	public String getName() {
		return name;
	}

	public boolean isReady() {
		return ready;
	}
	
	public boolean crystals() {
		return crystals;
	}

	public boolean potions() {
		return potions;
	}
	
	public int getHonor() {
		return honor;
	}
	
	public int getSkillDamage() {
		return skillDamage;
	}
	
	/**
	 * For example, at 10 a change of +1 is rejected and the value stays at 10.
	 */
	public boolean changeSkillDamage(int amount) {
		if (skillDamage + amount >= 1 && skillDamage + amount <= 10) {
			skillDamage += amount;
			return true;
		}
		return false;
	}
	
	public int getCooldownReduction() {
		return cooldownReduction;
	}
	
	/**
	 * DuelListener changes this in steps of 10, so 0 to 80 allows nine levels.
	 */
	public boolean changeCooldownReduction(int amount) {
		if (cooldownReduction + amount >= 0 && cooldownReduction + amount <= 80) {
			cooldownReduction += amount;
			return true;
		}
		return false;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public boolean changeSpeed(int amount) {
		if (speed + amount >= 0 && speed + amount <= 10) {
			speed += amount;
			return true;
		}
		return false;
	}
	
	public List<ItemStack> getItems() {
		return items;
	}
	
	public void addItem(ItemStack item) {
		items.add(item);
	}
	
	/**
	 * List.remove(Object) removes only the first element equal to the item under ItemStack.equals.
	 */
	public void removeItem(ItemStack item) {
		items.remove(item);
	}
	
	/**
	 * There is no upper bound here; DuelListener caps the honor stake at 64.
	 */
	public void changeHonor(int amount) {
		if (honor + amount >= 0) {
			honor += amount;
		}
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setCrystals(boolean crystals) {
		this.crystals = crystals;
	}

	public void setPotions(boolean potions) {
		this.potions = potions;
	}
}
