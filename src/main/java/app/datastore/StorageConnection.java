/*
 * Exposes stored data as a flow and updates it through a transform body.
 */
package app.datastore;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface StorageConnection {
    Flow getData();
    Object updateValue(Function2 transform, Continuation continuation);
}
