// Stand-in for the Tencent map engine's tagged input stream: reads what JceOutputStream wrote.
// A field that is missing gives the default passed in, unless it is required (then the read
// fails); a list is read after a prototype list whose one element gives the elements' type.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the whole byte array into a tag-to-value map inside the constructor, so a damaged stream
 * throws JceDecodeException there, whereas the Jce library's JceInputStream only wraps the bytes
 * and decodes a field when that field is read.
 */
public class JceInputStream {
    /** A damaged stream, or a required field missing. */
    public static class JceDecodeException extends RuntimeException {
        JceDecodeException(String message) {
            super(message);
        }
    }

    private final Map<Integer, Object> fields = new HashMap<Integer, Object>();
    protected String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            while (in.available() > 0) {
                int tag = in.readUnsignedByte();
                fields.put(tag, readValue(in));
            }
        } catch (IOException e) {
            throw new JceDecodeException("damaged stream: " + e);
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int kind = in.readUnsignedByte();
        switch (kind) {
            case JceOutputStream.INT:
                return in.readInt();
            case JceOutputStream.LIST:
                int count = in.readInt();
                List<Object> list = new ArrayList<Object>(count);
                for (int i = 0; i < count; i++) {
                    list.add(readValue(in));
                }
                return list;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
            case JceOutputStream.STRUCT:
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                return new Raw(kind, value);
            default:
                throw new IOException("unknown kind " + kind);
        }
    }

    private Object field(int tag, boolean required) {
        Object value = fields.get(tag);
        if (value == null && required) {
            throw new JceDecodeException("required field " + tag + " missing");
        }
        return value;
    }

    public int read(int defaultValue, int tag, boolean required) {
        Object value = field(tag, required);
        // A field stored with another kind gives defaultValue in this stub, while the Jce
        // library's read throws JceDecodeException on such a type mismatch.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** Null when the field is missing. */
    public String readString(int tag, boolean required) {
        Object value = field(tag, required);
        return value == null ? null : (String) convert(value, "");
    }

    public Object read(Object prototype, int tag, boolean required) {
        Object value = field(tag, required);
        return value == null ? prototype : convert(value, prototype);
    }

    private Object convert(Object value, Object prototype) {
        if (value instanceof List) {
            Object elementPrototype = ((List<?>) prototype).isEmpty() ? null : ((List<?>) prototype).get(0);
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(convert(element, elementPrototype));
            }
            return list;
        }
        if (!(value instanceof Raw)) {
            return value;
        }
        Raw raw = (Raw) value;
        try {
            switch (raw.kind) {
                case JceOutputStream.STRING:
                    return new String(raw.bytes, encoding);
                case JceOutputStream.STRUCT:
                    JceStruct struct = (JceStruct) prototype.getClass().newInstance();
                    JceInputStream in = new JceInputStream(raw.bytes);
                    in.encoding = encoding;
                    struct.readFrom(in);
                    return struct;
                default:
                    return raw.bytes;
            }
        } catch (UnsupportedEncodingException | InstantiationException | IllegalAccessException e) {
            throw new JceDecodeException(e.toString());
        }
    }

    private static final class Raw {
        final int kind;
        final byte[] bytes;

        Raw(int kind, byte[] bytes) {
            this.kind = kind;
            this.bytes = bytes;
        }
    }
}
