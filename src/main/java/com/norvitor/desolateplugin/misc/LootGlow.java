/*
 * Runnable that draws particles for each online player on every run: a burst on nearby blocks
 * linked to PhatLoots tables and, inside the WorldGuard region with id "kingsview", effects on
 * shop wall signs owned by qualifying donors. run() filters candidate blocks and picks an effect
 * number. showEffect() turns that number into a particle type and count, and turns a placement
 * number into a position and spread. getNearbyBlocks() and isInKingsview() supply the sign scan.
 * Effects are sent through player.spigot().playEffect to the player being processed.
 */
package com.norvitor.desolateplugin.misc;

import com.codisimus.plugins.phatloots.PhatLoot;
import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.norvitor.desolateplugin.DesolateMain;
import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.material.MaterialData;

public class LootGlow implements Runnable {

    @Override
    public void run() {
        DesolateMain plugin = DesolateMain.getInstance();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            Location playerLoc = player.getLocation();
            World playerWorld = player.getWorld();
            int effect = 0;
            // Candidate blocks come from the plugin for the player's location, and each one is
            // still checked here for the same world, a loaded chunk and a 32-block radius.
            List<Block> blocks = plugin.getPhatLootsBlocks(playerLoc);
            for (Block block : blocks) {
                // The world check has to come before distance(), since Bukkit's Location.distance
                // throws when the two locations are in different worlds.
                if (block.getWorld().equals(playerWorld)) {
                    if (block.getChunk().isLoaded()) {
                        if (block.getLocation().distance(playerLoc) <= 32) {
                            LinkedList<PhatLoot> loot = PhatLootsAPI.getLinkedPhatLoots(block);
                            // Only the first linked loot table decides the effect, because of the
                            // break after showEffect, and a block with no linked tables shows
                            // nothing. Tables are matched by exact name, colour-code prefix
                            // included: one name gives 2 (WITCH_MAGIC), three others give 1
                            // (FIREWORKS_SPARK), and anything else gives 0 (CRIT).
                            for (PhatLoot phatLoot : loot) {
                                if (phatLoot.name.equals("&5T3")) {
                                    effect = 2;
                                } else if (phatLoot.name.equals("&9T3") || phatLoot.name.equals("&9T2") || phatLoot.name.equals("&9Plains")) {
                                    effect = 1;
                                } else {
                                    effect = 0;
                                }

                                // Placement 0 centres the burst on the block with a wide spread
                                // and six times the particle count, e.g. 5 * 6 = 30 particles.
                                showEffect(player, block, effect, 0);
                                break;
                            }
                        }
                    }
                }
            }

            // The sign scan runs only inside this region, since it walks 8125 blocks per player
            // per run.
            if (isInKingsview(playerLoc)) {
                List<Block> nearbyBlocks = getNearbyBlocks(playerLoc, 12);
                for (Block block : nearbyBlocks) {
                    // The material test filters most blocks, and the instanceof guard keeps the
                    // cast below from failing on a state that is not a Sign.
                    if (block.getType() == Material.WALL_SIGN) {
                        if (block.getState() instanceof Sign) {
                            Sign sign = (Sign) block.getState();
                            // The first line must equal the green "[Shop]" header with its colour
                            // code, so a sign with uncoloured text is skipped.
                            if (sign.getLine(0).equals(ChatColor.GREEN + "[Shop]")) {
                                Donor donor = null;
                                // The owner is read from the third line, stripped of colour and
                                // lower-cased, then compared case-insensitively with every loaded
                                // donor; the first match wins, and no match means no effect.
                                String donorName = ChatColor.stripColor(sign.getLine(2)).toLowerCase();
                                for (Donor candidate : DesolateMain.getInstance().getDonors().values()) {
                                    if (candidate.getName().toLowerCase().equals(donorName)) {
                                        donor = candidate;
                                        break;
                                    }
                                }
                                if (donor != null && donor.shopParticles()) {
                                    MaterialData matData = sign.getData();
                                    // The cast relies on the WALL_SIGN check above, and the facing
                                    // then picks which side of the block the particles hug.
                                    org.bukkit.material.Sign signObj = (org.bukkit.material.Sign) matData;
                                    // SPARKLE shows as effect 1 (FIREWORKS_SPARK, 5 particles) and
                                    // ERUPTION as effect 3 (LAVA_POP, 10 particles).
                                    int particleEffect = 1;
                                    if (donor.getShopParticles() == Donor.ShopParticles.ERUPTION)
                                        particleEffect = 3;
                                    // NORTH, SOUTH, EAST and WEST map to placements 1 to 4; any
                                    // other facing draws nothing.
                                    if (signObj.getFacing() == BlockFace.NORTH) {
                                        showEffect(player, block, particleEffect, 1);
                                    } else if (signObj.getFacing() == BlockFace.SOUTH) {
                                        showEffect(player, block, particleEffect, 2);
                                    } else if (signObj.getFacing() == BlockFace.EAST) {
                                        showEffect(player, block, particleEffect, 3);
                                    } else if (signObj.getFacing() == BlockFace.WEST) {
                                        showEffect(player, block, particleEffect, 4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unknown effectType values fall back to 5 CRIT particles, and speed stays 0 in every case;
     * type picks an offset from the block's corner plus a spread box.
     */
    private static void showEffect(Player player, Block block, int effectType, int type) {
        Location loc = block.getLocation();
        Effect effect = Effect.CRIT;
        int particles = 5;
        float speed = 0;
        if (effectType == 1) {
            effect = Effect.FIREWORKS_SPARK;
            particles = 5;
            speed = 0;
        } else if (effectType == 2) {
            effect = Effect.WITCH_MAGIC;
            particles = 5;
            speed = 0;
        } else if (effectType == 3) {
            effect = Effect.LAVA_POP;
            particles = 10;
            speed = 0;
        }
        // Any exception from building the location or sending the effect is printed and swallowed
        // here, so it does not leave run() mid-loop.
        try {
            Location newLoc;
            Location old = loc;
            // Placements 1 and 2 sit near the Z = 0.95 and Z = 0.05 sides with spread mostly along
            // X, while 3 and 4 sit near X = 0.05 and X = 0.95 with spread mostly along Z; all are
            // 0.75 up. The final 32 is the view radius, matching the 32-block filter in run().
            if (type == 1) {
                newLoc = new Location(player.getWorld(), old.getX() + 0.5, old.getY() + 0.75, old.getZ() + 0.95);
                player.spigot().playEffect(newLoc, effect, 0, 0, 0.35F, 0.25F, 0.05F, speed, particles, 32);
            } else if (type == 2) {
                newLoc = new Location(player.getWorld(), old.getX() + 0.5, old.getY() + 0.75, old.getZ() + 0.05);
                player.spigot().playEffect(newLoc, effect, 0, 0, 0.35F, 0.25F, 0.05F, speed, particles, 32);
            } else if (type == 3) {
                newLoc = new Location(player.getWorld(), old.getX() + 0.05, old.getY() + 0.75, old.getZ() + 0.5);
                player.spigot().playEffect(newLoc, effect, 0, 0, 0.05F, 0.25F, 0.35F, speed, particles, 32);
            } else if (type == 4) {
                newLoc = new Location(player.getWorld(), old.getX() + 0.95, old.getY() + 0.75, old.getZ() + 0.5);
                player.spigot().playEffect(newLoc, effect, 0, 0, 0.05F, 0.25F, 0.35F, speed, particles, 32);
            } else {
                newLoc = new Location(player.getWorld(), old.getX() + 0.5, old.getY() + 0.5, old.getZ() + 0.5);
                player.spigot().playEffect(newLoc, effect, 0, 0, 0.5F, 0.35F, 0.5F, speed, particles * 6, 32);
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Collects every block in a box using the full radius on X and Z and half of it on Y; for
     * radius 12, integer division gives 6, so the box is 25 * 13 * 25 = 8125 blocks.
     */
    private static List<Block> getNearbyBlocks(Location location, int radius) {
        List<Block> blocks = new ArrayList<>();
        for(int x = location.getBlockX() - radius; x <= location.getBlockX() + radius; x++) {
            for(int y = location.getBlockY() - (radius / 2); y <= location.getBlockY() + (radius / 2); y++) {
                for(int z = location.getBlockZ() - radius; z <= location.getBlockZ() + radius; z++) {
                    blocks.add(location.getWorld().getBlockAt(x, y, z));
                }
            }
        }
        return blocks;
    }

    /**
     * True when any applicable WorldGuard region at the location has the exact, case-sensitive id
     * "kingsview".
     */
    private boolean isInKingsview(Location loc) {
        ApplicableRegionSet set = WGBukkit.getRegionManager(loc.getWorld()).getApplicableRegions(loc);
        for (ProtectedRegion pr : set) {
            if (pr.getId().equals("kingsview")) {
                return true;
            }
        }
        return false;
    }
}
