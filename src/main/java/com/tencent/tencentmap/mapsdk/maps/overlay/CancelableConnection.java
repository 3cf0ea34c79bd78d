/*
 * Holds one request's HTTP connection next to a cancelled flag, so a connection handed over after
 * cancellation is disconnected at once instead of being stored.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.net.HttpURLConnection;

public class CancelableConnection {
    private HttpURLConnection connection;
    private boolean cancelled;

    public void setConnection(HttpURLConnection conn) {
        // When cancelled, the stored connection is left as it was, and only the incoming one is
        // closed.
        if (cancelled) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            connection = conn;
        }
    }

    public void clearConnection() {
        connection = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
