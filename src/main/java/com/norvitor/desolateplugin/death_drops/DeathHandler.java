/*
 * Decides how much of a dying player's inventory and armor falls to the ground, with one handler
 * per entry under "handlers" in death-handlers.yml. loadDeathHandlers builds each handler from its
 * config path and registers it with the main plugin. At death time getHighestPriority picks, among
 * handlers whose regions contain the location, the one with the largest priority. processDeath
 * then rolls each item unit and armor piece against the handler's percentages, drops what is lost
 * at the location and lists named notable items to the player. A handler's fields are set only in
 * the constructor.
 */
package com.norvitor.desolateplugin.death_drops;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class DeathHandler{
    /*
        This class is used to handle deaths in unique ways. You can pass in which regions to apply it to, what % of
        items drop from the inventory, and what % of items drop from armor. A DeathListener will operate on all
        DeathHandlers. This allows us to change death rates in different areas.
     */


    private Set<String> regions = new HashSet<>();
    /**
     * Percent from 0 to 100, compared with random.nextDouble() after dividing by 100, so 0 or less
     * drops nothing from the inventory.
     */
    private double loss; //Percentage of inventory to drop
    /**
     * When 0 or less, armor reuses the inventory percentage in processDeath instead of dropping
     * nothing.
     */
    private double equippedLoss = 0; //Percent of items equipped to drop
    /**
     * Only values above zero can be chosen by getHighestPriority.
     */
    private int priority; //Higher takes priority
    private String name; //Name of handler for notification purposes

    /**
     * Absent numeric keys read as 0 from Bukkit, so an entry with no settings drops nothing and is
     * never selected.
     */
    public DeathHandler(FileConfiguration file, String filePath, String name) {
        if (file.getStringList(filePath + ".regions") != null) {
            regions.addAll(file.getStringList(filePath + ".regions"));
        }
        loss = file.getDouble(filePath + ".death-loss");
        equippedLoss = file.getDouble(filePath + ".equipped-death-loss");
        priority = file.getInt(filePath + ".priority");
        this.name = name;
    }


    public boolean validLocation(Location loc){
        /*
            Returns true if loc is a valid location to apply this deathHandler.
         */


        if(regions.isEmpty()){
            // An empty region set makes the handler apply everywhere.
            return true;
        }
        // One matching region is enough, and the region test itself is done by
        // MiscUtil.isInRegion.
        for(String region : regions){
            if(MiscUtil.isInRegion(region, loc)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on every path; the early exit only skips the work when neither percentage can
     * drop anything.
     */
    public boolean processDeath(Player player, Location loc){
        /*
            Handles a player death at a specified location.
         */


        if(loss <= 0 && equippedLoss <= 0){
            return true;
        }

        Random random = DesolateMain.getInstance().getRandom();
        // Local copy, because it is swapped for equippedLoss before the armor pass without
        // changing the field.
        double loss = this.loss;
        // Counts the index within getContents() so setItem clears the same slot the stack came
        // from.
        int slotNumber = 0;
        PlayerInventory inv = player.getInventory();
        List<String> importantItems = new LinkedList<>();

        for(ItemStack item : inv.getContents()){
            // Nether stars, empty slots and items ItemManager marks undroppable are never dropped.
            if(item != null && !item.getType().equals(Material.NETHER_STAR)) {
                if (!item.getType().equals(Material.AIR)) {

                    if (!ItemManager.isUndroppable(item)) {
                        int amountToTake = 0;

                        //Loop through item count and determine how many items will drop
                        for (int i = 0; i < item.getAmount(); i++) {
                            // Each unit rolls on its own: with loss 25 and a stack of 4, every
                            // unit has a 25% chance, so 0 to 4 drop and 1 is expected.
                            if(loss/100.0 > random.nextDouble()){
                                amountToTake++;
                            }
                        }

                        if(amountToTake != 0){
                            // Whole stack lost: the slot is cleared and the original stack object
                            // itself is dropped.
                            if((item.getAmount() - amountToTake) <= 0){
                                inv.setItem(slotNumber,null);
                                player.getWorld().dropItem(loc,item);
                            }else{
                                // Partial loss: the stack in the inventory shrinks in place and a
                                // copy sized to the lost count drops, e.g. 10 items with 3 lost
                                // leaves 7 and drops 3.
                                ItemStack toDrop = new ItemStack(item);
                                item.setAmount(item.getAmount() - amountToTake);
                                toDrop.setAmount(amountToTake);
                                player.getWorld().dropItem(loc,toDrop);
                            }

                            // Only a loss of exactly one unit is reported, and only for an item
                            // ItemManager classifies or one of the listed materials, with a custom
                            // display name.
                            if(amountToTake == 1){
                                Material type = item.getType();
                                if(!ItemManager.checkItemType(item).equals("None") || type == Material.SADDLE || type == Material.COMPASS || type == Material.WRITTEN_BOOK || type == Material.EMPTY_MAP || type == Material.LEATHER || type == Material.ENCHANTED_BOOK) {
                                    if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                                        importantItems.add(item.getItemMeta().getDisplayName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            slotNumber++;
        }


        // A positive armor percentage takes over; otherwise the inventory percentage is kept.
        if(equippedLoss > 0) {
            loss = equippedLoss;
        }
        slotNumber = 0;
        // Armor comes in boots, leggings, chestplate, helmet order, which the switch cases follow.
        for(ItemStack item : inv.getArmorContents()){
            if(item != null) {
                if (!item.getType().equals(Material.AIR)) {
                    // One roll per armor piece whatever its amount, made before the undroppable
                    // check.
                    if(loss/100.0 > random.nextDouble()){

                        if(!ItemManager.isUndroppable(item)) {

                            switch (slotNumber) {
                                case 0:
                                    inv.setBoots(null);
                                    break;
                                case 1:
                                    inv.setLeggings(null);
                                    break;
                                case 2:
                                    inv.setChestplate(null);
                                    break;
                                case 3:
                                    inv.setHelmet(null);
                                    break;
                            }
                            // Every lost armor piece with a display name is reported, with no type
                            // condition.
                            player.getWorld().dropItem(loc, item);

                            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                                importantItems.add(item.getItemMeta().getDisplayName());
                            }
                        }
                    }
                }
            }
            slotNumber++;
        }

        if(!importantItems.isEmpty()){
            player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ITEMS LOST:");
            for(String itemName : importantItems){
                player.sendMessage(ChatColor.WHITE + "- " + itemName);
            }
        }

        return true;
    }

    public String getName(){
        return name;
    }

    //Return a death handler based on priority
    public static DeathHandler getHighestPriority(Collection<DeathHandler> handlers, Location loc){
        /*
            Returns the death handler with the highest priority in a collection of valid handlers
         */

        int highestPriority = 0;
        // Strict greater-than means ties keep the first handler met, and null is returned when no
        // handler has positive priority and a matching location.
        DeathHandler result = null;

        for(DeathHandler handler : handlers){
            if(handler.priority > highestPriority && handler.validLocation(loc)){
                highestPriority = handler.priority;
                result = handler;
            }
        }

        return result;
    }

    public static void loadDeathHandlers(){
        FileConfiguration file = new YamlConfiguration();

        try {
            File data = new File(DesolateMain.getInstance().getDataFolder(), "death-handlers.yml");
            // A missing file leaves the configuration empty, so no handlers load and nothing is
            // reported.
            if(data.exists()) {
                file.load(data);
            }
        } catch (IOException exception) {
            // Load errors are only printed, and whatever the configuration holds afterwards is
            // still scanned.
            exception.printStackTrace();
        } catch (InvalidConfigurationException exception) {
            exception.printStackTrace();
        }

        if(file.isConfigurationSection("handlers")){
            // Each direct child key becomes one handler named by the key, with its settings at
            // handlers.<key>.
            for(String key : file.getConfigurationSection("handlers").getKeys(false)){
                DesolateMain.getInstance().addDeathHandler(new DeathHandler(file, "handlers." + key, key));
            }
        }
    }


}
