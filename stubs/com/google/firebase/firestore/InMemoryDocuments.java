// Stand-in part of Cloud Firestore (no real counterpart by this name): the process-wide in-memory store of
// documents (path -> fields) that every FirebaseFirestore client of this process reads and writes. As a server
// starts with its stored data, the store starts with the documents of the JSON file that the system property
// firestore.data names ({"collection/id": {fields}, ...}), read when the store is next used after it is named.
package com.google.firebase.firestore;

import com.google.firebase.internal.BeanMapper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InMemoryDocuments {
    static final Object LOCK = new Object();
    private static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private static String dataFile;

    private InMemoryDocuments() {
    }

    /** A copy of the document's fields, null when there is no such document. */
    static Map<String, Object> get(String path) {
        synchronized (LOCK) {
            startWithData();
            Map<String, Object> data = documents.get(path);
            return data == null ? null : copy(data);
        }
    }

    @SuppressWarnings("unchecked")
    static void set(String path, Object value) {
        Object plain = BeanMapper.toPlain(value, Exclude.class);
        if (!(plain instanceof Map)) throw new IllegalArgumentException("Invalid document data: " + value);
        synchronized (LOCK) {
            startWithData();
            documents.put(path, copy((Map<String, Object>) plain));
        }
    }

    static void delete(String path) {
        synchronized (LOCK) {
            startWithData();
            documents.remove(path);
        }
    }

    /** The documents directly in the collection, ordered by id, as (id, fields) copies. */
    static List<DocumentSnapshot> inCollection(String collectionPath) {
        String prefix = collectionPath + "/";
        List<DocumentSnapshot> out = new ArrayList<>();
        synchronized (LOCK) {
            startWithData();
            for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
                if (!e.getKey().startsWith(prefix)) break;
                if (e.getKey().indexOf('/', prefix.length()) < 0) {
                    out.add(new DocumentSnapshot(e.getKey(), copy(e.getValue())));
                }
            }
        }
        return out;
    }

    /** Puts in the documents of the data file that firestore.data names, once per file named. */
    @SuppressWarnings("unchecked")
    private static void startWithData() {
        String file = System.getProperty("firestore.data");
        if (file == null || file.equals(dataFile)) return;
        dataFile = file;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> paths = data.keys(); paths.hasNext(); ) {
                String path = paths.next();
                documents.put(path, (Map<String, Object>) BeanMapper.toPlain(fromJson(data.get(path)), Exclude.class));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("firestore.data " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<>();
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, fromJson(o.get(key)));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) out.add(fromJson(((JSONArray) value).get(i)));
            return out;
        }
        return value == JSONObject.NULL ? null : value;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return (T) out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object v : (List<Object>) value) out.add(copy(v));
            return (T) out;
        }
        return value;
    }

    /** Firestore's order of values: null, booleans, numbers, strings, then anything else by its text. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a == null) return 0;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if ((x instanceof Long || x instanceof Integer) && (y instanceof Long || y instanceof Integer)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return 1;
        if (o instanceof Number) return 2;
        if (o instanceof String) return 3;
        return 4;
    }
}
