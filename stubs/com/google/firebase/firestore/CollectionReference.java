// Stand-in for com.google.firebase.firestore.CollectionReference (not the real library): a collection of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainLooperTasks;

public final class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = FirebaseFirestore.path(path, true);
    }

    /**
     * A null id yields a document named "null" here, where Firestore throws NullPointerException.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }

    public Task<QuerySnapshot> get() {
        return MainLooperTasks.done(db.query(path), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(path, false, listener);
    }
}
