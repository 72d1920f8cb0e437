// Stand-in for the 1.8 server API: the loaded plugins and the event bus (handlers found by @EventHandler).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import standin.Host;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private static final class Handler {
        final Listener listener;
        final Method method;
        final Class<?> eventClass;
        final EventPriority priority;
        final boolean ignoreCancelled;
        final Plugin plugin;

        Handler(Listener listener, Method method, EventHandler ann, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.eventClass = method.getParameterTypes()[0];
            this.priority = ann.priority();
            this.ignoreCancelled = ann.ignoreCancelled();
            this.plugin = plugin;
        }
    }

    public Plugin getPlugin(String name) {
        synchronized (plugins) {
            return plugins.get(name);
        }
    }

    /** Registers every method of the listener (and its superclasses) annotated @EventHandler with one event parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to register a listener while disabled");
        }
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler ann = m.getAnnotation(EventHandler.class);
                if (ann == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    continue;
                }
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, ann, plugin));
            }
        }
    }

    /**
     * Runs every handler whose parameter type accepts the event, LOWEST first and MONITOR last
     * (registration order within a priority). Handlers of disabled plugins are skipped, and so are
     * ignoreCancelled handlers once the event is cancelled. A handler's exception is reported (Host.error) and
     * the other handlers still run.
     */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.eventClass.isAssignableFrom(event.getClass())) {
                matching.add(h);
            }
        }
        matching.sort(Comparator.comparingInt(h -> h.priority.ordinal()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) {
                continue;
            }
            if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                Host.error("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // stand-in
    /** Adds a plugin so getPlugin finds it; the server calls this when it loads or registers a plugin. */
    public void addPlugin(Plugin plugin) {
        synchronized (plugins) {
            plugins.put(plugin.getName(), plugin);
        }
    }

    /** Drops every handler the plugin registered (the server calls this when it disables a plugin). */
    public void unregisterEvents(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }
}
