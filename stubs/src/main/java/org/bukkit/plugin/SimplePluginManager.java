// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Keeps the plug-ins' event handlers and dispatches events to them.
 *
 * A handler is a method of a registered Listener marked @EventHandler that takes one Event. An event
 * reaches the handlers whose parameter type it is an instance of and, where that type's class has
 * a static getHandlerList(), whose list is the one the event returns from getHandlers() (so an
 * event subclass with its own list does not reach the handlers of its parent, as on a real server).
 * Handlers run in EventPriority order, LOWEST first, in registration order within a priority.
 */
public class SimplePluginManager implements PluginManager {

    private final Server mServer;
    private final Map<EventPriority, List<RegisteredHandler>> mHandlers = new EnumMap<>(EventPriority.class);

    public SimplePluginManager(Server server) {
        mServer = server;
        for (EventPriority priority : EventPriority.values()) {
            mHandlers.put(priority, new CopyOnWriteArrayList<>());
        }
    }

    /**
     * Disables an enabled plug-in: its onDisable runs, then its scheduled tasks are cancelled and
     * its event handlers dropped.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin javaPlugin) {
            try {
                javaPlugin.setEnabled(false);
            } catch (Throwable ex) {
                System.err.println("Error occurred while disabling " + plugin.getName());
                ex.printStackTrace();
            }
        }
        mServer.getScheduler().cancelTasks(plugin);
        for (List<RegisteredHandler> handlers : mHandlers.values()) {
            handlers.removeIf(handler -> handler.mPlugin == plugin);
        }
    }

    /**
     * Bukkit throws IllegalPluginAccessException when the plug-in is not enabled. This stub
     * registers the handlers anyway.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }

        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                System.err.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                    + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = parameters[0].asSubclass(Event.class);
            method.setAccessible(true);
            // Bukkit rejects an event type with no static getHandlerList by throwing
            // IllegalPluginAccessException. Here a null list is kept, so the handler gets every
            // instance of its type.
            mHandlers.get(annotation.priority()).add(new RegisteredHandler(plugin, listener, method, eventClass,
                findHandlerList(eventClass), annotation.ignoreCancelled()));
        }
    }

    /**
     * Bukkit throws IllegalStateException when an event is fired on the wrong thread for its async
     * flag. This stub has no such check.
     */
    @Override
    public void callEvent(Event event) {
        HandlerList list = event.getHandlers();
        for (EventPriority priority : EventPriority.values()) {
            for (RegisteredHandler handler : mHandlers.get(priority)) {
                if (!handler.mEventClass.isInstance(event) || (handler.mHandlerList != null && handler.mHandlerList != list)) {
                    continue;
                }
                if (handler.mIgnoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                    continue;
                }
                try {
                    handler.mMethod.invoke(handler.mListener, event);
                } catch (InvocationTargetException ex) {
                    System.err.println("Could not pass event " + event.getEventName() + " to " + handler.mPlugin.getName());
                    ex.getCause().printStackTrace();
                } catch (Throwable ex) {
                    System.err.println("Could not pass event " + event.getEventName() + " to " + handler.mPlugin.getName());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The list from the static getHandlerList() of the event class or the nearest parent that
     * declares one; null when none does.
     */
    private static HandlerList findHandlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    Object result = method.invoke(null);
                    if (result instanceof HandlerList handlerList) {
                        return handlerList;
                    }
                }
            } catch (NoSuchMethodException ex) {
                // Look in the parent class.
            } catch (ReflectiveOperationException | RuntimeException ex) {
                return null;
            }
        }
        return null;
    }

    private static final class RegisteredHandler {
        private final Plugin mPlugin;
        private final Listener mListener;
        private final Method mMethod;
        private final Class<? extends Event> mEventClass;
        private final HandlerList mHandlerList;
        private final boolean mIgnoreCancelled;

        private RegisteredHandler(Plugin plugin, Listener listener, Method method, Class<? extends Event> eventClass,
                                  HandlerList handlerList, boolean ignoreCancelled) {
            mPlugin = plugin;
            mListener = listener;
            mMethod = method;
            mEventClass = eventClass;
            mHandlerList = handlerList;
            mIgnoreCancelled = ignoreCancelled;
        }
    }
}
