/*
 * Holds raw response bytes and decodes them with the charset, GBK by default; toString returns ""
 * if decoding fails, including when data is null.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class NetworkResponse {

    public byte[] data;
    public String charset = "GBK";

    @Override
    public String toString() {
        try {
            return new String(data, charset);
        } catch (Exception e) {
        }
        return "";
    }
}
