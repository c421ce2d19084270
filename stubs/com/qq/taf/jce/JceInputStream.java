// Stand-in for the JCE serialization library (com.qq.taf.jce), with an encoding of its own design
// (described in JceOutputStream). Written from the calls of the TRom structs; no published format
// is reproduced.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads fields by tag from the bytes a {@link JceOutputStream} wrote. Each read looks for the tag
 * among the fields of the struct being read, in any order, skipping the others. An absent field
 * gives the default passed in (int, long) or null (String, struct, list), unless it is required.
 */
public class JceInputStream {

    private final ByteBuffer buf;
    private Charset charset = StandardCharsets.UTF_8;
    /** Where the fields of the struct being read begin. */
    private int start;
    /** Where the next value is decoded. */
    private int pos;

    public JceInputStream(byte[] bs) {
        this(bs, 0);
    }

    public JceInputStream(byte[] bs, int pos) {
        buf = ByteBuffer.wrap(bs);
        start = pos;
    }

    public void setServerEncoding(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    public int read(int n, int tag, boolean isRequire) {
        Object v = readField(null, tag, isRequire);
        return v == null ? n : ((Number) v).intValue();
    }

    public long read(long n, int tag, boolean isRequire) {
        Object v = readField(null, tag, isRequire);
        return v == null ? n : ((Number) v).longValue();
    }

    public String readString(int tag, boolean isRequire) {
        return (String) readField(null, tag, isRequire);
    }

    /** Returns a new instance of proto's class, or null when the field is absent. */
    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        return (JceStruct) readField(proto, tag, isRequire);
    }

    /**
     * proto is a sample only: for a list, its first element gives the element type. Returns a new
     * value, or null when the field is absent.
     */
    public <T> Object read(T proto, int tag, boolean isRequire) {
        return readField(proto, tag, isRequire);
    }

    private Object readField(Object proto, int tag, boolean isRequire) {
        int p = start;
        while (p < buf.limit() && (buf.get(p) & 0xFF) != JceOutputStream.END) {
            int type = buf.get(p + 1);
            if ((buf.get(p) & 0xFF) == tag) {
                pos = p + 2;
                return value(type, proto);
            }
            p = skip(p + 2, type);
        }
        if (isRequire) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return null;
    }

    private Object value(int type, Object proto) {
        int at = pos;
        switch (type) {
            case JceOutputStream.INT:
                pos += 4;
                return buf.getInt(at);
            case JceOutputStream.LONG:
                pos += 8;
                return buf.getLong(at);
            case JceOutputStream.STRING:
                int len = buf.getInt(at);
                pos += 4 + len;
                return new String(buf.array(), at + 4, len, charset);
            case JceOutputStream.STRUCT:
                JceStruct s;
                try {
                    s = (JceStruct) proto.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                int outer = start;
                start = at;
                s.readFrom(this);
                start = outer;
                pos = skip(at, type);
                return s;
            case JceOutputStream.LIST:
                int count = buf.getInt(at);
                pos += 4;
                Object sample = proto instanceof List && !((List<?>) proto).isEmpty()
                        ? ((List<?>) proto).get(0) : null;
                ArrayList<Object> list = new ArrayList<Object>(count);
                for (int i = 0; i < count; i++) {
                    int elementType = buf.get(pos++);
                    list.add(value(elementType, sample));
                }
                return list;
            default:
                throw new IllegalStateException("unknown type " + type + " at " + (at - 1));
        }
    }

    /** Returns the position just after the value of the given type that starts at p. */
    private int skip(int p, int type) {
        switch (type) {
            case JceOutputStream.INT:
                return p + 4;
            case JceOutputStream.LONG:
                return p + 8;
            case JceOutputStream.STRING:
                return p + 4 + buf.getInt(p);
            case JceOutputStream.STRUCT:
                while ((buf.get(p) & 0xFF) != JceOutputStream.END) {
                    p = skip(p + 2, buf.get(p + 1));
                }
                return p + 1;
            case JceOutputStream.LIST:
                int count = buf.getInt(p);
                p += 4;
                for (int i = 0; i < count; i++) {
                    p = skip(p + 1, buf.get(p));
                }
                return p;
            default:
                throw new IllegalStateException("unknown type " + type + " at " + (p - 1));
        }
    }
}
