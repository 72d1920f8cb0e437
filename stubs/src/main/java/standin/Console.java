// Stand-in host: the game server's console. It boots the in-memory server in a server folder,
// loads the plugin jars in plugins/, and reads one player action a line on standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import com.codisimus.plugins.phatloots.PhatLoots;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.earth2me.essentials.Essentials;
import com.nisovin.magicspells.MagicSpells;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.tjplaysnow.discord.object.Bot;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.elseland.xikage.MythicMobs.MythicMobs;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public class Console {
    private final File root;
    private final Server server;
    private boolean stopped;
    private final java.util.Map<String, Inventory> chests = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.Set<String>> granted = new java.util.HashMap<>();
    private final LuckPermsService permissions;

    /** Boots the server in the folder: the other plugins' stand-ins, then every jar in plugins/. */
    public Console(File root) {
        this.root = root;
        server = new Server(root);
        permissions = LuckPermsService.install(root);
        server.registerPlugin(new WorldGuardPlugin(), "WorldGuard");
        server.registerPlugin(new MagicSpells(), "MagicSpells", "cast", "c");
        server.registerPlugin(new MythicMobs(), "MythicMobs");
        server.registerPlugin(new PhatLoots(), "PhatLoots");
        server.registerPlugin(new Essentials(), "Essentials", "mute");
        server.registerPlugin(new net.citizensnpcs.Citizens(), "Citizens");
        server.loadPlugins(new File(root, "plugins"));
    }

    public boolean isStopped() {
        return stopped;
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.isStopped() && (line = in.readLine()) != null) {
            console.run(line);
        }
        if (!console.isStopped()) {
            console.run("stop");
        }
        System.exit(0);
    }

    /** Runs one console line; a mistake in it is printed, not thrown. */
    public void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        try {
            execute(line);
        } catch (RuntimeException e) {
            Host.print("[console] error: " + e);
            e.printStackTrace();
        }
    }

    private void execute(String line) {
        int colon = line.indexOf(':');
        String first = line.split(" ")[0];
        if (colon > 0 && colon == first.length() - 1 && !first.equals("discord")) {
            String who = line.substring(0, colon);
            String text = line.substring(colon + 1).strip();
            if (who.equals("console")) {
                server.dispatchCommand(server.getConsoleSender(), text);
            } else {
                chat(player(who), text);
            }
            return;
        }
        String[] a = line.split(" +");
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "quit" -> quit(player(a[1]));
            case "op" -> player(a[1]).setOp(true);
            case "perm" -> perm(player(a[1]), a[2]);
            case "groups" -> Host.print("[console] groups of " + a[1] + ": " + String.join(", ", permissions.groupsOf(player(a[1]).getUniqueId())));
            case "give" -> give(player(a[1]), line.substring(line.indexOf(a[2], a[0].length() + a[1].length() + 1)));
            case "hold" -> hold(player(a[1]), Integer.parseInt(a[2]));
            case "drop" -> drop(player(a[1]));
            case "eat" -> eat(player(a[1]));
            case "shoot" -> shoot(player(a[1]), a.length > 2 ? entity(a[2]) : null);
            case "inv" -> showInventory(player(a[1]));
            case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : "left");
            case "close" -> player(a[1]).closeInventory();
            case "interact" -> interact(player(a[1]), a[2], a.length > 5 ? block(player(a[1]).getWorld(), a, 3) : null);
            case "npc" -> npc(player(a[1]), Integer.parseInt(a[2]));
            case "entity" -> interactEntity(player(a[1]), entity(a[2]));
            case "attack" -> attack(entity(a[1]), entity(a[2]));
            case "damage" -> damage(entity(a[1]), new EntityDamageEvent(entity(a[1]), EntityDamageEvent.DamageCause.CUSTOM, Double.parseDouble(a[2])), null);
            case "kill" -> die(entity(a[1]), null);
            case "spawnmob" -> spawnMob(a);
            case "move" -> move(player(a[1]), location(player(a[1]), a, 2));
            case "tp" -> player(a[1]).teleport(location(player(a[1]), a, 2));
            case "spectate" -> spectate(player(a[1]), player(a[2]));
            case "break" -> breakBlock(player(a[1]), block(player(a[1]).getWorld(), a, 2));
            case "place" -> place(player(a[1]), block(player(a[1]).getWorld(), a, 2), Material.valueOf(a[5].toUpperCase()));
            case "cast" -> MagicSpells.castSpell(player(a[1]), a[2]);
            case "discord" -> discord(line);
            case "tab" -> tab(player(a[1]), line.substring(line.indexOf(a[1]) + a[1].length() + 1));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "stop" -> stop();
            default -> Host.print("[console] unknown action: " + a[0]);
        }
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return p;
    }

    private Entity entity(String nameOrId) {
        Player p = server.getPlayerExact(nameOrId);
        if (p != null) {
            return p;
        }
        int id = Integer.parseInt(nameOrId);
        for (World w : server.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (e.getEntityId() == id) {
                    return e;
                }
            }
        }
        throw new IllegalArgumentException("no entity " + nameOrId);
    }

    private Location location(Player p, String[] a, int i) {
        World w = a.length > i + 3 ? server.getWorld(a[i + 3]) : p.getWorld();
        return new Location(w, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private Block block(World w, String[] a, int i) {
        return w.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void join(String name) {
        File seen = new File(root, "playerdata" + File.separator + name);
        World world = server.getWorld("world");
        Player p = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), world.getSpawnLocation());
        p.setPlayedBefore(seen.exists());
        for (String node : granted.getOrDefault(name, new HashSet<>())) {
            p.grant(node);
        }
        seen.getParentFile().mkdirs();
        try {
            seen.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.addPlayer(p);
        world.addEntity(p);
        // LuckPerms loads the player's data at login
        permissions.getUserManager().loadUser(p.getUniqueId(), name);
        call(new PlayerJoinEvent(p));
    }

    private void quit(Player p) {
        call(new PlayerQuitEvent(p));
        p.setOnline(false);
        server.removePlayer(p);
        p.getWorld().removeEntity(p);
    }

    private void chat(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, text);
            call(event);
            if (!event.isCancelled()) {
                server.dispatchCommand(p, event.getMessage().substring(1));
            }
            return;
        }
        // Fired on the console's own thread, in step with every other action; on the server,
        // ordinary player chat fires this event from a separate thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text, new HashSet<>(server.getOnlinePlayers()));
        call(event);
        if (!event.isCancelled()) {
            String shown = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
            for (Player r : event.getRecipients()) {
                r.sendMessage(shown);
            }
        }
    }

    /** give NAME MATERIAL[:data] [amount] [display name] [| lore line | lore line ...] */
    private void give(Player p, String spec) {
        String[] parts = spec.split("\\|");
        String[] words = parts[0].strip().split(" +");
        String[] type = words[0].split(":");
        int amount = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : 1;
        int nameFrom = words.length > 1 && words[1].matches("\\d+") ? 2 : 1;
        Material material = type[0].matches("\\d+") ? Material.getMaterial(Integer.parseInt(type[0])) : Material.valueOf(type[0].toUpperCase());
        ItemStack item = new ItemStack(material, amount, type.length > 1 ? Short.parseShort(type[1]) : 0);
        if (words.length > nameFrom || parts.length > 1) {
            ItemMeta meta = item.getItemMeta();
            if (words.length > nameFrom) {
                meta.setDisplayName(color(String.join(" ", Arrays.copyOfRange(words, nameFrom, words.length))));
            }
            List<String> lore = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                lore.add(color(parts[i].strip()));
            }
            if (!lore.isEmpty()) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        p.getInventory().addItem(item);
    }

    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    private void hold(Player p, int slot) {
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, p.getInventory().getHeldItemSlot(), slot);
        call(event);
        if (!event.isCancelled()) {
            p.getInventory().setHeldItemSlot(slot);
        }
    }

    private void showInventory(Player p) {
        Inventory inv = p.getInventory();
        Host.print("[" + p.getName() + "] inventory (holding slot " + p.getInventory().getHeldItemSlot() + ")");
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].getType() != Material.AIR) {
                Host.print("[" + p.getName() + "]   slot " + i + ": " + describe(contents[i]));
            }
        }
        ItemStack[] armour = p.getInventory().getArmorContents();
        for (int i = 0; i < armour.length; i++) {
            if (armour[i] != null && armour[i].getType() != Material.AIR) {
                Host.print("[" + p.getName() + "]   armour " + i + ": " + describe(armour[i]));
            }
        }
        for (PotionEffect effect : p.getActivePotionEffects()) {
            Host.print("[" + p.getName() + "]   effect " + effect.getType().getName() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + " ticks)");
        }
    }

    static String describe(ItemStack item) {
        String s = item.getAmount() + " x " + item.getType() + (item.getDurability() != 0 ? ":" + item.getDurability() : "");
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            s += " \"" + item.getItemMeta().getDisplayName() + "\"";
        }
        return s;
    }

    /** A click in the open view: the server moves the item only when no plugin cancelled it. */
    private void click(Player p, int rawSlot, String how) {
        InventoryView view = p.getOpenInventory();
        // a digit is a number-key click: the clicked slot swaps with that hotbar slot
        int key = how.matches("[1-9]") ? Integer.parseInt(how) - 1 : -1;
        ClickType type = key >= 0 ? ClickType.NUMBER_KEY : switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "middle" -> ClickType.MIDDLE;
            default -> ClickType.LEFT;
        };
        InventoryAction action = key >= 0 ? InventoryAction.HOTBAR_SWAP : type == ClickType.SHIFT_LEFT ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : type == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : type == ClickType.MIDDLE ? InventoryAction.CLONE_STACK : InventoryAction.PICKUP_ALL;
        // in the player's own view raw slots 5-8 are the armour slots
        boolean ownView = view.getType() == InventoryType.CRAFTING;
        InventoryType.SlotType slotType = ownView && rawSlot >= 5 && rawSlot <= 8 ? InventoryType.SlotType.ARMOR : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, type, action, key);
        call(event);
        if (event.isCancelled() || p.getOpenInventory() != view) {
            return;
        }
        ItemStack current = view.getItem(rawSlot);
        if (type == ClickType.MIDDLE) {
            return;
        }
        if (key >= 0) {
            view.setItem(rawSlot, p.getInventory().getItem(key));
            p.getInventory().setItem(key, current);
            return;
        }
        if (type == ClickType.SHIFT_LEFT) {
            int armour = ownView && current != null && rawSlot >= 9 ? armourSlot(current.getType()) : -1;
            if (armour >= 0 && p.getInventory().getItem(armour) == null) {
                // shift-clicking a piece of armour in the own view puts it on when that slot is free
                view.setItem(rawSlot, null);
                p.getInventory().setItem(armour, current);
            } else if (current != null && current.getType() != Material.AIR) {
                Inventory other = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                view.setItem(rawSlot, null);
                other.addItem(current);
            }
        } else {
            ItemStack cursor = view.getCursor();
            if (slotType == InventoryType.SlotType.ARMOR && cursor.getType() != Material.AIR && !fits(cursor.getType(), view.convertSlot(rawSlot))) {
                // an armour slot takes only the piece worn there; anything else stays on the cursor
                return;
            }
            // Left and right clicks both just swap the cursor with the slot; on the server a right
            // click picks up half a stack or places a single item, and matching stacks merge
            // rather than swap.
            view.setItem(rawSlot, cursor);
            view.setCursor(current);
        }
    }

    /** The armour slot (36 boots to 39 helmet) a material is worn in, or -1. */
    private static int armourSlot(Material m) {
        String n = m.name();
        return n.endsWith("_BOOTS") ? 36 : n.endsWith("_LEGGINGS") ? 37 : n.endsWith("_CHESTPLATE") ? 38
                : n.endsWith("_HELMET") ? 39 : -1;
    }

    /** Whether the material may go into the armour slot (36-39): its own piece, or a pumpkin or a head on the head. */
    private static boolean fits(Material m, int slot) {
        return armourSlot(m) == slot || slot == 39 && (m == Material.PUMPKIN || m == Material.SKULL_ITEM);
    }

    /** Grants the node; the permissions plugin keeps it for the player's later joins. */
    private void perm(Player p, String node) {
        granted.computeIfAbsent(p.getName(), k -> new HashSet<>()).add(node);
        p.grant(node);
    }

    /**
     * The player finishes eating or drinking the held item: the consume event and, unless cancelled, one of
     * the stack is used up; a drunk potion leaves a glass bottle in the hand.
     */
    private void eat(Player p) {
        ItemStack hand = p.getItemInHand();
        if (hand.getType() == Material.AIR) {
            return;
        }
        org.bukkit.event.player.PlayerItemConsumeEvent event = new org.bukkit.event.player.PlayerItemConsumeEvent(p, hand.clone());
        call(event);
        if (event.isCancelled()) {
            return;
        }
        if (hand.getType() == Material.POTION) {
            p.setItemInHand(new ItemStack(Material.GLASS_BOTTLE));
        } else {
            // A milk bucket also goes this way and leaves an empty hand, whereas on the server
            // drinking milk leaves an empty bucket and clears potion effects.
            hand.setAmount(hand.getAmount() - 1);
            p.setItemInHand(hand.getAmount() > 0 ? hand : null);
        }
    }

    /** A player in spectator mode clicks another player to teleport to them. */
    private void spectate(Player p, Player target) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(p, p.getLocation(), target.getLocation(), PlayerTeleportEvent.TeleportCause.SPECTATE);
        call(event);
        if (!event.isCancelled()) {
            p.moveTo(event.getTo());
        }
    }

    /** The player drops the held stack; a cancelled drop goes back into the hand. */
    private void drop(Player p) {
        ItemStack hand = p.getItemInHand();
        if (hand.getType() == Material.AIR) {
            return;
        }
        p.setItemInHand(null);
        org.bukkit.entity.Item drop = p.getWorld().dropItem(p.getLocation(), hand);
        org.bukkit.event.player.PlayerDropItemEvent event = new org.bukkit.event.player.PlayerDropItemEvent(p, drop);
        call(event);
        if (event.isCancelled()) {
            drop.remove();
            p.setItemInHand(hand);
        }
    }

    /**
     * The player shoots the held bow: it needs an arrow in the inventory, fires the shoot event and, unless
     * cancelled, uses up one arrow (the first stack); the arrow lands on the target (or at the player's feet),
     * firing the hit event, and then hurts the target.
     */
    private void shoot(Player p, Entity target) {
        if (p.getItemInHand().getType() != Material.BOW || p.getInventory().first(Material.ARROW) < 0) {
            Host.print("[console] " + p.getName() + " cannot shoot");
            return;
        }
        org.bukkit.event.entity.EntityShootBowEvent event = new org.bukkit.event.entity.EntityShootBowEvent(p);
        call(event);
        if (event.isCancelled()) {
            return;
        }
        int slot = p.getInventory().first(Material.ARROW);
        ItemStack arrows = p.getInventory().getItem(slot);
        if (arrows.getAmount() > 1) {
            arrows.setAmount(arrows.getAmount() - 1);
            p.getInventory().setItem(slot, arrows);
        } else {
            p.getInventory().setItem(slot, null);
        }
        org.bukkit.entity.Arrow arrow = (org.bukkit.entity.Arrow) p.getWorld().spawnEntity((target != null ? target : p).getLocation(), org.bukkit.entity.EntityType.ARROW);
        arrow.setShooter(p);
        call(new org.bukkit.event.entity.ProjectileHitEvent(arrow));
        if (target != null) {
            // Arrow damage is fixed at 2 here; on the server it depends on the arrow's speed and
            // the bow's enchantments.
            damage(target, new EntityDamageByEntityEvent(arrow, target, EntityDamageEvent.DamageCause.PROJECTILE, 2), p);
        }
        Host.print("[console] arrow " + arrow.getEntityId() + (arrow.isDead() ? " removed" : " stays"));
    }

    private void interact(Player p, String side, Block block) {
        Action action = side.equals("left")
                ? (block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK)
                : (block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
        ItemStack hand = p.getItemInHand();
        PlayerInteractEvent event = new PlayerInteractEvent(p, action, hand.getType() == Material.AIR ? null : hand, block);
        call(event);
        int armour = armourSlot(hand.getType());
        if (side.equals("right") && !event.isCancelled() && armour >= 0 && p.getInventory().getItem(armour) == null) {
            // a right click with a piece of armour puts it on when that slot is free
            p.getInventory().setItem(armour, hand);
            p.setItemInHand(null);
        }
        if (action == Action.RIGHT_CLICK_BLOCK && !event.isCancelled()
                && (hand.getType() == Material.BUCKET || hand.getType() == Material.WATER_BUCKET || hand.getType() == Material.LAVA_BUCKET)) {
            bucket(p, hand.getType(), block);
        }
        // Each chest block gets its own 27-slot inventory keyed by world name and coordinates, so
        // two chests side by side stay separate instead of forming one 54-slot double chest as on
        // the server.
        if (action == Action.RIGHT_CLICK_BLOCK && !event.isCancelled() && (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST)) {
            // a chest opens; its contents are kept in memory while the server runs
            p.openInventory(chests.computeIfAbsent(block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ(),
                    k -> server.createInventory(null, 27, "container.chest")));
        }
    }

    /** A bucket used on a block: emptied onto the block above it, or filled from a liquid block, unless a plugin cancels it. */
    private void bucket(Player p, Material held, Block block) {
        if (held == Material.BUCKET) {
            // The fill event fires for any clicked block, even a solid one, before the liquid
            // check below; on the server an empty bucket only fires it when it scoops up a liquid.
            PlayerBucketFillEvent event = new PlayerBucketFillEvent(p, block);
            call(event);
            boolean water = block.getType() == Material.WATER || block.getType() == Material.STATIONARY_WATER;
            if (!event.isCancelled() && (water || block.getType() == Material.LAVA || block.getType() == Material.STATIONARY_LAVA)) {
                block.setType(Material.AIR);
                p.setItemInHand(new ItemStack(water ? Material.WATER_BUCKET : Material.LAVA_BUCKET));
            }
        } else {
            PlayerBucketEmptyEvent event = new PlayerBucketEmptyEvent(p, block);
            call(event);
            if (!event.isCancelled()) {
                // The liquid always goes on top of the clicked block, with no check of what is
                // there; on the server it goes against whichever face was clicked.
                block.getRelative(BlockFace.UP).setType(held == Material.WATER_BUCKET ? Material.WATER : Material.LAVA);
                p.setItemInHand(new ItemStack(Material.BUCKET));
            }
        }
    }

    private void npc(Player p, int id) {
        NPC npc = CitizensAPI.getNPCRegistry().getById(id);
        if (npc == null) {
            throw new IllegalArgumentException("no NPC " + id);
        }
        call(new net.citizensnpcs.api.event.NPCRightClickEvent(npc, p));
    }

    private void interactEntity(Player p, Entity e) {
        PlayerInteractEntityEvent event = e instanceof ArmorStand ? new PlayerInteractAtEntityEvent(p, e) : new PlayerInteractEntityEvent(p, e);
        call(event);
        if (!event.isCancelled() && e instanceof org.bukkit.entity.Wolf wolf && !wolf.isTamed() && p.getItemInHand().getType() == Material.BONE) {
            // a bone fed to an untamed wolf tames it for the player (here at the first bone)
            ItemStack bone = p.getItemInHand();
            bone.setAmount(bone.getAmount() - 1);
            p.setItemInHand(bone.getAmount() > 0 ? bone : null);
            wolf.setOwner(p);
            Host.print("[console] " + p.getName() + " tamed wolf " + wolf.getEntityId());
        }
    }

    private void attack(Entity attacker, Entity victim) {
        boolean framed = victim instanceof org.bukkit.entity.ItemFrame frame && frame.getItem() != null && frame.getItem().getType() != Material.AIR;
        if (victim.getType() == org.bukkit.entity.EntityType.PAINTING || victim.getType() == org.bukkit.entity.EntityType.ITEM_FRAME && !framed) {
            // a hit on a painting or an empty item frame breaks it off the wall
            org.bukkit.event.hanging.HangingBreakByEntityEvent event = new org.bukkit.event.hanging.HangingBreakByEntityEvent(victim, attacker);
            call(event);
            if (!event.isCancelled()) {
                // The painting or frame is removed without dropping itself as an item, which the
                // server does when it is broken in survival.
                victim.remove();
            }
            Host.print("[console] " + victim.getType() + " " + victim.getEntityId() + (victim.isDead() ? " broken" : " stays"));
            return;
        }
        // Damage ignores the held weapon: a player always hits for 1 and anything else for 2,
        // while on the server it depends on the weapon, its enchantments and the attacker's
        // effects.
        double damage = attacker instanceof Player ? 1 : 2;
        damage(victim, new EntityDamageByEntityEvent(attacker, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage), attacker);
    }

    private void damage(Entity victim, EntityDamageEvent event, Entity source) {
        call(event);
        if (event.isCancelled() || !(victim instanceof LivingEntity living)) {
            return;
        }
        living.damage(event.getFinalDamage(), source);
        if (living.getHealth() <= 0) {
            die(living, source);
        }
    }

    /** Death: the events a server fires, then drops; a player respawns at the world spawn. */
    private void die(Entity e, Entity source) {
        if (!(e instanceof LivingEntity living)) {
            e.remove();
            return;
        }
        if (source instanceof Player killer) {
            living.setKiller(killer);
        }
        living.setHealth(0);
        if (living instanceof Player p) {
            // with the world's keepInventory rule the player keeps everything and drops nothing
            boolean keep = "true".equals(p.getWorld().getGameRuleValue("keepInventory"));
            List<ItemStack> drops = new ArrayList<>();
            for (ItemStack item : keep ? new ItemStack[0] : p.getInventory().getContents()) {
                if (item != null && item.getType() != Material.AIR) {
                    drops.add(item);
                }
            }
            for (ItemStack item : keep ? new ItemStack[0] : p.getInventory().getArmorContents()) {
                if (item != null && item.getType() != Material.AIR) {
                    drops.add(item);
                }
            }
            PlayerDeathEvent event = new PlayerDeathEvent(p, drops, p.getName() + " died");
            call(event);
            if (event.getDeathMessage() != null) {
                Host.print("[broadcast] " + event.getDeathMessage());
            }
            if (!keep) {
                p.getInventory().clear();
                p.getInventory().setArmorContents(new ItemStack[4]);
            }
            for (ItemStack item : event.getDrops()) {
                p.getWorld().dropItemNaturally(p.getLocation(), item);
            }
            // Health comes back at once and no PlayerRespawnEvent is fired, so respawn listeners
            // never run; on the server the player waits on the death screen and respawning fires
            // that event.
            p.setHealth(p.getMaxHealth());
            // A respawn puts the player at the spawn without a teleport or move event.
            p.moveTo(p.getWorld().getSpawnLocation());
            return;
        }
        MythicMobs.fireDeath(living, living.getKiller());
        // The drop list starts empty, so only items that listeners add fall to the ground; on the
        // server it starts with the mob's normal loot.
        EntityDeathEvent event = new EntityDeathEvent(living, new ArrayList<>());
        call(event);
        for (ItemStack item : event.getDrops()) {
            living.getWorld().dropItemNaturally(living.getLocation(), item);
        }
        living.remove();
    }

    private void spawnMob(String[] a) {
        World w = a.length > 5 ? server.getWorld(a[5]) : server.getWorld("world");
        Location at = new Location(w, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
        // a type in capitals is a plain entity, as the server's /summon makes it; any other name is a MythicMobs mob
        Entity e = a[1].equals(a[1].toUpperCase()) ? w.spawnEntity(at, org.bukkit.entity.EntityType.valueOf(a[1])) : MythicMobs.spawn(a[1], at);
        Host.print("[console] spawned " + a[1] + " as entity " + e.getEntityId());
    }

    private void move(Player p, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
        call(event);
        if (!event.isCancelled()) {
            p.moveTo(event.getTo());
        }
    }

    private void breakBlock(Player p, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        call(event);
        if (!event.isCancelled()) {
            // The broken block drops nothing here, unlike the server, where a block broken in
            // survival drops its item.
            block.setType(Material.AIR);
        }
    }

    /**
     * The block is placed without an item in hand and nothing is taken from the inventory; on the
     * server it comes from the held stack, which loses one in survival.
     */
    private void place(Player p, Block block, Material type) {
        Material before = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, p);
        call(event);
        if (event.isCancelled()) {
            block.setType(before);
        }
    }

    /** discord CHANNEL AUTHOR: text */
    private void discord(String line) {
        String[] a = line.split(" +", 3);
        String author = a[2].substring(0, a[2].indexOf(':'));
        String text = a[2].substring(a[2].indexOf(':') + 1).strip();
        if (Bot.running == null) {
            Host.print("[console] no Discord bot is running");
            return;
        }
        Bot.running.receiveMessage(a[1].replace("#", ""), author, text);
    }

    private void tab(Player p, String text) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.TAB_COMPLETE);
        packet.getStrings().write(0, text);
        ProtocolLibrary.getProtocolManager().receiveClientPacket(p, packet);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.getScheduler().tick(1);
            for (World w : server.getWorlds()) {
                // the world's clock moves one a tick
                w.setFullTime(w.getFullTime() + 1);
                for (Entity e : new ArrayList<>(w.getEntities())) {
                    if (e instanceof LivingEntity living) {
                        living.tick(1);
                    }
                }
            }
        }
    }

    /** As on the server, plugins are disabled before the players leave, so no plugin sees those quits. */
    private void stop() {
        server.shutdown();
        for (Player p : new ArrayList<>(server.getOnlinePlayers())) {
            quit(p);
        }
        stopped = true;
    }
}
