/*
 * Bukkit listener that enforces clan-island rules in any world whose name contains "island". It
 * sets those worlds up when they initialise, and routes block, bucket, hanging-entity, armor-stand
 * and item-frame actions through buildEvent, which cancels whatever the player's clan may not do.
 * It keeps water flow and pistons inside the island bounds and checks crafting and locked blocks
 * through DesolateMain. A permitted left-click on most blocks breaks them at once through
 * instantBreak, which uses a per-player cooldown stored on DesolatePlayer. Chunk loads clear
 * leftover named entities and spawn a Citizens NPC at a fixed spot, and the matching chunk unload
 * removes that NPC by the same numeric id.
 */
package com.norvitor.desolateplugin.clan.islands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.npc.skin.Skin;
import net.citizensnpcs.npc.skin.SkinnableEntity;
import net.citizensnpcs.trait.LookClose;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanIslandListeners implements Listener {

    /**
     * HIGHEST priority runs this after lower-priority WorldInitEvent listeners; matching is by
     * substring, so any world name containing "island" gets these settings.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void loadWorld(WorldInitEvent event) {
        World world = event.getWorld();
        if (world.getName().contains("island")) {
            world.setKeepSpawnInMemory(false);
            world.setAutoSave(false);

            world.setGameRuleValue("keepInventory","true");
            world.setGameRuleValue("doMobSpawning","false");
            world.setGameRuleValue("doMobLoot","false");
            world.setGameRuleValue("doFireTick","false");
            world.setGameRuleValue("mobGriefing","false");
            // A random tick speed of 0 stops random block ticks such as crop growth and leaf
            // decay.
            world.setGameRuleValue("randomTickSpeed","0");
            world.setSpawnLocation(0,60,0);
        }
    }

    @EventHandler
    public void blockBreak(BlockBreakEvent event) {
        // The return value is ignored because buildEvent cancels the event itself when the break
        // is denied.
        buildEvent(event.getPlayer(),event,event.getBlock().getLocation(),false, true, true);
    }

    @EventHandler
    public void blockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // The lock check runs only when buildEvent allowed the place; a false return (non-island
        // world, bypass permission holder or an already cancelled event) skips it.
        if (buildEvent(player,event,event.getBlock().getLocation(),false, true, true)) {
            if (DesolateMain.getInstance().isLockedBlock(player, event.getBlock().getType(), event.getBlock().getData())) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Your clan has not unlocked this block.");
            }
        }
    }

    @EventHandler
    public void blockFrom(BlockFromToEvent event) {
        // Stops water spreading from inside an island world onto a block outside that island's
        // bounds; other fluids, and worlds without a ClanIsland entry, flow normally.
        if ((event.getBlock() == null)) {
            return;
        } else if (event.getToBlock() == null) {
            return;
        } else if (!event.getToBlock().getWorld().getName().contains("island")) {
            return;
        } else if ((event.getBlock().getType() == Material.STATIONARY_WATER) || (event.getBlock().getType() == Material.WATER)) {
            ClanIsland island = DesolateMain.getInstance().getClanIsland(event.getToBlock().getWorld().getName());
            if (island != null && !island.isWithinIsland(event.getToBlock().getLocation())) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Right-clicks split three ways: interactable blocks need island.interact, trapped chests
        // pass buildEvent with permRequired false, and otherwise a held material accepted by
        // isEntityMaterial counts as building.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Material mat = event.getClickedBlock().getType();
            Player player = event.getPlayer();
            if (MiscUtil.isInteractMaterial(mat)) {
                buildEvent(event.getPlayer(),event,event.getClickedBlock().getLocation(),true,true, true);
            } else if (mat == Material.TRAPPED_CHEST) {
                buildEvent(event.getPlayer(),event,event.getClickedBlock().getLocation(),true,true, false);
            } else if (player.getItemInHand() != null) {
                Material heldMaterial = player.getItemInHand().getType();
                if (MiscUtil.isEntityMaterial(heldMaterial)) {
                    if (buildEvent(event.getPlayer(), event, event.getClickedBlock().getLocation(), false, true, true)) {
                        // The item durability serves as the block data value here, narrowed to a
                        // byte to match isLockedBlock.
                        if (DesolateMain.getInstance().isLockedBlock(player, heldMaterial, (byte)player.getItemInHand().getDurability())) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "Your clan has not unlocked this item.");
                        }
                    }
                }
            }
        } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // A denied left-click is cancelled without a message; a permitted one on a material
            // validBlockMaterial accepts is broken at once by instantBreak.
            if (validBlockMaterial(event.getClickedBlock().getType())) {
                if (buildEvent(event.getPlayer(), event, event.getClickedBlock().getLocation(), false, false, true)) {
                    instantBreak(event.getPlayer(), event, event.getClickedBlock().getLocation());
                }
            }
        }
    }

    @EventHandler
    public void onEntityDestroy(HangingBreakByEntityEvent event) {
        // Only hanging entities removed by a player, or by a projectile a player shot, are
        // checked, at the hanging entity's location; any other remover is not checked.
        Entity entity = event.getRemover();
        if (entity instanceof Player) {
            buildEvent((Player)entity,event,event.getEntity().getLocation(),false, true, true);
        }
        else if (entity instanceof Projectile) {
            Projectile shot = (Projectile)entity;
            if (shot.getShooter() instanceof Player) {
                buildEvent((Player)shot.getShooter(),event,event.getEntity().getLocation(),false, true, true);
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity entity = event.getDamager();
        Entity damaged = event.getEntity();

        if (entity instanceof Player) {
            // Only item frames, paintings and armor stands are protected here; hits on players or
            // mobs never reach buildEvent.
            if (damaged instanceof ItemFrame || damaged instanceof Painting || damaged instanceof ArmorStand) {
                buildEvent((Player)entity,event,damaged.getLocation(),false, true, true);
            }
        }
        else if (entity instanceof Projectile) {
            Projectile shot = (Projectile)entity;
            if (damaged instanceof ItemFrame || damaged instanceof Painting || damaged instanceof ArmorStand) {
                if (shot.getShooter() instanceof Player) {
                    buildEvent((Player)shot.getShooter(),event,damaged.getLocation(),false, true, true);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerEntityInteract(PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        // Players carrying the NPC metadata key, as Citizens NPCs do, are skipped.
        if (player.hasMetadata("NPC")) {
            return;
        }

        // Armor stands arrive through PlayerInteractAtEntityEvent and item frames through
        // PlayerInteractEntityEvent below; both count as interaction.
        if (event.getRightClicked() instanceof ArmorStand) {
            buildEvent(player, event, event.getRightClicked().getLocation(), true, true, true);
        }
    }

    @EventHandler
    public void onPlayerEntityInteractAgain(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (player.hasMetadata("NPC")) {
            return;
        }

        if (event.getRightClicked() instanceof ItemFrame) {
            buildEvent(player, event, event.getRightClicked().getLocation(), true, true, true);
        }
    }

    @EventHandler
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        if (player.hasMetadata("NPC")) {
            return;
        }

        // The check uses the clicked block's location, not the adjacent block where the liquid is
        // placed.
        if (event.getBlockClicked() != null) {
            buildEvent(player, event, event.getBlockClicked().getLocation(), false, true, true);
        }
    }

    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        if (player.hasMetadata("NPC")) {
            return;
        }

        if (event.getBlockClicked() != null) {
            buildEvent(player, event, event.getBlockClicked().getLocation(), false, true, true);
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Runs for every chunk in every world: entities named Rally Flag, or whose custom name is
        // a key of the collision map, are removed on load.
        for (Entity entity : chunk.getEntities()) {
            String customName = entity.getCustomName();
            if (customName != null) {
                if (customName.equals("Rally Flag") || DesolateMain.getInstance().getCollisionMap().containsKey(customName)) {
                    entity.remove();
                }
            }
        }

        World world = chunk.getWorld();
        final String worldName = world.getName();
        // Only the chunk holding (16, 59.5, -58) qualifies, which is chunk (1, -4) since 16 >> 4 =
        // 1 and -58 >> 4 = -4.
        if (worldName.contains("island") && chunk.equals((new Location(world, 16, 59.5, -58)).getChunk())) {
            // World names must be "island" followed by an integer, e.g. island12 gives 12; that
            // number becomes the NPC's registry id, which onChunkUnload uses to remove it.
            final int islandNumber = Integer.parseInt(worldName.replaceAll("island",""));
            NPCRegistry registry = CitizensAPI.getNPCRegistry();
            // A fresh random UUID is used for each spawn, while the fixed UUID below is only
            // passed to loadNpcSkin along with the name.
            final UUID id = UUID.randomUUID();
            final UUID playerId = UUID.fromString("97c240ba-5dba-42c3-8965-cfcf5e56485d");

            final NPC npc = registry.createNPC(EntityType.PLAYER, id, islandNumber, "Clan Master");
            npc.spawn(new Location(world, 16, 59.5, -58));
            npc.getTrait(Equipment.class).set(Equipment.EquipmentSlot.CHESTPLATE, new ItemStack(Material.IRON_CHESTPLATE, 1));
            npc.getTrait(Equipment.class).set(Equipment.EquipmentSlot.LEGGINGS, new ItemStack(Material.IRON_LEGGINGS, 1));
            npc.getTrait(Equipment.class).set(Equipment.EquipmentSlot.BOOTS, new ItemStack(Material.IRON_BOOTS, 1));
            npc.getTrait(LookClose.class).toggle();
            MiscUtil.loadNpcSkin(npc, playerId, "Smith");
            // Looking toward x = 9 on the same z line turns the NPC toward negative x.
            npc.faceLocation(new Location(world,9,60,-58));

            // Five ticks after spawning, apply the skin and hand the NPC its sword.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
                public void run () {
                    // If the NPC is no longer spawned, or its entity is not a SkinnableEntity
                    // after the delay, neither the skin refresh nor the sword is applied.
                    if (npc.isSpawned()) {
                        SkinnableEntity skinnable = null;
                        if (npc.getEntity() instanceof SkinnableEntity) {
                            skinnable = (SkinnableEntity) npc.getEntity();
                        }

                        if (skinnable != null) {
                            Skin.get(skinnable).applyAndRespawn(skinnable);
                            npc.getTrait(Equipment.class).set(Equipment.EquipmentSlot.HAND, new ItemStack(Material.IRON_SWORD, 1));
                        }
                    }
                }
            },5);
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();
        World world = chunk.getWorld();
        final String worldName = world.getName();

        // Uses the same chunk test and name parsing as onChunkLoad, so the NPC created there with
        // the island number as its id is removed when that chunk unloads.
        if (worldName.contains("island") && chunk.equals((new Location(world, 16, 59.5, -58)).getChunk())) {
            final int islandNumber = Integer.parseInt(worldName.replaceAll("island",""));
            MiscUtil.removeNpc(islandNumber);
        }
    }

    @EventHandler
    public void craftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player)event.getWhoClicked();
        // Crafting is checked by Material enum name, e.g. IRON_SWORD, and in every world, not only
        // island worlds.
        String materialName = event.getCurrentItem().getType().toString();
        if (!DesolateMain.getInstance().canCraft(materialName)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot craft this item.");
        }
    }

    @EventHandler
    public void pistonExtend(BlockPistonExtendEvent event) {
        pistonEvent(event.getBlock(), event.getBlocks(), event.getDirection(), event);
    }

    @EventHandler
    public void pistonRetract(BlockPistonRetractEvent event) {
        pistonEvent(event.getBlock(), event.getBlocks(), event.getDirection(), event);
    }

    /**
     * Cancels the whole move if any moved block starts outside the island or would end outside it
     * one step along direction; worlds without a ClanIsland entry are not restricted.
     */
    private void pistonEvent(Block piston, List<Block> blocks, BlockFace direction, Cancellable event) {
        String worldName = piston.getLocation().getWorld().getName();
        if (worldName.contains("island")) {
            ClanIsland island = DesolateMain.getInstance().getClanIsland(worldName);
            if (island != null) {
                for (Block block : blocks) {
                    if (!island.isWithinIsland(block.getRelative(direction).getLocation()) || !island.isWithinIsland(block.getLocation())) {
                        event.setCancelled(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when it allowed the action. False means either that it cancelled the
     * event, or that it made no decision (non-island world, desolate.prankcalls holder, event
     * already cancelled) and left the event unchanged. interact picks island.interact over
     * island.build, sendMessage controls the denial text, and permRequired false lets anyone who
     * passes canBuild through.
     */
    private boolean buildEvent(Player player, Cancellable event, Location loc, boolean interact, boolean sendMessage, boolean permRequired) {
        // The player's world decides whether the rules apply, not the world of loc.
        String worldName = player.getWorld().getName();
        if (!worldName.contains("island")) {
            return false;
        }
        else if (player.hasPermission("desolate.prankcalls")) {
            return false;
        } else if (event.isCancelled()) {
            return false;
        }

        boolean cancel = true;
        // A blacklisted held block counts only when building, but an untradeable held item blocks
        // both building and interacting.
        boolean blacklisted = ((DesolateMain.getInstance().isBlacklistedBlock(player.getItemInHand()) && !interact) || ItemManager.isUntradeable(player.getItemInHand()));
        UUID id = player.getUniqueId();
        // cancel starts true, so a player without a clan, without an island, or outside the
        // island's buildable area is denied.
        if (!blacklisted) {
            if (DesolateMain.getInstance().isOnlineClanPlayer(id)) {
                Clan clan = DesolateMain.getInstance().getClan(id);
                if (clan.getIsland() != null) {
                    ClanIsland island = clan.getIsland();
                    if (island.canBuild(loc)) {
                        if ((interact && clan.hasPermission(id,"island.interact")) ||
                                (!interact && clan.hasPermission(id, "island.build")) || !permRequired) {
                            cancel = false;
                        }
                    }
                }
            }
        }

        if (cancel) {
            event.setCancelled(cancel);
            if (sendMessage) {
                // Only one message is sent: blacklist takes priority, then interaction, then
                // building.
                if (blacklisted) {
                    player.sendMessage(ChatColor.RED + "You cannot build with this block.");
                }
                else if (interact) {
                    player.sendMessage(ChatColor.RED + "You cannot interact with this.");
                }
                else {
                    player.sendMessage(ChatColor.RED + "You cannot build here.");
                }
            }
        }

        return !cancel;
    }

    /**
     * Outside creative mode, and only while checkItemType reports "None" for the held item,
     * cancels the vanilla click, puts the drop straight into the inventory through
     * ItemManager.addItem and turns the block to air.
     */
    private void instantBreak(Player player, PlayerInteractEvent event, Location loc) {
        Block block = event.getClickedBlock();
        Material type = block.getType();

        if (player.getGameMode() != GameMode.CREATIVE) {
            if (ItemManager.checkItemType(player.getItemInHand()).equals("None")) {
                event.setCancelled(true);
                DesolateMain plugin = DesolateMain.getInstance();
                DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
                // The cooldown is a millisecond timestamp; clicks before it still cancel the
                // vanilla event but break nothing.
                if (dp.getBuildCooldown() < System.currentTimeMillis()) {
                    // Double slabs give two single slabs with the same data, e.g. a DOUBLE_STEP
                    // with data 3 gives 2 STEP with data 3.
                    if (isValidDoubleSlabType(type)) {
                        ItemManager.addItem(player, new ItemStack(getSlabMaterial(type), 2, (short) block.getData()));
                    } else if (isValidSlabType(type) && block.getData() >= 8) {
                        ItemManager.addItem(player, new ItemStack(type, 1, (short) (block.getData() - 8)));
                    } else if (type == Material.WALL_BANNER || type == Material.STANDING_BANNER) {
                        // Banners become a clan flag item for clan members; a player without a
                        // clan gets nothing, yet the banner is still removed below.
                        if (dp.getClan() != null) {
                            Clan clan = plugin.getClan(player.getUniqueId());
                            ItemStack flag = clan.createFlagItem(ChatColor.AQUA + "" + ChatColor.BOLD + "Clan Flag");
                            ItemMeta meta = flag.getItemMeta();
                            java.util.List<String> lore = new LinkedList<>();
                            lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "Turns into your clan's flag when picked up.");
                            meta.setLore(lore);
                            flag.setItemMeta(meta);
                            ItemManager.addItem(player, flag);
                        }
                    } else if (plugin.getSpecialBlock(type) != null) {
                        ShopItem shopItem = plugin.getItem(plugin.getSpecialBlock(type));
                        ItemManager.addItem(player, shopItem.createItemStack());
                    } else if ((type == Material.LEAVES) || type == Material.LOG) {
                        // The low two bits of leaf and log data hold the wood type, so modulo 4
                        // drops the higher bits, e.g. 13 becomes 1; LOG_2 has two wood types,
                        // hence modulo 2 below.
                        ItemManager.addItem(player, new ItemStack(type, 1, (short) (block.getData() % 4)));
                    } else if (type == Material.LOG_2) {
                        ItemManager.addItem(player, new ItemStack(type, 1, (short) (block.getData() % 2)));
                    } else {
                        ItemManager.addItem(player, new ItemStack(type, 1, (short) block.getData()));
                    }

                    Location oldLoc = block.getLocation();
                    // Adding 0.5 on each axis centres the effect on the block.
                    Location newLoc = new Location(player.getWorld(), oldLoc.getX() + 0.5, oldLoc.getY() + 0.5, oldLoc.getZ() + 0.5);
                    // STEP_SOUND with the block's type id plays that block's break sound and
                    // particles, visible within 32 blocks.
                    oldLoc.getWorld().playEffect(newLoc, Effect.STEP_SOUND, block.getTypeId(), 32);
                    block.setType(Material.AIR);

                    // The next break is allowed 50 ms later, one tick at 20 ticks per second.
                    dp.setBuildCooldown(System.currentTimeMillis() + 50);
                }
            }
        }
    }

    /**
     * Returns false for materials that left-click instant breaking leaves to vanilla handling; any
     * other material may be broken by instantBreak.
     */
    private boolean validBlockMaterial(Material mat) {
        switch (mat) {
            case SIGN:
            case BANNER:
            case WALL_SIGN:
            case SKULL:
            case BED:
            case DOUBLE_PLANT:
            case FLOWER_POT:
            case BED_BLOCK:
            case SIGN_POST:        // Signs
            case REDSTONE_WIRE:
            case DAYLIGHT_DETECTOR_INVERTED:
            case REDSTONE_LAMP_ON:
            case WOODEN_DOOR:      // Blocks with no item form of their own
            case IRON_DOOR_BLOCK:
            case SPRUCE_DOOR:
            case BIRCH_DOOR:
            case JUNGLE_DOOR:
            case ACACIA_DOOR:
            case DARK_OAK_DOOR:
            case CROPS:
            case CARROT:
            case POTATO:
            case NETHER_WARTS:
            case SUGAR_CANE_BLOCK:
            case CAKE_BLOCK:
            case BREWING_STAND:
            case CAULDRON:
            case PUMPKIN_STEM:
            case MELON_STEM:
            case COCOA:
            case DIODE_BLOCK_OFF:
            case DIODE_BLOCK_ON:
            case REDSTONE_COMPARATOR_OFF:
            case REDSTONE_COMPARATOR_ON:
            case TRIPWIRE:
            case PISTON_EXTENSION:
            case PISTON_MOVING_PIECE:
            case REDSTONE_TORCH_OFF:
            case BURNING_FURNACE:
            case GLOWING_REDSTONE_ORE:
            case FIRE:
            case PORTAL:
            case ENDER_PORTAL:
                return false;
            default:
                return true;
        }
    }

    /**
     * Maps a double slab to its single slab; instantBreak calls it only after
     * isValidDoubleSlabType, so the null return is not reached from there.
     */
    private Material getSlabMaterial(Material type) {
        if (type == Material.DOUBLE_STEP) {
            return Material.STEP;
        } else if (type == Material.WOOD_DOUBLE_STEP) {
            return Material.WOOD_STEP;
        } else if (type == Material.DOUBLE_STONE_SLAB2) {
            return Material.STONE_SLAB2;
        }
        return null;
    }

    private boolean isValidSlabType(Material mat) {
        return (mat == Material.STEP || mat == Material.STONE_SLAB2 || mat == Material.WOOD_STEP);
    }

    private boolean isValidDoubleSlabType(Material mat) {
        return (mat == Material.DOUBLE_STEP|| mat == Material.DOUBLE_STONE_SLAB2 || mat == Material.WOOD_DOUBLE_STEP);
    }
}
