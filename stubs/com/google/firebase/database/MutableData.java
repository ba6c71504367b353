// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database, not served):
// the value a transaction handler reads and replaces.
package com.google.firebase.database;

import com.google.firebase.internal.BeanMapper;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return InMemoryTree.toClientValue(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.toBean(InMemoryTree.toClientValue(value), valueType, null);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
