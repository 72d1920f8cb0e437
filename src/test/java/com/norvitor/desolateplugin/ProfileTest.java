/*
 * Tests class profiles by scripting joins and menu clicks, then checking chat, menu contents, the
 * player's inventory and location, LuckPerms groups and the YAML files the plugin writes. The
 * helpers read a user's primary group or all inherited groups from LuckPerms, load a player's file
 * by filling the UUID placeholder in a path with the offline-mode UUID derived from the name, and
 * build a warrior profile for a returning player. The class menu opens only on a second join, so
 * tests quit and rejoin before clicking. Most tests then save, switch or advance profiles and
 * check what comes back.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Console;

/** Class profiles, the class menu, the crafting-grid menu, /profile and /classtoken. */
class ProfileTest extends ConsoleTest {
    /**
     * Reads the primary group of an online player, whose LuckPerms user is expected to be loaded
     * already.
     */
    private String group(String name) {
        return LuckPermsProvider.get().getUserManager().getUser(player(name).getUniqueId()).getPrimaryGroup();
    }

    private Set<String> groups(String name) {
        // Collects the name of every group the user inherits, so a donor rank and a class group
        // show up together.
        return LuckPermsProvider.get().getUserManager().getUser(player(name).getUniqueId()).getNodes(NodeType.INHERITANCE)
                .stream().map(InheritanceNode::getGroupName).collect(Collectors.toSet());
    }

    private YamlConfiguration data(String name, String file) {
        // Builds the name-based UUID that offline-mode servers use, from the UTF-8 bytes of
        // "OfflinePlayer:" plus the name. It replaces the literal UUID in the path, so
        // "data/UUID.yml" becomes the data file named by that UUID.
        String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        File f = dir.resolve("plugins/DesolatePlugin/" + file.replace("UUID", id)).toFile();
        // Fails with the path when the plugin never wrote the file, instead of silently loading an
        // empty configuration.
        assertTrue(f.exists(), () -> f + " missing");
        return YamlConfiguration.loadConfiguration(f);
    }

    /** A returning player with a warrior profile created from the class menu. */
    private void warrior(String name) {
        // The first join brings no menu; the rejoin opens the class menu, slot 1 starts a new
        // profile and slot 0 of the base-class menu picks Warrior.
        run("join " + name, "quit " + name, "join " + name, "tick 2", "click " + name + " 1", "click " + name + " 0", "tick 10");
    }

    @Test
    void returningJoinShowsClassMenuUntilAProfileIsCreated() {
        // A first-time join never shows the class menu, even after 40 ticks.
        assertNotSaw(run("join Alice", "tick 40"), "Choose your Class");
        assertSaw(run("quit Alice", "join Alice", "tick 2"), "opened \"     Choose your Class\"");
        // Slot 1 on both menus picks Mage, which sets the LuckPerms primary group, and once a
        // profile is loaded the menu stops coming back.
        assertSaw(run("click Alice 1", "click Alice 1", "tick 10"), "[Alice] Profile class: Mage");
        assertEquals("mage", group("Alice"));
        assertNotSaw(run("tick 40"), "Choose your Class");
    }

    @Test
    void theClassMenuComesBackUntilAProfileIsLoaded() {
        run("join Alice", "quit Alice", "join Alice", "tick 2");
        // closed or walked off, the menu and the profile room come back
        assertSaw(run("close Alice", "tp Alice 0 64 0", "tick 30"), "opened \"     Choose your Class\"");
        assertEquals(-807, player("Alice").getLocation().getBlockX());
    }

    @Test
    void aNewProfileOffersTheBaseClassesAndStartsWithTheirKit() {
        run("join Alice", "quit Alice", "join Alice", "tick 2");
        List<String> out = run("click Alice 1");
        assertSaw(out, "opened \"Choose a Base Class\"");
        // Only base classes are offered here, so an advanced class such as Knight is absent.
        assertSaw(out, "slot 1: 1 x STICK \"Mage\"");
        assertNotSaw(out, "Knight");

        // the group change done, an archer gets the quiver
        out = run("perm Alice ils.use.Archer", "click Alice 1", "tick 10");
        assertSaw(out, "[Alice] You have learned fireball.");
        assertEquals("§fArcher's Quiver", player("Alice").getInventory().getItem(17).getItemMeta().getDisplayName());
        // The new profile starts at the class spawn in questworld at block x -754, with the
        // Training Staff in slot 0.
        Location at = player("Alice").getLocation();
        assertEquals("questworld", at.getWorld().getName());
        assertEquals(-754, at.getBlockX());
        ItemStack staff = player("Alice").getInventory().getItem(0);
        assertEquals(Material.STICK, staff.getType());
        assertEquals("§fTraining Staff", staff.getItemMeta().getDisplayName());
    }

