// Stand-in for the 1.8 server API: the server console as a command sender; its messages print as [CONSOLE] text.
package org.bukkit.command;

import standin.Host;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Host.print("[CONSOLE] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
