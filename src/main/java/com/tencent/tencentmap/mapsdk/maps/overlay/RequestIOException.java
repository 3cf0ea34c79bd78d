/*
 * IOException subtype with only a no-argument constructor, so it carries no message.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.IOException;

public class RequestIOException extends IOException {
     public RequestIOException() {
    }
}
