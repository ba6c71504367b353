/*
 * A single continuation-passing operation that takes a function over the stored data.
 */
package app.datastore;

import functions.CoroutineBody;

import coroutines.Continuation;

/**
 * Applies the given function to stored data.
 */
public interface DataTransformer {
    Object transform(CoroutineBody current,Continuation continuation);
}
