// Stand-in for the 1.8 server API: the server console as a command sender; its messages print as [CONSOLE] text.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import standin.Host;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Host.print("[CONSOLE] " + message);
    }

    public void sendMessage(String[] messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    public boolean isOp() {
        return true;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }
}
