/*
 * Checked IOException subtype for network failures, created with or without a message.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.IOException;

public class NetworkException extends IOException {

    public NetworkException() {
        super();
    }
    
    public NetworkException(String message) {
        super(message);
    }

}
