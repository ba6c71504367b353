/*
 * Opens a GET connection to the given URL and sends the request before wrapping it in
 * HttpDownloadConnection.
 */
package app.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector implements ConnectionFactory {
    @Override
    public DownloadConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // Connecting here makes network failures surface as IOException from connect.
        connection.connect();
        return new HttpDownloadConnection(connection);
    }

}
