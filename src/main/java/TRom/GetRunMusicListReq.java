/*
 * Describes a paged request for music lists: base and account info structs plus a batch size and
 * an index, encoded with JCE tags 0 to 3 in that order. The two structs are written only when
 * non-null, while the batch size and index are always written. readFrom reads all four tags as
 * optional, using static templates for the structs. For example, a default-built request carries
 * no structs and writes just tag 2 with 10 and tag 3 with 0.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetRunMusicListReq extends JceStruct implements Cloneable {

	public RomBaseInfo stRomBaseInfo = null;

	public RomAccountInfo stAccoutInfo = null;

	/**
	 * If tag 2 is absent when reading, this keeps its current value, which is 10 for a fresh
	 * object.
	 */
	public long iBatchSize = 10L;

	public long iIndex = 0L;

	public GetRunMusicListReq() {
	}

	public GetRunMusicListReq(RomBaseInfo stRomBaseInfo,
			RomAccountInfo stAccoutInfo, long iBatchSize, long iIndex) {
		this.stRomBaseInfo = stRomBaseInfo;
		this.stAccoutInfo = stAccoutInfo;
		this.iBatchSize = iBatchSize;
		this.iIndex = iIndex;
	}

	/**
	 * Shallow copy: the two struct fields are shared rather than duplicated, while the two longs
	 * are copied.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false; // impossible
		}
		return o;
	}

	public void display(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.display(this.stRomBaseInfo, "stRomBaseInfo");
		ds.display(this.stAccoutInfo, "stAccoutInfo");
		ds.display(this.iBatchSize, "iBatchSize");
		ds.display(this.iIndex, "iIndex");
	}

	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.displaySimple(this.stRomBaseInfo, true);
		ds.displaySimple(this.stAccoutInfo, true);
		ds.displaySimple(this.iBatchSize, true);
		ds.displaySimple(this.iIndex, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		GetRunMusicListReq t = (GetRunMusicListReq) o;
		return (JceUtil.equals(this.stRomBaseInfo, t.stRomBaseInfo))
				&& (JceUtil.equals(this.stAccoutInfo, t.stAccoutInfo))
				&& (JceUtil.equals(this.iBatchSize, t.iBatchSize))
				&& (JceUtil.equals(this.iIndex, t.iIndex));
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return 0;
	}

	public String className() {
		return "TRom.GetRunMusicListReq";
	}

	public String fullClassName() {
		return "TRom.GetRunMusicListReq";
	}

	public long getIBatchSize() {
		return this.iBatchSize;
	}

	public long getIIndex() {
		return this.iIndex;
	}

	public RomAccountInfo getStAccoutInfo() {
		return this.stAccoutInfo;
	}

	public RomBaseInfo getStRomBaseInfo() {
		return this.stRomBaseInfo;
	}

	/**
	 * Struct fields are read through templates that tell the stream which type to build. The
	 * templates are created on first use and shared statically across instances.
	 */
	public void readFrom(JceInputStream _is) {
		if (cache_stRomBaseInfo == null) {
			cache_stRomBaseInfo = new RomBaseInfo();
		}
		this.stRomBaseInfo = ((RomBaseInfo) _is.read(cache_stRomBaseInfo, 0,
				false));

		if (cache_stAccoutInfo == null) {
			cache_stAccoutInfo = new RomAccountInfo();
		}
		this.stAccoutInfo = ((RomAccountInfo) _is.read(cache_stAccoutInfo, 1,
				false));
		// The current values of the two longs are passed in as fallbacks, so a missing tag 2 or 3
		// leaves them unchanged.
		this.iBatchSize = _is.read(this.iBatchSize, 2, false);
		this.iIndex = _is.read(this.iIndex, 3, false);
	}

	public void setIBatchSize(long iBatchSize) {
		this.iBatchSize = iBatchSize;
	}

	public void setIIndex(long iIndex) {
		this.iIndex = iIndex;
	}

	public void setStAccoutInfo(RomAccountInfo stAccoutInfo) {
		this.stAccoutInfo = stAccoutInfo;
	}

	public void setStRomBaseInfo(RomBaseInfo stRomBaseInfo) {
		this.stRomBaseInfo = stRomBaseInfo;
	}

	/**
	 * Tag numbers here must match those in readFrom; changing one side alone would break decoding
	 * of that field.
	 */
	public void writeTo(JceOutputStream _os) {
		if (this.stRomBaseInfo != null) {
			_os.write(this.stRomBaseInfo, 0);
		}
		if (this.stAccoutInfo != null) {
			_os.write(this.stAccoutInfo, 1);
		}
		_os.write(this.iBatchSize, 2);
		_os.write(this.iIndex, 3);
	}
	static RomBaseInfo cache_stRomBaseInfo;

	static RomAccountInfo cache_stAccoutInfo;
}
