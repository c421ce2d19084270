// Stand-in for the JCE serialization library (com.qq.taf.jce), with an encoding of its own design.
// Written from the calls of the TRom structs; no published format is reproduced.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes fields by tag. The encoding (all numbers big-endian):
 * <pre>
 * field  = tag (1 byte, 0..254) value
 * value  = INT    int32
 *        | LONG   int64
 *        | STRING int32 length, bytes in the stream's charset (UTF-8 unless set)
 *        | STRUCT field* END(0xFF)
 *        | LIST   int32 count, value*
 * </pre>
 * where the type codes are the constants below. A top-level struct is written as its fields only,
 * with no END byte; the end of the buffer closes it.
 */
public class JceOutputStream {

    static final int INT = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int STRUCT = 4;
    static final int LIST = 5;
    static final int END = 0xFF;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Charset charset = StandardCharsets.UTF_8;

    public JceOutputStream() {
    }

    public void setServerEncoding(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void write(int n, int tag) {
        field(n, tag);
    }

    public void write(long n, int tag) {
        field(n, tag);
    }

    public void write(String s, int tag) {
        field(s, tag);
    }

    public void write(JceStruct s, int tag) {
        field(s, tag);
    }

    public <T> void write(Collection<T> c, int tag) {
        field(c, tag);
    }

    private void field(Object v, int tag) {
        if (tag < 0 || tag >= END) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        out.write(tag);
        value(v);
    }

    private void value(Object v) {
        if (v instanceof Integer) {
            out.write(INT);
            int32((Integer) v);
        } else if (v instanceof Long) {
            out.write(LONG);
            long n = (Long) v;
            int32((int) (n >>> 32));
            int32((int) n);
        } else if (v instanceof String) {
            byte[] b = ((String) v).getBytes(charset);
            out.write(STRING);
            int32(b.length);
            out.write(b, 0, b.length);
        } else if (v instanceof JceStruct) {
            out.write(STRUCT);
            ((JceStruct) v).writeTo(this);
            out.write(END);
        } else if (v instanceof Collection) {
            Collection<?> c = (Collection<?>) v;
            out.write(LIST);
            int32(c.size());
            for (Object e : c) {
                value(e);
            }
        } else {
            throw new IllegalArgumentException("cannot write " + v);
        }
    }

    private void int32(int n) {
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
    }
}
