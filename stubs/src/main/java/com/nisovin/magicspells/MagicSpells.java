// Stand-in for the MagicSpells plugin: spells from plugins/MagicSpells/spells.yml, spellbooks, mana and variables kept in memory.
package com.nisovin.magicspells;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.nisovin.magicspells.events.SpellLearnEvent;
import com.nisovin.magicspells.mana.ManaHandler;
import com.nisovin.magicspells.spells.PassiveSpell;
import com.nisovin.magicspells.spells.TargetedEntitySpell;
import com.nisovin.magicspells.spells.TargetedMultiSpell;
import com.nisovin.magicspells.spells.instant.MarkSpell;
import com.nisovin.magicspells.spells.instant.ParticleProjectileSpell;
import com.nisovin.magicspells.spells.instant.PrayerSpell;
import com.nisovin.magicspells.spells.targeted.AreaEffectSpell;
import com.nisovin.magicspells.spells.targeted.HealSpell;
import com.nisovin.magicspells.spells.targeted.PainSpell;
import com.nisovin.magicspells.util.MessageBlocker;
import com.nisovin.magicspells.variables.VariableManager;

public class MagicSpells extends JavaPlugin {
    private static MagicSpells plugin;
    private static final Map<String, Spell> spells = new LinkedHashMap<>();
    private static final Map<UUID, Spellbook> spellbooks = new HashMap<>();
    private static final ManaHandler manaHandler = new ManaHandler();
    private static VariableManager variableManager = new VariableManager();

    public MagicSpells() {
        plugin = this;
    }

