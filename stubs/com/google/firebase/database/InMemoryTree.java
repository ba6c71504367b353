// Stand-in part of the Firebase Realtime Database (no real counterpart by this name): the process-wide
// in-memory data tree that every FirebaseDatabase client of this process reads and writes, and its value
// listeners. Callbacks run on the main looper, as the real client's do.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.internal.BeanMapper;
import java.util.*;

final class InMemoryTree {
    static final Object LOCK = new Object();
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };
    private static final Object NOTHING_SENT = new Object();
    private static TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object lastSent = NOTHING_SENT;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private InMemoryTree() {
    }

    static Long asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || !key.chars().allMatch(Character::isDigit)
                || (key.length() > 1 && key.charAt(0) == '0')) return null;
        return Long.parseLong(key);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A copy of the value stored at the path (leaf, or ordered map of children), null when absent. */
    static Object get(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(key);
            }
            return copy(node);
        }
    }

    /** Stores a value that the app hands in (object, map, list, leaf or null) at the path; tells the listeners. */
    static void set(List<String> path, Object value) {
        synchronized (LOCK) {
            Object node = normalize(BeanMapper.toPlain(value, null), System.currentTimeMillis());
            if (path.isEmpty()) {
                root = node instanceof TreeMap ? castTree(node) : new TreeMap<>(KEY_ORDER);
            } else {
                TreeMap<String, Object> parent = root;
                List<TreeMap<String, Object>> parents = new ArrayList<>();
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(parent);
                    Object child = parent.get(key);
                    if (!(child instanceof TreeMap)) {
                        if (node == null) return;
                        child = new TreeMap<>(KEY_ORDER);
                        parent.put(key, child);
                    }
                    parent = castTree(child);
                }
                String last = path.get(path.size() - 1);
                if (node == null) parent.remove(last); else parent.put(last, node);
                for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    parent = parents.get(i);
                }
            }
            notifyListeners(path);
        }
    }

    /** The stored form: ordered maps (lists become maps keyed by index), no nulls, server timestamps resolved. */
    private static Object normalize(Object plain, long now) {
        if (plain instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) plain;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object v = normalize(e.getValue(), now);
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (plain instanceof List) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            List<?> l = (List<?>) plain;
            for (int i = 0; i < l.size(); i++) {
                Object v = normalize(l.get(i), now);
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (plain instanceof Double && ((Double) plain) == Math.rint((Double) plain) && !((Double) plain).isInfinite()) {
            return ((Double) plain).longValue();
        }
        return plain;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castTree(Object o) {
        return (TreeMap<String, Object>) o;
    }

    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : castTree(node).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** The value as the real client hands it out: maps whose keys are 0..n-1 read back as lists. */
    static Object toClientValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        boolean array = true;
        int i = 0;
        for (Object key : m.keySet()) {
            Long index = asIndex((String) key);
            if (index == null || index != i++) {
                array = false;
                break;
            }
        }
        if (array) {
            List<Object> out = new ArrayList<>();
            for (Object v : m.values()) out.add(toClientValue(v));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toClientValue(e.getValue()));
        return out;
    }

    static void addValueListener(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, listener);
            registrations.add(r);
            // the first value is the one there when the event is delivered, as a write made right
            // after registering is what the real client shows first
            post(() -> {
                synchronized (LOCK) {
                    if (r.lastSent == NOTHING_SENT && registrations.contains(r)) send(r);
                }
            });
        }
    }

    static void removeValueListener(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    static void readOnce(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path, get(path));
        post(() -> listener.onDataChange(snapshot));
    }

    private static void notifyListeners(List<String> changed) {
        for (Registration r : new ArrayList<>(registrations)) {
            int n = Math.min(r.path.size(), changed.size());
            if (r.path.subList(0, n).equals(changed.subList(0, n))) send(r);
        }
    }

    private static void send(Registration r) {
        Object now = get(r.path);
        if (Objects.equals(now, r.lastSent)) return;
        r.lastSent = now;
        DataSnapshot snapshot = new DataSnapshot(r.path, now);
        post(() -> {
            boolean active;
            synchronized (LOCK) {
                active = registrations.contains(r);
            }
            if (active) r.listener.onDataChange(snapshot);
        });
    }
}
