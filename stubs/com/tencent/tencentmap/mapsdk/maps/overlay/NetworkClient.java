// Stand-in for the Tencent map engine's HTTP client: a GET or POST over HttpURLConnection that
// answers the body; a status other than 2xx is an error.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkClient {
    private static final int TIMEOUT_MS = 15000;

    public static NetworkResponse get(String url, String userAgent) throws Exception {
        return request(url, userAgent, null, null);
    }

    /** contentType null sends the body as application/octet-stream. */
    public static NetworkResponse post(String url, String userAgent, byte[] body, String contentType)
            throws Exception {
        return request(url, userAgent, body == null ? new byte[0] : body,
                contentType == null ? "application/octet-stream" : contentType);
    }

    private static NetworkResponse request(String url, String userAgent, byte[] body, String contentType)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            NetworkResponse response = new NetworkResponse();
            try (InputStream in = connection.getInputStream()) {
                response.data = IoUtils.readAll(in);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
