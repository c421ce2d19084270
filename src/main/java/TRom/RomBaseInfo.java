package TRom;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Sent as a request header field; its fields are not known, so it carries none and writes nothing.
 */
public final class RomBaseInfo extends JceStruct implements Cloneable {

	public RomBaseInfo() {
	}

	public boolean equals(Object o) {
		return o instanceof RomBaseInfo;
	}

	public int hashCode() {
		return 0;
	}

	public String className() {
		return "TRom.RomBaseInfo";
	}

	public void readFrom(JceInputStream _is) {
	}

	public void writeTo(JceOutputStream _os) {
	}
}
