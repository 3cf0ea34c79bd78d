// Stand-in for the Tencent map engine's tagged struct: a record that writes its fields to and
// reads them from the tagged streams (JceOutputStream, JceInputStream) and prints them.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public void display(StringBuilder builder, int level) {
    }

    public void displaySimple(StringBuilder builder, int level) {
    }

    /** The struct's fields as tagged bytes. */
    byte[] toByteArray(String encoding) {
        JceOutputStream out = new JceOutputStream(encoding);
        writeTo(out);
        return out.toByteArray();
    }
}
