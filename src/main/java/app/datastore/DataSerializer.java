/*
 * Defines the serializer contract for stored values: a default plus continuation-passing read and
 * write.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

/**
 * Reads and writes the stored value and supplies a default value.
 */
public interface DataSerializer {
    Object getDefaultValue();

    /**
     * Declares CorruptionException for input that cannot be read as a stored value.
     */
    Object readFrom(InputStream input,Continuation continuation) throws CorruptionException;

    Object writeTo(Object data, OutputStream output,Continuation continuation) throws IOException;
}