    @Test
    void switchingSavesTheProfileAndLoadingRestoresIt() {
        warrior("Alice");
        // a donor rank survives class changes; the class groups replace each other
        LuckPermsProvider.get().getUserManager().modifyUser(player("Alice").getUniqueId(),
                u -> u.data().add(InheritanceNode.builder("noble").build())).join();
        // Binds slash, moves an iron helmet to the helmet slot and stone to slot 20 by inventory
        // clicks, then sets 1600 experience and a location, so each of these can be checked after
        // switching back.
        List<String> out = run("Alice: /bind slash", "give Alice IRON_HELMET", "click Alice 37", "click Alice 5",
                "give Alice STONE", "click Alice 37", "click Alice 20",
                "Alice: /xp 1600 Alice", "tp Alice 10 70 10 questworld",
                // the crafting grid's sign: switch profile
                "click Alice 0", "tick 2");
        assertSaw(out, "opened \"     Choose your Class\"");
        assertSaw(out, "slot 1: 1 x IRON_SWORD \"Warrior (Lvl. 31)\"");
        // Opening the menu to switch leaves the hotbar slot that held the sword empty.
        assertNull(player("Alice").getInventory().getItem(0));

        // Slot 2 creates a second profile as Mage, which starts at level 0 with no helmet and only
        // the mage class group beside noble.
        out = run("click Alice 2", "click Alice 1", "tick 10");
        assertSaw(out, "[Alice] Profile class: Mage");
        assertEquals(0, player("Alice").getLevel());
        assertNull(player("Alice").getInventory().getHelmet());
        assertEquals(Set.of("noble", "mage"), groups("Alice"));

        // back to the warrior in this session, then from the files after quitting
        assertWarriorRestored(run("click Alice 0", "tick 2", "click Alice 1", "tick 10"));
        // Loading profile 1 again before quitting leaves both profiles in the files, with the
        // warrior's location and bindings stored under profile 0.
        out = run("click Alice 0", "tick 2", "click Alice 2", "tick 10", "quit Alice");
        assertSaw(out, "[Alice] Loaded profile 1!");
        YamlConfiguration d = data("Alice", "data/UUID.yml");
        assertEquals("warrior", d.getString("profiles.0.class"));
        assertEquals("mage", d.getString("profiles.1.class"));
        assertEquals("10,70,10,questworld", d.getString("profiles.0.location"));
        // Spell bindings are saved per profile as a list of item material names under
        // spells.<spell>.
        assertEquals(List.of("WOOD_SWORD"), data("Alice", "profile-data/UUID/profile-0.yml").getStringList("spells.slash"));
        assertTrue(data("Alice", "profile-data/UUID/profile-1.yml").contains("spells.fireball"));
        // After rejoining, the warrior can only come back from the files.
        assertWarriorRestored(run("join Alice", "tick 2", "click Alice 1", "tick 10"));
    }

    /**
     * Both restore paths go through these same checks: menu contents, learned spells, equipment,
     * inventory slots, level and progress, location and groups.
     */
    private void assertWarriorRestored(List<String> out) {
        assertSaw(out, "slot 2: 1 x STICK \"Mage (Lvl. 0)\"");
        assertSaw(out, "[Alice] Learned spell: slash");
        assertNotSaw(out, "fireball");
        assertSaw(out, "[Alice] Loaded profile 0!");
        assertEquals(Material.IRON_HELMET, player("Alice").getInventory().getHelmet().getType());
        assertEquals(Material.WOOD_SWORD, player("Alice").getInventory().getItem(0).getType());
        assertEquals(Material.STONE, player("Alice").getInventory().getItem(20).getType());
        assertEquals(31, player("Alice").getLevel());
        // 1600 experience is level 31 and 93 of its 121
        assertEquals(93f / 121, player("Alice").getExp(), 1e-6);
        assertEquals(10, player("Alice").getLocation().getBlockX());
        assertEquals(Set.of("noble", "warrior"), groups("Alice"));
        // the binding came back with the spell
        assertSaw(run("Alice: /unbind", "Alice: /bind slash"), "[Alice] Unbound 1 skill(s) from your held item.");
    }

