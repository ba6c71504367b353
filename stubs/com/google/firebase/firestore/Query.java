// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore, not served): the filters, order,
// cursors and limit the code builds, run over one collection of the in-memory Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.BeanMapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String collectionPath;
    private final List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private Object[] startValues, endValues;
    private boolean startInclusive;
    private long limit = -1;

    Query(String collectionPath) {
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(collectionPath);
        q.filters.addAll(filters);
        q.orderFields.addAll(orderFields);
        q.orderDirections.addAll(orderDirections);
        q.startValues = startValues;
        q.startInclusive = startInclusive;
        q.endValues = endValues;
        q.limit = limit;
        return q;
    }

    private static Object field(DocumentSnapshot doc, String field) {
        return doc.getData().get(field);
    }

    private static Object plain(Object value) {
        return BeanMapper.toPlain(value, Exclude.class);
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        Object v = plain(value);
        q.filters.add(d -> d.getData().containsKey(field) && InMemoryDocuments.compare(field(d, field), v) == 0);
        return q;
    }

    public Query whereIn(String field, List<? extends Object> values) {
        Query q = copy();
        List<?> vs = (List<?>) plain(values);
        q.filters.add(d -> d.getData().containsKey(field)
                && vs.stream().anyMatch(v -> InMemoryDocuments.compare(field(d, field), v) == 0));
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        q.filters.add(d -> d.getData().containsKey(field));
        return q;
    }

    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.startValues = fieldValues;
        q.startInclusive = true;
        return q;
    }

    public Query startAfter(Object... fieldValues) {
        Query q = copy();
        q.startValues = fieldValues;
        q.startInclusive = false;
        return q;
    }

    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.endValues = fieldValues;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /** Compares a document with a cursor over the order-by fields, in the query's directions. */
    private int compareToCursor(DocumentSnapshot d, Object[] cursor) {
        for (int i = 0; i < cursor.length && i < orderFields.size(); i++) {
            int c = InMemoryDocuments.compare(field(d, orderFields.get(i)), plain(cursor[i]));
            if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }

    private int compareDocs(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = InMemoryDocuments.compare(field(a, orderFields.get(i)), field(b, orderFields.get(i)));
            if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
        }
        return a.getPath().compareTo(b.getPath());
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (DocumentSnapshot d : InMemoryDocuments.inCollection(collectionPath)) {
            if (filters.stream().allMatch(f -> f.test(d))
                    && (startValues == null || compareToCursor(d, startValues) >= (startInclusive ? 0 : 1))
                    && (endValues == null || compareToCursor(d, endValues) <= 0)) {
                found.add(d);
            }
        }
        found.sort(this::compareDocs);
        if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
