// Stand-in for com.google.firebase.firestore.FirebaseFirestore (not the real library): one in-process store
// of documents by path, empty or seeded from the JSON file named by the system property "firestore.seed"
// ({"doc/path": {fields}}). Results come as real Tasks completed on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainLooperTasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Map.Entry<String, Runnable>> watches = new ArrayList<>();

    private FirebaseFirestore() {
        String seed = System.getProperty("firestore.seed");
        if (seed == null) return;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            for (Iterator<String> paths = all.keys(); paths.hasNext(); ) {
                String path = paths.next();
                JSONObject fields = all.getJSONObject(path);
                Map<String, Object> data = new HashMap<>();
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, fields.get(key) == JSONObject.NULL ? null : fields.get(key));
                }
                docs.put(path(path, false), normalize(data));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read firestore.seed " + seed, e);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    /** Joins the non-empty segments; an odd count names a collection, an even one a document. */
    static String path(String raw, boolean collection) {
        List<String> parts = new ArrayList<>();
        for (String part : raw.split("/")) if (!part.isEmpty()) parts.add(part);
        if (parts.isEmpty() || (parts.size() % 2 == 1) != collection)
            throw new IllegalArgumentException("Not a " + (collection ? "collection" : "document") + " path: " + raw);
        return String.join("/", parts);
    }

    static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, Object> normalize(Map<String, Object> data) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            // Only the top level is normalized: an Integer inside a nested map or list stays
            // Integer and a Float stays Float, where Firestore reads back every integer as Long
            // and every float as Double.
            out.put(e.getKey(), v instanceof Integer || v instanceof Short || v instanceof Byte ? (Object) ((Number) v).longValue() : v);
        }
        return out;
    }

    DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = docs.get(path);
        return new DocumentSnapshot(id(path), data == null ? null : new HashMap<>(data));
    }

    /** The documents directly in the collection, ordered by id. */
    QuerySnapshot query(String collection) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0)
                list.add(new QueryDocumentSnapshot(id(e.getKey()), new HashMap<>(e.getValue())));
        }
        return new QuerySnapshot(list);
    }

    /** Writes (data null deletes) and tells the listeners of the document and of its collection. */
    Task<Void> write(String path, Map<String, Object> data, boolean merge, boolean mustExist) {
        Map<String, Object> old = docs.get(path);
        if (mustExist && old == null)
            return MainLooperTasks.done(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        Map<String, Object> now = null;
        if (data == null) {
            docs.remove(path);
        } else {
            now = new HashMap<>(merge && old != null ? old : Collections.emptyMap());
            now.putAll(normalize(data));
            docs.put(path, now);
        }
        if (!Objects.equals(old, now)) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            for (Map.Entry<String, Runnable> w : new ArrayList<>(watches))
                if (w.getKey().equals(path) || w.getKey().equals(parent)) w.getValue().run();
        }
        return MainLooperTasks.done(null, null);
    }

    @SuppressWarnings("unchecked")
    <T> ListenerRegistration watch(String path, boolean document, EventListener<T> listener) {
        Map.Entry<String, Runnable> watch = new AbstractMap.SimpleEntry<>(path, null);
        Runnable fire = () -> {
            Object snap = document ? snapshot(path) : query(path);
            MainLooperTasks.post(() -> {
                // The error argument is always null here, where Firestore passes an exception, for
                // example when a listen is denied.
                if (watches.contains(watch)) listener.onEvent((T) snap, null);
            });
        };
        watch.setValue(fire);
        watches.add(watch);
        fire.run();
        return () -> watches.remove(watch);
    }
}
