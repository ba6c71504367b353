// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served):
// a location in the process-wide in-memory tree; writes, listeners and transactions work on that tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key: 8 characters of time, then 12 random ones counted up within one millisecond. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            key.append(time);
            for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        InMemoryTree.set(path, value);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        InMemoryTree.addValueListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        InMemoryTree.readOnce(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        InMemoryTree.removeValueListener(path, listener);
    }

    /** Runs the handler on the main looper against the current value, atomically for this process. */
    public void runTransaction(Transaction.Handler handler) {
        InMemoryTree.post(() -> {
            Transaction.Result result;
            DataSnapshot after;
            synchronized (InMemoryTree.LOCK) {
                result = handler.doTransaction(new MutableData(InMemoryTree.toClientValue(InMemoryTree.get(path))));
                if (result.success) InMemoryTree.set(path, result.data.value);
                after = new DataSnapshot(path, InMemoryTree.get(path));
            }
            handler.onComplete(null, result.success, after);
        });
    }
}
