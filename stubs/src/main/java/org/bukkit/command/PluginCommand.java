// Stand-in for the 1.8 server API: a command owned by a plugin, run by its executor.
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import standin.Host;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    /**
     * Checks the permission, runs the executor (the owning plugin when none is set) and, when it
     * returns false, sends the usage text with &lt;command&gt; replaced by the label.
     */
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owner.isEnabled()) {
            return false;
        }
        if (getPermission() != null && !getPermission().isEmpty() && !sender.hasPermission(getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        CommandExecutor ex = executor != null ? executor : (CommandExecutor) owner;
        boolean ok;
        try {
            ok = ex.onCommand(sender, this, commandLabel, args);
        } catch (Throwable t) {
            Host.error("Unhandled exception executing command '" + commandLabel + "' in plugin " + owner.getName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while running this command.");
            return false;
        }
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return owner;
    }
}
