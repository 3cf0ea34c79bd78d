// Stand-in for the Tencent map engine's packet codec: a struct into a packet, and a packet's
// bytes back (see Packet.toByteArray).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class PacketCodec {
    public static Packet encode(JceStruct struct, int command, String name) {
        return new Packet(command, name, struct.toByteArray("UTF-8"));
    }

    public static Packet decode(byte[] data) {
        JceInputStream in = new JceInputStream(data);
        return new Packet(in.read(0, 0, true), in.readString(1, false), (byte[]) in.read(new byte[0], 2, true));
    }
}
