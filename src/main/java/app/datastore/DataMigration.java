package app.datastore;

import kotlin.coroutines.Continuation;

/**
 * Checks whether data needs migrating, migrates it and cleans up afterwards.
 */
public interface DataMigration {
    /**
     * Results are returned as Object, with a continuation passed to every step.
     */
    Object shouldMigrate(Object currentData,Continuation continuation);

    Object migrate(Object currentData,Continuation continuation);

    Object cleanUp(Continuation continuation);
}
