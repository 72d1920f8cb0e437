// Stand-in for the 1.8 server API: a logger whose records print on the stand-in console as [LEVEL] [prefix] message.
package org.bukkit.plugin;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import standin.Host;

public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin plugin) {
        this(plugin.getName());
    }

    // stand-in
    /** A logger printing "[LEVEL] [prefix] message", or "[LEVEL] message" when prefix is null. */
    public PluginLogger(String prefix) {
        super(prefix == null ? "Server" : prefix, null);
        this.prefix = prefix == null ? "" : "[" + prefix + "] ";
        setLevel(Level.ALL);
        setUseParentHandlers(false);
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        String msg = record.getMessage();
        if (record.getParameters() != null && record.getParameters().length > 0 && msg != null) {
            msg = MessageFormat.format(msg, record.getParameters());
        }
        Host.print("[" + record.getLevel().getName() + "] " + prefix + msg);
        if (record.getThrown() != null) {
            record.getThrown().printStackTrace();
        }
    }
}