    @Override
    public void onEnable() {
        spells.clear();
        spellbooks.clear();
        variableManager = new VariableManager();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        manaHandler.load(config.getConfigurationSection("mana"));
        getServer().getPluginManager().registerEvents(manaHandler, this);
        getServer().getPluginManager().registerEvents(new Tomes(), this);
        // Spells are read only from spells.yml here; real MagicSpells also loads spells from its
        // config.yml and from spells-*.yml files.
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "spells.yml"));
        for (String name : file.getKeys(false)) {
            ConfigurationSection section = file.getConfigurationSection(name);
            if (section != null) {
                spells.put(name, create(name, section));
            }
        }
    }

    private static Spell create(String name, ConfigurationSection c) {
        // spell-class is a short keyword here, with plain Spell as the fallback for anything
        // unknown; real MagicSpells takes a class path such as .targeted.PainSpell.
        switch (c.getString("spell-class", "plain").toLowerCase()) {
            case "pain": return new PainSpell(name, c);
            case "heal": return new HealSpell(name, c);
            case "mark": return new MarkSpell(name, c);
            case "projectile": return new ParticleProjectileSpell(name, c);
            case "passive": return new PassiveSpell(name, c);
            case "areaeffect": return new AreaEffectSpell(name, c);
            case "prayer": return new PrayerSpell(name, c);
            case "targetedmulti": return new TargetedMultiSpell(name, c);
            case "targeted": return new TargetedEntitySpell(name, c);
            default: return new Spell(name, c);
        }
    }

    public static Spellbook getSpellbook(Player player) {
        return spellbooks.computeIfAbsent(player.getUniqueId(), id -> new Spellbook(player));
    }

    public static Spell getSpellByInternalName(String name) {
        return spells.get(name);
    }

    public static Spell getSpellByInGameName(String name) {
        for (Spell spell : spells.values()) {
            if (spell.getName().equalsIgnoreCase(name)) {
                return spell;
            }
        }
        return null;
    }

    /** Teaches the spell named by its in-game (or else internal) name; false if unknown, known already or the learn event is cancelled. */
    public static boolean teachSpell(Player player, String spellName) {
        Spell spell = getSpellByInGameName(spellName);
        if (spell == null) {
            spell = getSpellByInternalName(spellName);
        }
        return spell != null && learn(player, spell, SpellLearnEvent.LearnSource.OTHER);
    }

    public static ManaHandler getManaHandler() {
        return manaHandler;
    }

    public static VariableManager getVariableManager() {
        return variableManager;
    }

    /** A message from this plugin to a player; dropped while a MessageBlocker holds the player. */
    public static void sendMessage(Player player, String message) {
        if (message != null && !message.isEmpty() && !MessageBlocker.isBlocked(player)) {
            player.sendMessage(message);
        }
    }

    /** cast teach PLAYER SPELL | cast forcecast PLAYER SPELL | cast modifyvariable VAR PLAYER (+N|-N|N) | cast PLAYER SPELL */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Each console command is echoed through the host first, which real MagicSpells does not
        // do.
        standin.Host.print("[console] " + label + " " + String.join(" ", args));
        if (args.length < 2) {
            return false;
        }
        String sub = args[0].toLowerCase();
        if (sub.equals("modifyvariable") && args.length >= 4) {
            Player player = Bukkit.getPlayerExact(args[2]);
            if (player == null) {
                return false;
            }
            String v = args[3];
            if (v.startsWith("+") || v.startsWith("-")) {
                variableManager.modify(args[1], player, Double.parseDouble(v.startsWith("+") ? v.substring(1) : v));
            } else {
                variableManager.set(args[1], player, Double.parseDouble(v.startsWith("=") ? v.substring(1) : v));
            }
            return true;
        }
        boolean sub3 = sub.equals("teach") || sub.equals("forcecast");
        int at = sub3 ? 1 : 0;
        if (args.length < at + 2) {
            return false;
        }
        Player player = Bukkit.getPlayerExact(args[at]);
        String spellName = String.join(" ", Arrays.copyOfRange(args, at + 1, args.length)).replace("'", "").replace("\"", "").trim();
        Spell spell = getSpellByInGameName(spellName);
        if (spell == null) {
            spell = getSpellByInternalName(spellName);
        }
        if (player == null || spell == null) {
            sender.sendMessage("No such " + (player == null ? "player" : "spell") + ".");
            return true;
        }
        if (sub.equals("teach")) {
            learn(player, spell, SpellLearnEvent.LearnSource.TEACH);
        } else {
            spell.cast(player, sub.equals("forcecast"));
        }
        return true;
    }

    // stand-in
    /** Fires SpellLearnEvent and, unless cancelled, adds the spell to the player's spellbook (saved) and tells the player. */
    public static boolean learn(Player player, Spell spell, SpellLearnEvent.LearnSource source) {
        Spellbook book = getSpellbook(player);
        if (book.hasSpell(spell)) {
            return false;
        }
        SpellLearnEvent event = new SpellLearnEvent(spell, player, source);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        book.addSpell(spell);
        book.save();
        sendMessage(player, "You have learned " + spell.getName() + ".");
        return true;
    }

    /** Casts the spell (internal, else in-game name) as the player, as if from a bound item. */
    public static Spell.SpellCastState castSpell(Player player, String spellName) {
        Spell spell = getSpellByInternalName(spellName);
        if (spell == null) {
            spell = getSpellByInGameName(spellName);
        }
        if (spell == null) {
            throw new IllegalArgumentException("no spell " + spellName);
        }
        return spell.cast(player);
    }

    /** Tomes: a written book whose last lore line holds a spell's internal name; reading it (a right click) teaches that spell and uses the book up. */
    public static class Tomes implements org.bukkit.event.Listener {
        @org.bukkit.event.EventHandler
        public void onInteract(org.bukkit.event.player.PlayerInteractEvent event) {
            org.bukkit.inventory.ItemStack item = event.getItem();
            if (item == null || item.getType() != org.bukkit.Material.WRITTEN_BOOK || !item.hasItemMeta() || !item.getItemMeta().hasLore()
                    || (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_AIR && event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK)) {
                return;
            }
            java.util.List<String> lore = item.getItemMeta().getLore();
            Spell spell = getSpellByInternalName(org.bukkit.ChatColor.stripColor(lore.get(lore.size() - 1)));
            Player player = event.getPlayer();
            if (spell != null && learn(player, spell, SpellLearnEvent.LearnSource.TOME)) {
                item.setAmount(item.getAmount() - 1);
                player.setItemInHand(item.getAmount() > 0 ? item : null);
            }
        }
    }

    static Collection<Spell> spells() {
        return spells.values();
    }

    static File getFolder() {
        return plugin != null ? plugin.getDataFolder() : new File("plugins/MagicSpells");
    }
}
