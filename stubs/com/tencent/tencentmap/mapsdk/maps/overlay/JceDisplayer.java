// Stand-in for the Tencent map engine's struct printer: "name: value" lines indented by level,
// or the simple form, values only, separated by "|".
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.Arrays;
import java.util.Collection;

public class JceDisplayer {
    private final StringBuilder builder;
    private final int level;

    public JceDisplayer(StringBuilder builder, int level) {
        this.builder = builder;
        this.level = level;
    }

    private JceDisplayer line(String name, String value) {
        for (int i = 0; i < level; i++) {
            builder.append('\t');
        }
        builder.append(name).append(": ").append(value).append('\n');
        return this;
    }

    private JceDisplayer simple(String value, boolean more) {
        builder.append(value);
        if (more) {
            builder.append('|');
        }
        return this;
    }

    public JceDisplayer display(int value, String name) {
        return line(name, String.valueOf(value));
    }

    public JceDisplayer display(String value, String name) {
        return line(name, String.valueOf(value));
    }

    public JceDisplayer display(byte[] value, String name) {
        return line(name, value == null ? "null" : Arrays.toString(value));
    }

    public JceDisplayer display(Collection<?> value, String name) {
        line(name, value == null ? "null" : value.size() + " items");
        if (value != null) {
            for (Object element : value) {
                if (element instanceof JceStruct) {
                    ((JceStruct) element).display(builder, level + 1);
                } else {
                    new JceDisplayer(builder, level + 1).line("-", String.valueOf(element));
                }
            }
        }
        return this;
    }

    public JceDisplayer displaySimple(int value, boolean more) {
        return simple(String.valueOf(value), more);
    }

    public JceDisplayer displaySimple(String value, boolean more) {
        return simple(String.valueOf(value), more);
    }

    public JceDisplayer displaySimple(byte[] value, boolean more) {
        return simple(value == null ? "null" : Arrays.toString(value), more);
    }

    public JceDisplayer displaySimple(Collection<?> value, boolean more) {
        return simple(value == null ? "null" : String.valueOf(value.size()), more);
    }
}
