/*
 * Maps each download format to its extension; getTempName gives ".temp.zip" for ZIP.
 */
package app.download;

public enum FileFormat {
    JSON(".json"), ZIP(".zip");
    public final String extension;

    FileFormat(String extension) {
        this.extension = extension;
    }

    public String getTempName() {
        return ".temp" + extension;
    }

    @Override
    public String toString() {
        return extension;
    }
}
