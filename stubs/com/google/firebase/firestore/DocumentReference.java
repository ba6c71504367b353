// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served):
// one document path of the process-wide in-memory Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, InMemoryDocuments.get(path)));
    }

    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> set(Object data) {
        try {
            InMemoryDocuments.set(path, data);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        InMemoryDocuments.delete(path);
        return Tasks.forResult(null);
    }
}
