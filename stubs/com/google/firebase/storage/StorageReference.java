// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage, not served): downloads fail
// as when the storage can't be reached.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new FirebaseNetworkException("Storage object " + path + " can't be reached"));
    }
}
