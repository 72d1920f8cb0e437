/*
 * Adjusts combat numbers and permissions for MagicSpells casts and entity damage, reading gear
 * stats from ItemManager and clan, party and island settings from DesolateMain. A cast is first
 * checked and powered up when it starts (onSpellCast), then has its cooldown trimmed once it has
 * run (onSpellCasted). Each target it picks is filtered and may get bonus power (onSpellTarget).
 * Melee and projectile hits go through onPlayerDamage for summon redirection, absorb rolls and
 * mana theft. All four handlers use the shared runSpellResist roll or fresh Random draws, and keep
 * no state between events.
 */
package com.norvitor.desolateplugin.listeners;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanListener;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.misc.ProjectileCollision;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.events.SpellCastEvent;
import com.nisovin.magicspells.events.SpellCastedEvent;
import com.nisovin.magicspells.events.SpellTargetEvent;
import com.nisovin.magicspells.mana.ManaChangeReason;
import com.nisovin.magicspells.spells.TargetedEntitySpell;
import com.nisovin.magicspells.spells.TargetedMultiSpell;
import com.nisovin.magicspells.spells.instant.ParticleProjectileSpell;
import com.nisovin.magicspells.spells.instant.PrayerSpell;
import com.nisovin.magicspells.spells.targeted.AreaEffectSpell;
import com.nisovin.magicspells.spells.targeted.HealSpell;
import com.nisovin.magicspells.spells.targeted.PainSpell;

import java.util.Map;
import java.util.Random;

