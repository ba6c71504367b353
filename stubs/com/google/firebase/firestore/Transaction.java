// Stand-in for com.google.firebase.firestore.Transaction (Cloud Firestore, not served): reads see the
// in-memory Firestore, writes are kept and applied together when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private static final class Write {
        final String path;
        final Object data; // whole document for set, the new value for update
        final String field; // null for set

        Write(String path, Object data, String field) {
            this.path = path;
            this.data = data;
            this.field = field;
        }
    }

    private final List<Write> writes = new ArrayList<>();

    Transaction() {
    }

    /** Applies the writes, or none of them when an update names a document that does not exist. */
    void commit() throws FirebaseFirestoreException {
        Set<String> written = new HashSet<>();
        for (Write w : writes) {
            if (w.field != null && !written.contains(w.path) && InMemoryDocuments.get(w.path) == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path);
            }
            written.add(w.path);
        }
        for (Write w : writes) {
            if (w.field == null) {
                InMemoryDocuments.set(w.path, w.data);
            } else {
                Map<String, Object> data = InMemoryDocuments.get(w.path);
                data.put(w.field, w.data);
                InMemoryDocuments.set(w.path, data);
            }
        }
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.getPath(), InMemoryDocuments.get(documentRef.getPath()));
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef.getPath(), data, null));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        writes.add(new Write(documentRef.getPath(), value, field));
        return this;
    }
}
