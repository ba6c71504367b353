/*
 * A single continuation-passing operation that takes a function over the stored data.
 */
package app.datastore;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

/**
 * Applies the given function to stored data.
 */
public interface DataTransformer {
    Object transform(Function2 current,Continuation continuation);
}
