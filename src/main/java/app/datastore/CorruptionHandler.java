/*
 * Declares a handler that receives a DataStore corruption exception along with a continuation.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

/**
 * Handles a {@link CorruptionException}.
 */
public interface CorruptionHandler {
    Object handleCorruption(CorruptionException ex,Continuation continuation);
}
