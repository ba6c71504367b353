// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served):
// an immutable copy of the data at one location of the in-memory tree.
package com.google.firebase.database;

import com.google.firebase.internal.BeanMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final List<String> path;
    private final Object node;

    DataSnapshot(List<String> path, Object node) {
        this.path = path;
        this.node = node;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                List<String> childPath = new ArrayList<>(path);
                childPath.add((String) e.getKey());
                children.add(new DataSnapshot(childPath, e.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return InMemoryTree.toClientValue(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.toBean(InMemoryTree.toClientValue(node), valueType, null);
    }
}
