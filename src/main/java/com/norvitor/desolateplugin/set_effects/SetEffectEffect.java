/*
 * Holds the bonuses one set threshold grants: flat stat values, per-element damage and spell
 * names, all read from one config section. SetEffect picks an instance by piece count and reads
 * its getters, and getEffectMessage renders the same values as hover text lines.
 */
package com.norvitor.desolateplugin.set_effects;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class SetEffectEffect {

	private int partyQuestExp = 0;
	private int skillDamage = 0;
	private int healing = 0;
	private int spellResist = 0;
	private int cooldownReduction = 0;
	private int absorb = 0;
	private int manaTheft = 0;
	private int manaTheftRate = 0;

	/**
	 * Keyed by the capitalised element name built in load, such as Fire.
	 */
	private Map<String, Integer> elementalDamages = new HashMap<String, Integer>();
	private List<String> spells = new LinkedList<String>();
	private List<String> spellDisplay = new LinkedList<String>();
	
	/**
	 * Returns 0 for elements this bundle lacks; lookups are case-sensitive, so callers must pass
	 * the capitalised form.
	 */
	public int getElementalDamage( String element ) {
		int damage = 0;
		if ( this.elementalDamages.containsKey(element) ) {
			damage+= this.elementalDamages.get(element);
		}
		return damage;
	}
	
	public int getPartyQuestExp() {
		return partyQuestExp;
	}
	
	public int getSkillDamage() {
		return skillDamage;
	}
	
	public int getHealing() {
		return healing;
	}
	
	public int getSpellResist() {
		return spellResist;
	}
	
	public int getCooldownReduction() {
		return cooldownReduction;
	}
	
	public int getAbsorb() {
		return absorb;
	}
	
	public int getManaTheft() {
		return manaTheft;
	}
	
	public int getManaTheftRate() {
		return manaTheftRate;
	}
	
	public List<String> getSpells() {
		return spells;
	}
	
	public boolean isSpell( String spell ) {
		if ( this.spells.contains(spell) ) {
			return true;
		}
		return false;
	}

	
	/**
	 * Missing numeric keys read as 0 and missing lists as empty, the FileConfiguration defaults,
	 * so every field is optional.
	 */
	public void load( FileConfiguration file, String filePath ) {
		this.partyQuestExp = file.getInt( filePath + ".party-quest-exp");
		this.skillDamage = file.getInt( filePath + ".skill-damage");
		this.healing = file.getInt( filePath + ".healing");
		this.spellResist = file.getInt( filePath + ".spell-resist");
		this.cooldownReduction = file.getInt( filePath + ".cooldown-reduction");
		this.manaTheft = file.getInt( filePath + ".mana-theft");
		this.manaTheftRate = file.getInt( filePath + ".mana-theft-rate");
		this.absorb = file.getInt( filePath + ".absorb");
		this.spells = file.getStringList( filePath + ".spells" );
		this.spellDisplay = file.getStringList( filePath + ".spells-display" );
		// Any other key containing -damage becomes an elemental bonus named by its text before the
		// first hyphen, capitalised: FIRE-damage: 10 stores Fire with 10. skill-damage is skipped
		// because it already has its own field.
		for ( String key : file.getConfigurationSection(filePath).getKeys(false) ) {
			if ( key.equals("skill-damage") ) continue;
			if ( key.contains( "-damage" ) ) {
				String elementalType = key.split("-")[0];
				elementalType = elementalType.substring(0, 1).toUpperCase() + elementalType.substring(1).toLowerCase();
				this.elementalDamages.put(elementalType, file.getInt(filePath+"."+key));
			}
		}
	}

	/**
	 * Adds one line per stat above zero, each prefixed with color and ending in a newline; mana
	 * theft is shown without a percent sign. Elemental and spell display lines are always added
	 * whatever their value.
	 */
	public List<String> getEffectMessage( String color ) {
		List<String> msg = new LinkedList<String>();
		if ( this.partyQuestExp > 0 ) {
			msg.add( color + "+" + this.partyQuestExp + "% Party Quest EXP" + "\n" );
		}
		if ( this.skillDamage > 0 ) {
			msg.add( color + "+" + this.skillDamage + "% Skill Damage" + "\n" );
		}
		if ( this.healing > 0 ) {
			msg.add( color + "+" + this.healing + "% Healing" + "\n" );
		}
		if ( this.spellResist > 0 ) {
			msg.add( color + "+" + this.spellResist + "% Spell Resist" + "\n" );
		}
		if ( this.cooldownReduction > 0 ) {
			msg.add( color + "+" + this.cooldownReduction + "% Cooldown Reduction" + "\n" );
		}
		if ( this.absorb > 0 ) {
			msg.add( color + "+" + this.absorb + "% Absorb" + "\n" );
		}
		if ( this.manaTheft > 0 ) {
			msg.add( color + "+" + this.manaTheft + " Mana Theft" + "\n" );
		}
		if ( this.manaTheftRate > 0 ) {
			msg.add( color + "+" + this.manaTheftRate + "% Mana Theft Rate" + "\n" );
		}
		for ( String element : this.elementalDamages.keySet() ) {
			msg.add( color + "+" + this.elementalDamages.get(element) + "% " + element + " Damage" + "\n" );
		}
		for ( String spell : this.spellDisplay ) {
			msg.add( color + "+" + spell + "\n" );
		}
		return msg;
	}
}
