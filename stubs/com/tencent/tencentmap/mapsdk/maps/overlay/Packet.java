// Stand-in for the Tencent map engine's request packet: a command number and name around a
// struct's bytes.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class Packet {
    final int command;
    final String name;
    private final byte[] body;

    Packet(int command, String name, byte[] body) {
        this.command = command;
        this.name = name;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    /** The packet as tagged bytes: command 0, name 1, body 2. */
    public byte[] toByteArray(String encoding) {
        JceOutputStream out = new JceOutputStream(encoding);
        out.write(command, 0);
        out.write(name, 1);
        out.write(body == null ? new byte[0] : body, 2);
        return out.toByteArray();
    }
}
