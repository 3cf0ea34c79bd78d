// Stand-in for the Tencent map engine's protocol input stream: a tagged input stream whose
// strings are read in the encoding set.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class ProtocolInputStream extends JceInputStream {
    public ProtocolInputStream(byte[] data) {
        super(data);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
