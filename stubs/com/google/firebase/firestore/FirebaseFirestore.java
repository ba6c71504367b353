// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served): every
// instance reads and writes the one in-memory document store of this process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Runs the function and applies its writes, all under one lock, so transactions of this process don't interleave. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        synchronized (InMemoryDocuments.LOCK) {
            Transaction transaction = new Transaction();
            try {
                TResult result = function.apply(transaction);
                transaction.commit();
                return Tasks.forResult(result);
            } catch (FirebaseFirestoreException | RuntimeException e) {
                return Tasks.forException(e);
            }
        }
    }
}