import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class CustomStats implements Listener {
	
	@EventHandler
	public void onSpellCast(SpellCastEvent event) {
		
		Player caster = event.getCaster();
		Spell spell = event.getSpell();
		Spell.SpellCastState state = event.getSpellCastState();
		float power = event.getPower();
		DesolateMain plugin = DesolateMain.getInstance();
		
		// Only casts that are actually going ahead are touched; failed casts such as those on
		// cooldown or short of mana keep their own state and are left alone.
		if (state != Spell.SpellCastState.NORMAL) return;
		
		if (caster == null) return;
		
		// Movement spells are blocked by world name: any world whose name holds "island" is looked
		// up as a clan island, and its "Movement Abilities" setting decides. An unknown island
		// (null) allows the cast.
		if (caster.getWorld().getName().contains("island") && plugin.isMovementSpell(spell.getInternalName())) {
		
			ClanIsland island = plugin.getClanIsland(caster.getWorld().getName());
			
			if (island != null && !island.getSetting("Movement Abilities")) {
				
				caster.sendMessage(ChatColor.RED + "Movement abilities are disabled in this Clan Island.");
				event.setCancelled(true);
				return;
			}
		}
		
		// Damage spells get flat power added per element: every element name found in the damage
		// type string adds that element's gear stat, so a type holding both "Fire" and "Ice" gets
		// both bonuses. Skill and spell damage are added whatever the type.
		if (spell instanceof PainSpell) {
			String spellType = ((PainSpell) spell).getSpellDamageType();
			float addedPower = 0;
			if (spellType != null && spellType != "") {
				if (spellType.contains("Ice")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Ice");
				}
				if (spellType.contains("Fire")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Fire");
				}
				if (spellType.contains("Earth")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Earth");
				}
				if (spellType.contains("Lightning")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Lightning");
				}
				if (spellType.contains("Wind")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Wind");
				}
				if (spellType.contains("Holy")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Holy");
				}
				if (spellType.contains("Shadow")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Shadow");
				}
				if (spellType.contains("Poison")) {
					addedPower = addedPower + ItemManager.getElementalDamage(caster, "Poison");
				}
			}
			addedPower = addedPower + ItemManager.getSkillDamage(caster);
			addedPower = addedPower + ItemManager.getSpellDamage(caster);
			
			event.setPower(power + addedPower);
		} else if (spell instanceof PrayerSpell || spell instanceof HealSpell) {
			float addedPower = 0;
			addedPower = addedPower + ItemManager.getHealingStat(caster) / 100;
			event.setPower(power + addedPower);
		}
	}
	
	@EventHandler
	public void onSpellCasted(SpellCastedEvent event) {
		
		Player caster = event.getCaster();
		Spell spell = event.getSpell();
		Spell.SpellCastState state = event.getSpellCastState();
		
		// Like onSpellCast, only NORMAL casts are processed, since only they have just set a real
		// cooldown.
		if (state != Spell.SpellCastState.NORMAL) return;
		
		if (caster == null) return;
		
		// Reduction applies only to spells that are not always granted and whose cooldown is over
		// 3 seconds. Short cooldowns are never shortened further.
		if (!spell.isAlwaysGranted() && spell.getCooldown(caster) > 3F) {
			
			float cooldown = spell.getCooldown(caster);
			// The stat is divided by 100 and used as a fraction: a 10-second cooldown with a
			// fraction of 0.2 becomes 10 - 2 = 8 seconds.
			float reduction = ItemManager.getCooldownReduction(caster) / 100;

			if (reduction > 0) {			
				spell.setCooldown(caster, cooldown - (cooldown * reduction));
			}
		}
	}
	
	@EventHandler
	public void onSpellTarget(SpellTargetEvent event) {
		
		Entity entity = event.getTarget();
		
		// Entities tagged with "NPC" metadata can never be spell targets, and this check runs
		// before the caster check, so it applies even to casts without a player caster.
		if (entity.hasMetadata("NPC")) {
			
			event.setCancelled(true);
			return;
			
		}
		
		if (event.getCaster() == null) return;
		
		if (entity != null) {
		
			// Pigs, paintings and item frames are always immune to targeting, harmful or
			// beneficial.
			if (entity.getType().equals(EntityType.PIG) || entity.getType().equals(EntityType.PAINTING) || entity.getType().equals(EntityType.ITEM_FRAME)) {
			
				event.setCancelled(true);
				return;
			
			}	else if (entity.getType().equals(EntityType.ARMOR_STAND)) {

				// Armor stands act as collision markers: the stand's custom name selects a
				// ProjectileCollision from the plugin's map, and the spell's internal name selects
				// which projectile spell to fire in response. Unnamed or unmapped stands cancel
				// the targeting.
				String spellName = event.getSpell().getInternalName();

				String entityName = entity.getCustomName();

				DesolateMain plugin = DesolateMain.getInstance();
				Map<String,ProjectileCollision> collisionMap = plugin.getCollisionMap();

				if (entityName == null || !collisionMap.containsKey(entityName)) {
					event.setCancelled(true);
					return;
				}

				ProjectileCollision collisions = collisionMap.get(entityName);

				String collision = collisions.getCollision(spellName);

				if (collision != null) {

					Player caster = event.getCaster();

					// The collision entry is looked up and cast as a ParticleProjectileSpell, so
					// every collision name in the map must resolve to a spell of that type.
					Spell spell = MagicSpells.getSpellByInternalName(collision);

					ParticleProjectileSpell pSpell = (ParticleProjectileSpell) spell;

					Location loc = entity.getLocation();
					Location casterLoc = caster.getLocation();

					// The new projectile starts at the stand but faces the way the caster is
					// looking, so it keeps going in the caster's direction of aim. It is cast at
					// power 1, ignoring the original cast's power.
					loc.setYaw(casterLoc.getYaw());
					loc.setPitch(casterLoc.getPitch());
					loc.setY(loc.getY());

					pSpell.castAtLocation(caster, loc, 1F);

				} else {
					event.setCancelled(true);
				}

				// When a collision spell fires, the original targeting is left uncancelled. In
				// both cases the handler ends here, so armor stands never reach the player or mob
				// rules below.
				return;

			} else if (entity.getType().equals(EntityType.WOLF) || entity.getType().equals(EntityType.HORSE)) {
			
				// Wolves and horses are only targetable when they are MythicMobs with a faction of
				// Evil, Summons or Good. Any other faction, a missing faction or a vanilla animal
				// cancels the targeting.
				if (!MythicMobs.inst().getAPI().getMobAPI().isMythicMob(entity)) {
				
					event.setCancelled(true);
					return;
				}
				
				ActiveMob mob = MythicMobs.inst().getAPI().getMobAPI().getMythicMobInstance(entity);
				
				if (mob.getType().getFaction() == null) {
				
					event.setCancelled(true);
					return;
				}
				
				if (mob.getType().getFaction().equals("Evil") || mob.getType().getFaction().equals("Summons") || mob.getType().getFaction().equals("Good")) {
				
					if (mob.getType().getFaction().equals("Summons") || mob.getType().getFaction().equals("Good")) {
					
						// Summons and Good mobs must be tameable, and one owned by the caster
						// (matched by name) can never be targeted by its own owner's spells.
						if (!(entity instanceof Tameable)) {
						
							event.setCancelled(true);
							return;
						}
						
						Tameable tameEntity = (Tameable) entity;
						
						AnimalTamer tamer = tameEntity.getOwner();
	
						if (tamer != null && tamer.getName() != null && tamer.getName().equals(event.getCaster().getName())) {
						
							event.setCancelled(true);
							return;
						}
						
						// For a player-owned summon the owner is passed to ClanListener.pvpEvent.
						// When it returns true the handler stops; otherwise checking falls through
						// to the mob rules below. An ownerless horse is cancelled, but an
						// ownerless wolf also falls through.
						if (tamer instanceof Player) {
							
							if (ClanListener.pvpEvent(event, (Player) tamer, event.getCaster())) {
							
								return;
							
							}
							
						}	else if (entity.getType().equals(EntityType.HORSE)) {
						
							event.setCancelled(true);
							return;
						}
					}
					
				} else {
				
					event.setCancelled(true);
					return;
				}	
			}
		}
		
		DesolateMain plugin = DesolateMain.getInstance();
		
		if (entity instanceof Player) {
		
			Player target = (Player) entity;
			Player caster = event.getCaster();
			
			// Both flags come from the target's position: any world name holding "island" counts
			// as a clan island, and the "duelarena" region marks a duel.
			boolean inIsland = false;
			boolean inDuel = false;
			
			if (target.getWorld().getName().contains("island")) {
			
				inIsland = true;
			}
			
			if (MiscUtil.isInRegion("duelarena", target.getLocation())) {
				
				inDuel = true;
			}
			
			if (!event.getSpell().isBeneficial()) {
			
				if (event.getSpell() instanceof PainSpell || event.getSpell() instanceof AreaEffectSpell || event.getSpell() instanceof TargetedMultiSpell) {
				
					// Area and multi-target spells always qualify for the shadow bonus, while a
					// PainSpell qualifies only when its damage type contains "Shadow".
					boolean shadowBonus = true;
					if (event.getSpell() instanceof PainSpell) {
						
						String spellType = ((PainSpell) event.getSpell()).getSpellDamageType();
						
						shadowBonus = spellType != null && spellType.contains("Shadow");
					}
					
					double health = target.getHealth();
					double maxHealth = target.getMaxHealth();
					
					if (shadowBonus && health / maxHealth < .5) {	
						
						Spellbook book = MagicSpells.getSpellbook(caster);
						float amount = 0;
						
						// The first ShadowStrikes tier met while walking the caster's spellbook
						// sets the multiplier (0.5, 0.75 or 1), and the loop stops there. If
						// several tiers are known, iteration order decides which one counts.
						for (Spell spell : book.getSpells()) {
						
							if (spell.getInternalName().equals("ShadowStrikes")) {
							
								amount = .5F; 
								break;
								
							} else if (spell.getInternalName().equals("ShadowStrikes2")) {
							
								amount = .75F; 
								break;
								
							} else if (spell.getInternalName().equals("ShadowStrikes3")) {
							
								amount = 1;
								break;
							}
						}
						
						if (amount > 0) {
						
							float power = event.getPower();
							// Bonus grows as the target's health drops below half: at 30 of 100
							// health, (50 - 30) * 0.75 / 100 = 0.15 extra power with
							// ShadowStrikes2. The ratio is truncated to a whole percent before
							// subtracting.
							float addedPower = ((50 - (int) ((health / maxHealth) * 100)) * amount) / 100;
							event.setPower(power + addedPower);
						}
					}
				}
				
				// The shadow bonus above is applied before these permission checks, but a
				// cancelled event makes it irrelevant. Party members may only hurt each other
				// inside the duel arena.
				if (plugin.sameParty(target, caster) && !inDuel) {
					
					event.setCancelled(true);
					return;
					
				}
				
				if (inIsland) {
					
					ClanIsland island = plugin.getClanIsland(target.getWorld().getName());
					
					// An island whose "PvP" setting is false blocks all harmful player-targeted
					// spells, even between players in a duel region on that island.
					if (island != null && island.getSetting("PvP") == false) {
					
						event.setCancelled(true);
						return;
					}
				}
				
				// Clanmates may only fight in arena1, arena3, on a clan island or in a duel. There
				// they still roll the target's spell resist; anywhere else the spell is cancelled.
				if (plugin.sameClan(target, caster)) {
					
					if (MiscUtil.isInRegion("arena1", target.getLocation()) || MiscUtil.isInRegion("arena3", target.getLocation()) || inIsland || inDuel) {
						
						if (runSpellResist(caster, target)) {
							
							event.setCancelled(true);
						}
						
						return;
					}
					
					event.setCancelled(true);
					
				} else if (MiscUtil.getTier(target) == MiscUtil.getTier(caster) || inDuel) {
					
					if (runSpellResist(caster, target)) {
						
						event.setCancelled(true);
						return;
					}
					
					if (!(event.getSpell() instanceof PainSpell) && !(event.getSpell() instanceof AreaEffectSpell) && !(event.getSpell() instanceof TargetedMultiSpell)) {
						
						return;
					}
					
					Clan casterClan = plugin.getClan(caster.getUniqueId());
					Clan targetClan = plugin.getClan(target.getUniqueId());
					
					// The Enemy Slayer bonus needs both players in clans, the caster's clan
					// marking the target's clan as enemy and a perk level above zero. The clan's
					// "Enemy Damage" stat is then added as a percentage of power.
					if (casterClan != null && targetClan != null && casterClan.isEnemy(targetClan.getInternalName()) && casterClan.getPerkLevel("&cEnemy Slayer") > 0) {
						
						float power = event.getPower();
						float addedPower = casterClan.getStat("Enemy Damage") / 100;
						event.setPower(power + addedPower);
					}
					
				} else  {
				
					// Players of different tiers can only be hit inside arena1 through arena4;
					// everywhere else the spell is cancelled.
					if (MiscUtil.isInRegion("arena2", target.getLocation()) || MiscUtil.isInRegion("arena4", target.getLocation())) {
						
						return;
						
						
					} else if (MiscUtil.isInRegion("arena1", target.getLocation()) || MiscUtil.isInRegion("arena3", target.getLocation())) {
						
						return;
					}
					
					event.setCancelled(true);
				}
				
			} else if (event.getSpell().isBeneficial() && !target.getName().equals(caster.getName())) {
			
				if (inDuel) {
					
					event.setCancelled(true);
					return;
				}
				
				if (plugin.sameClan(target, caster) || plugin.sameParty(target, caster)) {
				
					// On a clan island with PvP enabled, and in arena1 or arena3, only party
					// members can buff each other; clanmates alone are refused. With PvP off, clan
					// and party both pass.
					if (inIsland) {
					
						ClanIsland island = plugin.getClanIsland(target.getWorld().getName());
						
						if (island != null && island.getSetting("PvP")) {
						
							if (!plugin.sameParty(target, caster)) {
							
								event.setCancelled(true);
								return;								
							}
						}
						
						return;
						
					} else if (MiscUtil.isInRegion("arena1", target.getLocation()) || MiscUtil.isInRegion("arena3", target.getLocation())) {
					
						if (!plugin.sameParty(target, caster)) {
							
							event.setCancelled(true);
						}
						
						return;
					}
					
					// Outside those zones, heal, area and multi-target spells get the clan's
					// "Alliance Healing" stat as a percentage of extra power. This needs the
					// Friendship perk and a target who is a clanmate or in an allied clan.
					if (event.getSpell() instanceof HealSpell || event.getSpell() instanceof AreaEffectSpell || event.getSpell() instanceof TargetedMultiSpell) {
					
						Clan casterClan = plugin.getClan(caster.getUniqueId());
						Clan targetClan = plugin.getClan(target.getUniqueId());
						
						if (casterClan != null && targetClan != null &&
							(plugin.sameClan(target, caster) || casterClan.isAlly(targetClan.getInternalName())) && casterClan.getPerkLevel("&eFriendship") > 0) {
							
							float power = event.getPower();
							float addedPower = casterClan.getStat("Alliance Healing") / 100;
							event.setPower(power + addedPower);
						}
					}
					
				} else {
				
					// Support spells on players outside the caster's clan and party are cancelled
					// when the caster holds this permission and allowed otherwise.
					if (caster.hasPermission("desolate.party.supportspells")) {
					
						event.setCancelled(true);
					}
					
					return;
				}
			}
			
		} else if (!event.getSpell().isBeneficial() && MythicMobs.inst().getAPI().getMobAPI().isMythicMob(entity)) {
		
			ActiveMob mob = MythicMobs.inst().getAPI().getMobAPI().getMythicMobInstance(entity);
			
			// Mobs of the InvasionGuard and BombMarker factions can never be hit by harmful
			// spells.
			if (mob.getType().getFaction() != null && (mob.getType().getFaction().equals("InvasionGuard") || mob.getType().getFaction().equals("BombMarker"))) {
			
				event.setCancelled(true);
				return;
			}
			
			Spell spell = event.getSpell();
				
			if (spell instanceof PainSpell || spell instanceof AreaEffectSpell || spell instanceof TargetedMultiSpell || spell instanceof ParticleProjectileSpell) {
				
				if (spell.getInternalName() != null) {
				
					String spellName = spell.getInternalName();
					
					// These named grab and pull spells cannot target the listed mobs, while other
					// spells still can.
					if (spellName.equals("wShadow_aoe2") || spellName.equals("wShadow_aoe") || 
						spellName.equals("wShadow_pull") || spellName.equals("wShadow_pull2") || 
						spellName.equals("HoDGrab")) {
						
						String name = mob.getType().getInternalName();
						
						if (name != null && (name.equals("UndeadGiantBomber") || name.equals("RogueSorcererH") || name.equals("RexH") || name.equals("RaythH"))) {
							
							event.setCancelled(true);
							return;
						}
						
					}
				}
				
				// Bosses listed by the plugin add the caster's "Boss" elemental damage to the
				// power of any spell that reaches them.
				if (plugin.getBosses().contains(mob.getType().getInternalName())) {
				
					float power = event.getPower();
					float addedPower = ItemManager.getElementalDamage(event.getCaster(), "Boss");
					event.setPower(power + addedPower);
				}
				
				if (event.getSpell() instanceof PainSpell) {
				
					String spellType = ((PainSpell) event.getSpell()).getSpellDamageType();
				
					// A PainSpell without a Shadow damage type stops here after the boss bonus, so
					// only shadow pain spells, area spells, multi-target spells and particle
					// projectiles reach the mob shadow bonus.
					if (spellType == null || !spellType.contains("Shadow")) return;
				}
				
				double health = mob.getEntity().getHealth();
				double maxHealth = mob.getEntity().getMaxHealth();
				
				// Same ShadowStrikes lookup and formula as for players, using the mob's health: at
				// 20 of 100 health with ShadowStrikes3 the bonus is (50 - 20) * 1 / 100 = 0.3.
				if (health / maxHealth < .5) {
				
					Spellbook book = MagicSpells.getSpellbook(event.getCaster());
					float amount = 0;
					for (Spell s : book.getSpells()) {
						if (s.getInternalName().equals("ShadowStrikes")) {
							amount = .5F; 
							break;
						} else if (s.getInternalName().equals("ShadowStrikes2")) {
							amount = .75F; 
							break;
						} else if (s.getInternalName().equals("ShadowStrikes3")) {
							amount = 1;
							break;
						}
					}
					
					if (amount > 0) {
					
						float power = event.getPower();
						float addedPower = ((50 - (int) ((health / maxHealth) * 100)) * amount) / 100;
						event.setPower(power + addedPower);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent event) {
		
		// Hits already cancelled by another listener get no absorb, theft or summon handling.
		if (event.isCancelled()) return;
		
		if (event.getDamager() instanceof Tameable) {
		
			Entity entity = event.getDamager();
			
			if (MythicMobs.inst().getAPI().getMobAPI().isMythicMob(entity)) {
			
				ActiveMob mob = MythicMobs.inst().getAPI().getMobAPI().getMythicMobInstance(entity);
				
				String faction = mob.getType().getFaction();
				
				// A Summons or Good mob mapped by the plugin to a player summon spell does not
				// deal its own melee damage. The hit is cancelled and that TargetedEntitySpell is
				// cast by the mob's player owner on the victim at power 1, so spell-side rules and
				// stats apply instead.
				if (faction != null && (faction.equals("Summons") || faction.equals("Good"))) {
				
					String playerSummon = DesolateMain.getInstance().getPlayerSummon(mob.getType().getInternalName());
					
					if (playerSummon != null) {
					
						Spell spell = MagicSpells.getSpellByInternalName(playerSummon);
						
						if (spell != null && spell instanceof TargetedEntitySpell) {
						
							TargetedEntitySpell targetSpell = (TargetedEntitySpell) spell;
							
							Tameable tameEntity = (Tameable) entity;
							AnimalTamer tamer = tameEntity.getOwner();
							
							if (tamer instanceof Player && event.getEntity() instanceof LivingEntity) {
							
								event.setCancelled(true);
								
								targetSpell.castAtEntity((Player) tamer, (LivingEntity) event.getEntity(), 1);
								return;
							}
						}
					}
				}
			}
		}
			
		// Melee hits on players roll absorb first and then mana theft; projectile hits are handled
		// by the separate block after this if/else.
		if (event.getEntity() instanceof Player && !(event.getDamager() instanceof Projectile)) {
			
			Player attacked = (Player) event.getEntity();
			
			if (attacked.hasMetadata("NPC")) {
			
				return;
			}
			
			float absorb = ItemManager.getStatValue(attacked, "Absorb");
			// nextInt(100) gives 0 to 99, so an Absorb stat of 25 cancels 25 of 100 rolls, or 25
			// percent. A stat of 100 or more absorbs every hit.
			float chance = new Random().nextInt(100);
			
			if (chance < absorb && absorb > 0) {
			
				attacked.sendMessage(ChatColor.YELLOW + "Absorb!");
				
				if (event.getDamager() instanceof Player) {
				
					((Player) event.getDamager()).sendMessage(ChatColor.RED + "Enemy Absorb!");
				}
				
				event.setCancelled(true);
				return;
			}
			
			if (event.getDamager() instanceof Player) {
			
				Player caster = (Player) event.getDamager();
				float theftChance = ItemManager.getStatValue(caster, "Mana Theft Rate");
				float chanceAmount = new Random().nextInt(100);
				
				if (chanceAmount < theftChance && theftChance > 0) {
				
					// Theft moves 5 plus the truncated "Mana Theft" stat. It happens only if the
					// caster would not go over max mana and the victim has at least that much.
					// Otherwise nothing moves, with no partial theft.
					int mana = MagicSpells.getManaHandler().getMana(caster);
					int theftAmount = 5 + (int) ItemManager.getStatValue(caster, "Mana Theft");
					
					if (mana + theftAmount <= MagicSpells.getManaHandler().getMaxMana(caster)) {
					
						int targetMana = MagicSpells.getManaHandler().getMana(attacked);
						
						if ((targetMana - theftAmount) >= 0) {
						
							MagicSpells.getManaHandler().setMana(attacked, targetMana - theftAmount, ManaChangeReason.OTHER);
							MagicSpells.getManaHandler().addMana(caster, theftAmount, ManaChangeReason.OTHER);
							
							caster.sendMessage(ChatColor.DARK_BLUE + "Mana Theft!");
							attacked.sendMessage(ChatColor.RED + caster.getName() + " stole " + theftAmount + " mana from you!");
						}
					}
				}
			}
			
		} else if (event.getDamager() instanceof Player) {
		
			Player caster = (Player) event.getDamager();
			float theftChance = ItemManager.getStatValue(caster, "Mana Theft Rate");
			float chance = new Random().nextInt(100);
			
			if (chance < theftChance && theftChance > 0) {
				
				int mana = MagicSpells.getManaHandler().getMana(caster);
				int theftAmount = 5 + (int) ItemManager.getStatValue(caster, "Mana Theft");
				
				if (mana + theftAmount <= MagicSpells.getManaHandler().getMaxMana(caster)) {
				
					caster.sendMessage(ChatColor.DARK_BLUE + "Mana Theft!");
					MagicSpells.getManaHandler().addMana(caster, theftAmount, ManaChangeReason.OTHER);
				}
			}
		}
			
			// Projectile hits reach only this block, since the branches above exclude projectiles
			// and need a Player damager. Absorb and theft use the projectile's shooter in place of
			// the damager.
			if (event.getDamager() instanceof Projectile) {
			
				Projectile shot = (Projectile) event.getDamager();
				
				if (event.getEntity() instanceof Player) {
				
					Player attacked = (Player) event.getEntity();
					
					if (attacked.hasMetadata("NPC")) {
					
						return;
					}
					
					float absorb = ItemManager.getStatValue(attacked, "Absorb");
					float chance = new Random().nextInt(100);
					
					if (chance < absorb && absorb > 0) {
					
						attacked.sendMessage(ChatColor.YELLOW + "Absorb!");
						
						if (shot.getShooter() instanceof Player) {
						
							((Player) shot.getShooter()).sendMessage(ChatColor.RED + "Enemy Absorb!");
						}
						
						event.setCancelled(true);
						return;
					}
					
					// Same all-or-nothing mana transfer as for melee, credited to the shooter when
					// the shooter is a player.
					if (shot.getShooter() instanceof Player) {
					
						Player caster = (Player) shot.getShooter();
						float theftChance = ItemManager.getStatValue(caster, "Mana Theft Rate");
						float chanceAmount = new Random().nextInt(100);
						
						if (chanceAmount < theftChance && theftChance > 0) {
						
							int mana = MagicSpells.getManaHandler().getMana(caster);
							int theftAmount = 5 + (int) ItemManager.getStatValue(caster, "Mana Theft");
							
							if (mana + theftAmount <= MagicSpells.getManaHandler().getMaxMana(caster)) {
							
								int targetMana = MagicSpells.getManaHandler().getMana(attacked);
								
								if ((targetMana - theftAmount) >= 0) {
								
									MagicSpells.getManaHandler().setMana(attacked, targetMana - theftAmount, ManaChangeReason.OTHER);
									MagicSpells.getManaHandler().addMana(caster, theftAmount, ManaChangeReason.OTHER);	
									caster.sendMessage(ChatColor.DARK_BLUE + "Mana Theft!");
									attacked.sendMessage(ChatColor.RED + caster.getName() + " stole " + theftAmount + " mana from you!");									
								}
							}
						}
					}
					
				} else if (shot.getShooter() instanceof Player) {
				
					Player caster = (Player) shot.getShooter();
					float theftChance = ItemManager.getStatValue(caster, "Mana Theft Rate");
					float chance = new Random().nextInt(100);
					
					if (chance < theftChance && theftChance > 0) {
					
						int mana = MagicSpells.getManaHandler().getMana(caster);						
						int theftAmount = 5 + (int) ItemManager.getStatValue(caster, "Mana Theft");
						
						if (mana + theftAmount <= MagicSpells.getManaHandler().getMaxMana(caster)) {
						
							caster.sendMessage(ChatColor.DARK_BLUE + "Mana Theft!");
							MagicSpells.getManaHandler().addMana(caster, theftAmount, ManaChangeReason.OTHER);
						}
					}
				}
			}
		}

	/**
	 * Rolls the target's spell resist stat as a percent chance against a 0 to 99 draw and messages
	 * both players on success. Callers cancel the spell when it returns true, so a resist of 40
	 * blocks about 40 of every 100 harmful casts.
	 */
	private boolean runSpellResist(Player caster, Player target) {
		
		float resistChance = ItemManager.getSpellResist(target);
		float chance = new Random().nextInt(100);
		
		if (chance < resistChance && resistChance > 0) {
		
			target.sendMessage(ChatColor.DARK_PURPLE + "Spell Resist!");
			caster.sendMessage(ChatColor.RED + "Enemy Spell Resist!");
			
			return true;
		}
		
		return false;
	}
}
