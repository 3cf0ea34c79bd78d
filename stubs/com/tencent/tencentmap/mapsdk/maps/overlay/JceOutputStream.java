// Stand-in for the Tencent map engine's tagged output stream. Each field is its tag (one byte),
// a kind byte and the value: an int (4 bytes), or a length (4 bytes) and the bytes of a string
// (in the stream's encoding), a byte array or a struct, or a count and that many kind-value
// elements of a list.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

public class JceOutputStream {
    static final int INT = 0, STRING = 1, BYTES = 2, LIST = 3, STRUCT = 4;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final String encoding;

    public JceOutputStream() {
        this("UTF-8");
    }

    public JceOutputStream(String encoding) {
        this.encoding = encoding;
    }

    public void write(int value, int tag) {
        try {
            out.writeByte(tag);
            writeValue(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A null string is left out. */
    public void write(String value, int tag) {
        writeTagged(value, tag);
    }

    public void write(byte[] value, int tag) {
        writeTagged(value, tag);
    }

    public void write(Collection<?> value, int tag) {
        writeTagged(value, tag);
    }

    private void writeTagged(Object value, int tag) {
        if (value == null) {
            return;
        }
        try {
            out.writeByte(tag);
            writeValue(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeValue(Object value) throws IOException {
        if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeBytes(encode((String) value));
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            writeBytes((byte[]) value);
        } else if (value instanceof JceStruct) {
            out.writeByte(STRUCT);
            writeBytes(((JceStruct) value).toByteArray(encoding));
        } else if (value instanceof Collection) {
            Collection<?> list = (Collection<?>) value;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object element : list) {
                writeValue(element);
            }
        } else {
            throw new IllegalArgumentException("can't write " + value.getClass());
        }
    }

    private void writeBytes(byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }

    private byte[] encode(String value) throws UnsupportedEncodingException {
        return value.getBytes(encoding);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