    @Test
    void theTotalLevelUnlocksProfileSlots() {
        run("join Alice", "quit Alice", "join Alice", "tick 2");
        // Slot 5 is locked while the total level is 0, so clicking it loads nothing, and its lore
        // shows progress toward 150.
        List<String> out = run("click Alice 5");
        assertNotSaw(out, "Loaded profile");
        assertEquals("§cTotal Level: §70/150", player("Alice").getOpenInventory().getTopInventory().getItem(5).getItemMeta().getLore().get(2));
        run("click Alice 1", "click Alice 0", "tick 10");
        // a total level of 150 opens a fifth profile slot; the next one needs 300
        out = run("Alice: /xp 79095 Alice", "click Alice 0", "tick 2");
        assertSaw(out, "slot 5: 1 x STAINED_GLASS_PANE \"Create New Profile\"");
        assertSaw(out, "slot 6: 1 x STAINED_GLASS_PANE \"LOCKED\"");
        assertEquals("§cTotal Level: §7150/300", player("Alice").getOpenInventory().getTopInventory().getItem(6).getItemMeta().getLore().get(2));
    }

    @Test
    void profileCommands() {
        warrior("Alice");
        run("join Bob");
        // Bob has no permission for /profile and gets the short refusal.
        assertSaw(run("Bob: /profile save"), "[Bob] No.");

        // Loading 1 fails because only profile 0 exists, "one" is not a number, and loading 0
        // works.
        List<String> out = run("op Alice", "Alice: /profile save", "Alice: /profile load 1", "Alice: /profile load one", "Alice: /profile load 0");
        assertSaw(out, "[Alice] Successfully saved profile!");
        assertSaw(out, "[Alice] Loading profile 1...");
        assertSaw(out, "[Alice] Error! Could not load profile.");
        assertSaw(out, "[Alice] Error! Invalid profile number.");
        assertSaw(out, "[Alice] Successfully loaded profile.");

        // An unknown player name is reported to the console instead of failing.
        out = run("console: profile advance Nobody knight");
        assertSaw(out, "Unknown player for profile advance: Nobody");
        // Advancing changes the class, the LuckPerms group and the stored profile class together,
        // and teaches the new class's skill.
        out = run("console: profile advance Alice knight", "tick 10");
        assertSaw(out, "[Alice] You have learned shieldbash.");
        assertSaw(out, "Successfully advanced Alice!");
        assertEquals("knight", group("Alice"));
        assertEquals("knight", data("Alice", "data/UUID.yml").getString("profiles.0.class"));
        // a knight inherits the warrior's slash: its new binding is saved with the profile
        run("Alice: /bind slash", "Alice: /profile save");
        assertEquals(List.of("WOOD_SWORD"), data("Alice", "profile-data/UUID/profile-0.yml").getStringList("spells.slash"));

        out = run("Alice: /profile menu", "tick 2");
        assertSaw(out, "opened \"     Choose your Class\"");
        // The menu now lists the profile under its advanced class, Knight, at level 0.
        assertSaw(out, "slot 1: 1 x DIAMOND_SWORD \"Knight (Lvl. 0)\"");
    }

    @Test
    void aProfileKeepsOnlyItsClassSpells() {
        warrior("Alice");
        // Both skills are taught from the console before the save, so the saved file shows that
        // spells are filtered by class, not by what the player knows.
        run("op Alice", "console: cast teach Alice slash II", "console: cast teach Alice fireball", "Alice: /profile save");
        YamlConfiguration spells = data("Alice", "profile-data/UUID/profile-0.yml");
        // "slash II" is a rank of the warrior's slash; the mage's fireball is not the warrior's
        assertTrue(spells.contains("spells.slash II"));
        assertTrue(spells.contains("spells.slash"));
        assertFalse(spells.contains("spells.fireball"));
    }

