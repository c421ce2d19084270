// Stand-in for the JCE serialization library (com.qq.taf.jce), with an encoding of its own design.
// Written from the calls of the TRom structs; no published format is reproduced.
package com.qq.taf.jce;

/** Helpers for the structs' equals methods. */
public final class JceUtil {

    private JceUtil() {
    }

    /** Null-safe value equality; ints and longs arrive boxed. Lists compare element by element. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
