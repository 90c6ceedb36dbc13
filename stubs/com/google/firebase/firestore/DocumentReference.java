// Stand-in for com.google.firebase.firestore.DocumentReference (not the real library): a document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainLooperTasks;

import java.util.Collections;
import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = FirebaseFirestore.path(path, false);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, this.path + "/" + path);
    }

    public Task<DocumentSnapshot> get() {
        return MainLooperTasks.done(db.snapshot(path), null);
    }

    public Task<Void> set(Map<String, Object> data) {
        return db.write(path, data, false, false);
    }

    /**
     * The options are not read: merging replaces each top-level field whole, where Firestore
     * merges nested maps field by field.
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return db.write(path, data, true, false);
    }

    /**
     * Keys stay literal field names, where Firestore's update reads a dotted key such as "a.b" as
     * a path into nested maps.
     */
    public Task<Void> update(Map<String, Object> data) {
        return db.write(path, data, true, true);
    }

    public Task<Void> update(String field, Object value) {
        return db.write(path, Collections.singletonMap(field, value), true, true);
    }

    public Task<Void> delete() {
        return db.write(path, null, false, false);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(path, true, listener);
    }
}
