/*
 * Process-wide event bus. It keeps listeners for each event type in priority order, and dispatch
 * calls them synchronously on the caller's thread until one stops the event.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULEventDispatcher {
    private static ULEventDispatcher instance;

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    // listeners of each type, highest priority first, in the order they were added
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        int i = 0;
        // The scan moves past every entry with a priority greater than or equal to the new one, so
        // equal priorities run in the order added. With 0 and -2 already present, a new 0 lands at
        // index 1, after the old 0 and before -2.
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    public void dispatchEventWith(String type, Object data) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            return;
        }
        ULEvent event = new ULEvent(type, data);
        // Iterating over a copy lets a callback add or clear listeners without a
        // ConcurrentModificationException; such changes take effect from the next dispatch.
        for (Listener listener : new ArrayList<>(list)) {
            listener.callBack.callEvent(event);
            if (event.stopped) {
                break;
            }
        }
    }
}
