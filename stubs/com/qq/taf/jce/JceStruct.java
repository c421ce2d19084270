// Stand-in for the JCE serialization library (com.qq.taf.jce), with an encoding of its own design
// (see JceOutputStream). Written from the calls of the TRom structs; no published format is reproduced.
package com.qq.taf.jce;

/**
 * Base of every struct that can be written to a {@link JceOutputStream} and read back from a
 * {@link JceInputStream}. clone() is left as Object's, so subclasses may call super.clone().
 */
public abstract class JceStruct {

    public JceStruct() {
    }

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /** Appends the fields, one per line, indented by level. Structs without fields show nothing. */
    public void display(StringBuilder sb, int level) {
    }

    /** Appends the fields on one line, separated by '|'. */
    public void displaySimple(StringBuilder sb, int level) {
    }

    public String fullClassName() {
        return getClass().getName();
    }
}
