/*
 * Exposes stored data as a flow and updates it through a transform body.
 */
package app.datastore;

import functions.CoroutineBody;
import flow.DataFlow;

import coroutines.Continuation;

public interface StorageConnection {
    DataFlow getData();
    Object updateValue(CoroutineBody transform, Continuation continuation);
}
