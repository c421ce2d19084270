// Stand-in for the JCE serialization library (com.qq.taf.jce), with an encoding of its own design.
// Written from the calls of the TRom structs; no published format is reproduced.
package com.qq.taf.jce;

import java.util.Collection;

/**
 * Renders field values as text into a StringBuilder: display gives "name: value" lines indented
 * by level, displaySimple gives values on one line separated by '|'. Ints and longs arrive boxed.
 */
public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object v, String fieldName) {
        indent();
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
        if (v instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) v).display(sb, level + 1);
            indent().append("}\n");
        } else if (v instanceof Collection) {
            sb.append('[').append(((Collection<?>) v).size()).append("]\n");
            for (Object e : (Collection<?>) v) {
                new JceDisplayer(sb, level + 1).display(e, null);
            }
        } else {
            sb.append(v).append('\n');
        }
        return this;
    }

    public JceDisplayer displaySimple(Object v, boolean withSeparator) {
        if (v instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) v).displaySimple(sb, level + 1);
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            int i = 0;
            for (Object e : (Collection<?>) v) {
                new JceDisplayer(sb, level + 1).displaySimple(e, ++i < ((Collection<?>) v).size());
            }
            sb.append(']');
        } else {
            sb.append(v);
        }
        if (withSeparator) {
            sb.append('|');
        }
        return this;
    }

    private StringBuilder indent() {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        return sb;
    }
}
