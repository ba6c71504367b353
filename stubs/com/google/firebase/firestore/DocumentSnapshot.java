// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served):
// a copy of one document of the in-memory Firestore as it was when read.
package com.google.firebase.firestore;

import com.google.firebase.internal.BeanMapper;
import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    Map<String, Object> getData() {
        return data;
    }

    public boolean exists() {
        return data != null;
    }

    public Long getLong(String field) {
        Object v = data == null ? null : data.get(field);
        return v == null ? null : ((Number) v).longValue();
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) BeanMapper.toBean(InMemoryDocuments.copy(data), valueType, Exclude.class);
    }
}