    @Test
    void aClassWithoutALuckPermsGroupLeavesTheGroupsAlone() throws IOException {
        // the server's LuckPerms holds no knight group
        run("stop");
        Files.writeString(dir.resolve("plugins/LuckPerms/yaml-storage/groups.yml"), "default: {}\nwarrior: {}\n");
        console = new Console(dir.toFile());
        plugin = (DesolateMain) Bukkit.getServer().loadPlugin(getClass().getClassLoader());
        run("tick 5");
        warrior("Alice");
        List<String> out = run("console: profile advance Alice knight", "tick 10", "groups Alice");
        assertSaw(out, "Unknown LuckPerms group: knight");
        // Alice keeps the warrior group, because the advance does not touch groups when the target
        // group is missing.
        assertSaw(out, "[console] groups of Alice: warrior");
    }

    @Test
    void classToken() {
        warrior("Alice");
        // The console form runs without the permission that the player form below is refused for.
        List<String> out = run("console: classtoken Alice mage", "tick 10");
        assertSaw(out, "[Alice] Your class is now Mage!");
        assertSaw(out, "Advanced Alice to mage.");
        assertEquals("mage", group("Alice"));
    }

    @Test
    void classTokenRefusals() {
        warrior("Alice");
        // A player without permission is refused, and her group stays warrior.
        assertSaw(run("Alice: /classtoken Alice mage", "tick 10"), "[Alice] You do not have permission to do this.");
        assertEquals("warrior", group("Alice"));
        assertSaw(run("console: classtoken Alice wizard"), "Unknown class.");
        // Bob rejoins but never picks a class, so he has no profile loaded.
        run("join Bob", "quit Bob", "join Bob");
        assertSaw(run("console: classtoken Bob mage"), "Bob has no profile loaded.");
    }

    @Test
    void craftingGridMenu() {
        // On join the plugin fills the player's crafting grid with five menu items, one SET_SLOT
        // packet each for slots 0 to 4.
        List<String> out = run("join Alice", "tick 1");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 0] items=[SIGN x1]");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 1] items=[NETHER_STAR x1]");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 2] items=[BOOK_AND_QUILL x1]");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 3] items=[COMPASS x1]");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 4] items=[WOOD_SWORD x1]");
        // no profile loaded yet: the sign does nothing
        assertNotSaw(run("click Alice 0", "tick 2"), "Choose your Class");
        run("quit Alice");

        warrior("Alice");
        // The star opens the game menu and the compass runs guide as the console. Stone is picked
        // onto the cursor, then the sword opens the class skills.
        out = run("click Alice 1", "click Alice 3", "give Alice STONE", "click Alice 37", "click Alice 4");
        assertSaw(out, "[Alice] The game menu opens.");
        assertSaw(out, "[console] guide");
        assertSaw(out, "[Alice] Your class skills open.");
        // the click is cancelled: the stone stays on the cursor, out of the grid
        assertEquals(Material.STONE, player("Alice").getOpenInventory().getCursor().getType());
        assertEquals(Material.AIR, player("Alice").getOpenInventory().getItem(4).getType());

        // The book and quill opens the quest journal once the inventory is closed.
        assertSaw(run("close Alice", "click Alice 2"), "opened \"Quests Journal\"");
        // with another window open its low slots are not the grid
        assertNotSaw(run("click Alice 1"), "The game menu opens.");
        // With a profile loaded, the sign now opens the class menu.
        assertSaw(run("close Alice", "click Alice 0", "tick 2"), "opened \"     Choose your Class\"");
    }

    @Test
    void gameMenuStar() {
        // Only the nether star named Game Menu opens the menu; the star named Honor in slot 1 does
        // not.
        run("join Alice", "give Alice NETHER_STAR Game Menu", "give Alice NETHER_STAR Honor");
        assertSaw(run("interact Alice right"), "[Alice] The game menu opens.");
        assertNotSaw(run("hold Alice 1", "interact Alice right"), "The game menu opens.");
    }
}
