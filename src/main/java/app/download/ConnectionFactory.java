/*
 * Creates a download connection for a URL string.
 */
package app.download;

import java.io.IOException;

public interface ConnectionFactory {
    DownloadConnection connect(String url) throws IOException;
}
