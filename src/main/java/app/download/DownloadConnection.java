/*
 * A closeable download source reporting success, content type and encoding.
 */
package app.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * openStream may throw IOException when reading the body fails.
 */
public interface DownloadConnection extends Closeable {
    boolean isSuccessful();
    String getContentType();
    String getContentEncoding();
    InputStream openStream() throws IOException;
}
