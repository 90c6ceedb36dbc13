// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (not the real library): an existing document of a query.
package com.google.firebase.firestore;

import java.util.Map;

public final class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
