/*
 * Supplies a single file location to callers.
 */
package app.download;

import java.io.File;

public interface FileLocator {
    File getFile();
}
