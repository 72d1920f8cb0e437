// Stand-in for the 1.8 server API: a player chats; if not cancelled the console sends
// String.format(getFormat(), name, getMessage()) to each of getRecipients().
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Player> recipients;
    private String message;
    private String format = "<%1$s> %2$s";
    private boolean cancel;

    public AsyncPlayerChatEvent(Player who, String message, Set<Player> players) {
        super(who);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
