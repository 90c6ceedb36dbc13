// Stand-in for com.google.firebase.firestore.DocumentSnapshot (not the real library): a copy of one document, or its absence.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    /**
     * This looks up the literal key, where Firestore reads a dotted name such as "a.b" as a path
     * into nested maps.
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }
}
