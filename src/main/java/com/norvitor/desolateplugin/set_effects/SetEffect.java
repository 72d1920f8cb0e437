/*
 * Models one equipment set read from configuration: which items belong to it, by lore line or
 * display name, and bonus bundles keyed by how many member pieces are held or worn. getTotalAmount
 * counts members in the hand and armour slots, getHighestEffect turns that count into the largest
 * reached threshold, and every stat getter reads from that single bundle. sendEffectMessage shows
 * a counter with a hover panel of pieces and thresholds, and checkForSpells teaches or removes the
 * bundles' spells in the player's spellbook. Callers pass counts already adjusted for an equipment
 * change that has not yet happened.
 */
package com.norvitor.desolateplugin.set_effects;

import com.norvitor.desolateplugin.item.ItemManager;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.spells.PassiveSpell;
import com.nisovin.magicspells.util.CastItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SetEffect {
	private String display;
	/**
	 * Member display names; an entry may hold several names joined by ':' and each part is matched
	 * on its own.
	 */
	private List<String> items = new LinkedList<String>();
	private List<String> lore = new LinkedList<String>();
	/**
	 * One hover line per piece, paired in order with helmet, chestplate, leggings, boots and held
	 * item; its size is also the full count shown as the counter's denominator.
	 */
	private List<String> itemDisplay = new LinkedList<String>();
	/**
	 * Bonus bundles keyed by the piece count that unlocks them.
	 */
	private Map<Integer, SetEffectEffect> effects = new HashMap<Integer, SetEffectEffect>();
	
	/**
	 * Smallest threshold, never above the piece count: keys {2, 4} with five display lines give 2,
	 * and no keys give 5.
	 */
	private int minValue( ) {
		int min = this.itemDisplay.size();
		for ( int i : this.effects.keySet() ) {
			if ( i < min ) {
				min = i;
			}
		}
		return min;
	}
	
	public void load( FileConfiguration file, String filePath ) {
		this.display = file.getString( filePath + ".display" );
		this.items = file.getStringList( filePath + ".items" );
		this.lore = file.getStringList( filePath + ".lore" );
		this.itemDisplay = file.getStringList( filePath + ".item-display" );
		
		for ( String key : file.getConfigurationSection( filePath + ".effects" ).getKeys(false) ) {
			SetEffectEffect effect = new SetEffectEffect();
			effect.load( file, filePath + ".effects." + key );
			// Each key under effects must be an integer string, since it becomes the threshold.
			this.effects.put( Integer.parseInt( key ), effect );
		}
	}
	
	public boolean isValidItem( ItemStack item ) {
		if ( !item.hasItemMeta() ) {
			return false;
		}
		ItemMeta meta = item.getItemMeta();
		List<String> lore = meta.hasLore() ? meta.getLore() : new LinkedList<String>();
		// A single matching lore line, compared whole after & colour codes are translated, is
		// enough and skips the name check.
		for ( String line : this.lore ) {
			if ( lore.contains( ChatColor.translateAlternateColorCodes('&', line) ) ) {
				return true;
			}
		}
		String displayName = meta.getDisplayName();
		if ( displayName == null ) {
			return false;
		}
		// Only when a name carries the reset, white, space, star suffix are that sequence and any
		// remaining stars stripped, so a name ending in that suffix plus one more star compares as
		// the bare name.
		if ( displayName.contains( ChatColor.RESET + "" + ChatColor.WHITE + " \u2605" ) ) {
			displayName = displayName.replaceAll( ChatColor.RESET + "" + ChatColor.WHITE + " \u2605", "" );
			displayName = displayName.replaceAll( "\u2605", "" );
		}
		for ( String string : this.items ) {
			if ( ChatColor.translateAlternateColorCodes('&', string).equals( displayName ) ) {
				return true;
			}
			if ( string.contains(":") ) {
				for ( String split : string.split(":") ) {
					if ( ChatColor.translateAlternateColorCodes('&', split).equals( displayName ) ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// Get Stats Here
	public int getPartyQuestExp( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getPartyQuestExp(); 
		}
		return stat;
	}
	
	public int getHealing( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getHealing(); 
		}
		return stat;
	}
	
	public int getSpellResist( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getSpellResist(); 
		}
		return stat;
	}
	
	public int getCooldownReduction( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getCooldownReduction(); 
		}
		return stat;
	}
	
	public int getManaTheft( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getManaTheft(); 
		}
		return stat;
	}
	
	public int getManaTheftRate( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getManaTheftRate(); 
		}
		return stat;
	}
	
	public int getAbsorb( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getAbsorb(); 
		}
		return stat;
	}

	public int getSkillDamage( Player player ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getSkillDamage(); 
		}
		return stat;
	}

	public int getElementalDamage( Player player, String element ) {
		int stat = 0;
		SetEffectEffect effect = this.getHighestEffect( player );
		if ( effect != null ) {
			stat+= effect.getElementalDamage( element ); 
		}
		return stat;
	}

	/**
	 * Counts the held item only if armorType reports 0, then each matching armour piece except
	 * those whose armorType equals ignoreSlot. It reads the inventory as it stands now, so
	 * handlers add or subtract one for a pending change.
	 */
	public int getTotalAmount( Player player, int ignoreSlot ) {
		int count = 0;
		ItemStack heldItem = player.getItemInHand();
		if ( heldItem != null ) {
			if ( this.isValidItem( heldItem ) ) {
				if ( ItemManager.armorType(heldItem) == 0 ) {
					count++;
				}
			}
		}
		for ( ItemStack item : player.getInventory().getArmorContents() ) {
			if ( ItemManager.armorType(item) == ignoreSlot ) {
				continue;
			}
			if ( this.isValidItem( item ) ) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Largest threshold not above the count: thresholds {2, 4} and a count of 3 give the bundle at
	 * 2, a count of 1 gives null; keys of 0 or less are never picked.
	 */
	public SetEffectEffect getHighestEffect( Player player ) {
		int totalCount = this.getTotalAmount(player, 0 );
		if ( totalCount == 0 ) {
			return null;
		}
		int highestPoint = 0;
		for ( int i : this.effects.keySet() ) {
			if ( totalCount >= i ) {
				if ( i > highestPoint ) {
					highestPoint = i;
				}
			}
		}
		if ( highestPoint > 0 ) {
			return this.effects.get(highestPoint);
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public void sendEffectMessage( Player player, int amount, int slot, boolean increase ) {
		String message = ChatColor.translateAlternateColorCodes('&', this.display) + " Equipped ";
		int max = this.itemDisplay.size();
		TextComponent msg;
		// Counter colour: dark red at 0, dark green at the full count, green from the smallest
		// threshold, red below; 3 of 5 with thresholds {2, 4} is green.
		if ( amount == 0 ) {
			msg = new TextComponent( message + ChatColor.DARK_RED + "[" + amount + "/" + max + "]" );
		} else if ( amount == max ) {
			msg = new TextComponent( message + ChatColor.DARK_GREEN + "[" + amount + "/" + max + "]" );
		} else if ( amount >= this.minValue() ) {
			msg = new TextComponent( message + ChatColor.GREEN + "[" + amount + "/" + max + "]" );
		} else {
			msg = new TextComponent( message + ChatColor.RED + "[" + amount + "/" + max + "]" );
		}
		String overall = ChatColor.translateAlternateColorCodes('&', this.display);
		int count = 4; // 0 = Hand, 4 = Helmet.
		for ( String string : this.itemDisplay ) {
			// count runs from 4 down to 0 alongside the display lines; slot 0 never matches, so
			// the held line is forced only by -1.
			if ( (count == slot && slot > 0) || (count == 0 && slot == -1) ) {
				if ( increase ) {
					overall = overall + "\n" + ChatColor.GREEN + string;
				} else {
					overall = overall + "\n" + ChatColor.GRAY + string;					
				}
			} else { 
				// Unforced lines show the current state: green when that slot holds a member, with
				// the held item also needing armorType 0, gray otherwise.
				if ( count == 0 ) {
					if ( player.getItemInHand() == null ) {
						overall = overall + "\n" + ChatColor.GRAY + string;	
					} else if ( !this.isValidItem( player.getItemInHand() ) ) {
						overall = overall + "\n" + ChatColor.GRAY + string;						
					} else {
						if ( ItemManager.armorType(player.getItemInHand()) == 0 ) {
							overall = overall + "\n" + ChatColor.GREEN + string;
						} else {
							overall = overall + "\n" + ChatColor.GRAY + string;
						}
					}
					
				} else {
					if ( ItemManager.getArmor(player, count) != null ) {
						if ( this.isValidItem( ItemManager.getArmor(player, count) ) ) {
							overall = overall + "\n" + ChatColor.GREEN + string;
						} else {
							overall = overall + "\n" + ChatColor.GRAY + string;
						}
					} else {
						overall = overall + "\n" + ChatColor.GRAY + string;
					}
				}
			}
			count--;
		}
		overall+= "\n";
		// Threshold sections follow in HashMap iteration order, green where amount reaches the
		// threshold.
		for ( int i : this.effects.keySet() ) {
			overall = overall + "\n";
			SetEffectEffect effect = this.effects.get(i);			
			String color = "";
			if ( amount >= i ) {
				overall+= ChatColor.DARK_GREEN + "" + i + " Set Effect: \n";
				color = "" + ChatColor.GREEN;
			} else {
				overall+= ChatColor.GRAY + "" + i + " Set Effect: \n";
				color = "" + ChatColor.GRAY;
			}
			for ( String string : effect.getEffectMessage( color ) ) {
				overall+= string;
			}
			 
		}
		msg.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(overall).create() ));
		player.spigot().sendMessage( msg );
	}
	
	/**
	 * For every threshold, each spell is taught once total reaches it and removed if known
	 * otherwise, saving the spellbook after removals and bindings. Non-passive spells at threshold
	 * 5 are also bound as cast item to the held item when it is a member.
	 */
	public void checkForSpells( Player player, int total ) {
		Spellbook spellbook = MagicSpells.getSpellbook(player);
		for ( int i : this.effects.keySet() ) {
			for ( String s : this.effects.get(i).getSpells() ) {
				Spell spell = MagicSpells.getSpellByInGameName(s);
				if ( total >= i ) {
					MagicSpells.teachSpell(player, s);
					if ( !(spell instanceof PassiveSpell) ) {
						if ( i == 5 ) {
							if ( player.getItemInHand() != null ) {
								if ( this.isValidItem(player.getItemInHand()) ) {
									CastItem castItem = new CastItem( player.getItemInHand() );
									spellbook.addCastItem(spell, castItem);
									spellbook.save();
								}
							}
						}
					}
				} else {
					if ( spellbook.hasSpell(spell) ) {
						spellbook.removeSpell( spell );
						spellbook.save();
					}
				}
			}
		}
	}
	
	/**
	 * Differs only in binding: when the held item is not a member, newItem is used, for callers
	 * whose hand has not switched to it yet.
	 */
	public void checkForSpells( Player player, int total, ItemStack newItem ) {
		Spellbook spellbook = MagicSpells.getSpellbook(player);
		for ( int i : this.effects.keySet() ) {
			for ( String s : this.effects.get(i).getSpells() ) {
				Spell spell = MagicSpells.getSpellByInGameName(s);
				if ( total >= i ) {
					MagicSpells.teachSpell(player, s);
					if ( !(spell instanceof PassiveSpell) ) {
						if ( i == 5 ) {
							if ( player.getItemInHand() != null && this.isValidItem(player.getItemInHand()) ) {
								CastItem castItem = new CastItem( player.getItemInHand() );
								spellbook.addCastItem(spell, castItem);
								spellbook.save();
							} else if ( newItem != null ) {
								if ( this.isValidItem(newItem) ) {
									CastItem castItem = new CastItem( newItem );
									spellbook.addCastItem(spell, castItem);
									spellbook.save();
								}
							}
						}
					}
				} else {
					if ( spellbook.hasSpell(spell) ) {
						spellbook.removeSpell( spell );
						spellbook.save();
					}
				}
			}
		}
	}

	public String getName() {
		return this.display;
	}
}
