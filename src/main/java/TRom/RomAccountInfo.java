package TRom;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Sent as a request header field; its fields are not known, so it carries none and writes nothing.
 */
public final class RomAccountInfo extends JceStruct implements Cloneable {

	public RomAccountInfo() {
	}

	public boolean equals(Object o) {
		return o instanceof RomAccountInfo;
	}

	public int hashCode() {
		return 0;
	}

	public String className() {
		return "TRom.RomAccountInfo";
	}

	public void readFrom(JceInputStream _is) {
	}

	public void writeTo(JceOutputStream _os) {
	}
}
