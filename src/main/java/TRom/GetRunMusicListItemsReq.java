/*
 * Carries a request that names music items by id, along with base and account info structs, and
 * converts it to and from the JCE tagged binary format. writeTo emits tags 0, 1 and 2 for the base
 * info, account info and id list, skipping any field that is null. readFrom reads the same tags
 * back as optional, so the two methods must keep the same tag numbers. readFrom decodes through
 * static template objects that are built on first use and then shared by every instance.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetRunMusicListItemsReq extends JceStruct
		implements Cloneable {

	public RomBaseInfo stRomBaseInfo = null;

	public RomAccountInfo stAccoutInfo = null;

	public ArrayList<String> vMusicId = null;

	public GetRunMusicListItemsReq() {
	}

	public GetRunMusicListItemsReq(RomBaseInfo stRomBaseInfo,
			RomAccountInfo stAccoutInfo, ArrayList<String> vMusicId) {
		this.stRomBaseInfo = stRomBaseInfo;
		this.stAccoutInfo = stAccoutInfo;
		this.vMusicId = vMusicId;
	}

	/**
	 * Object.clone gives a shallow copy, so the clone shares the two structs and the id list with
	 * this instance.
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
		ds.display(this.vMusicId, "vMusicId");
	}

	/**
	 * The flag passed with each field is true for all but the last, so a separator is written only
	 * between fields.
	 */
	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.displaySimple(this.stRomBaseInfo, true);
		ds.displaySimple(this.stAccoutInfo, true);
		ds.displaySimple(this.vMusicId, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		GetRunMusicListItemsReq t = (GetRunMusicListItemsReq) o;
		return (JceUtil.equals(this.stRomBaseInfo, t.stRomBaseInfo))
				&& (JceUtil.equals(this.stAccoutInfo, t.stAccoutInfo))
				&& (JceUtil.equals(this.vMusicId, t.vMusicId));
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
		return "TRom.GetRunMusicListItemsReq";
	}

	public String fullClassName() {
		return "TRom.GetRunMusicListItemsReq";
	}

	public RomAccountInfo getStAccoutInfo() {
		return this.stAccoutInfo;
	}

	public RomBaseInfo getStRomBaseInfo() {
		return this.stRomBaseInfo;
	}

	public ArrayList<String> getVMusicId() {
		return this.vMusicId;
	}

	/**
	 * Each object field is decoded by handing the stream a template of the expected type. Each
	 * template is made once, kept in a static field and reused on later calls.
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

		// One String element is added so that the list template tells the stream which element
		// type to decode.
		if (cache_vMusicId == null) {
			cache_vMusicId = new ArrayList();
			cache_vMusicId.add("");
		}
		this.vMusicId = ((ArrayList) _is.read(cache_vMusicId, 2, false));
	}

	public void setStAccoutInfo(RomAccountInfo stAccoutInfo) {
		this.stAccoutInfo = stAccoutInfo;
	}

	public void setStRomBaseInfo(RomBaseInfo stRomBaseInfo) {
		this.stRomBaseInfo = stRomBaseInfo;
	}

	public void setVMusicId(ArrayList<String> vMusicId) {
		this.vMusicId = vMusicId;
	}

	/**
	 * Null fields are left out rather than written, which is why readFrom treats every tag as
	 * optional.
	 */
	public void writeTo(JceOutputStream _os) {
		if (this.stRomBaseInfo != null) {
			_os.write(this.stRomBaseInfo, 0);
		}
		if (this.stAccoutInfo != null) {
			_os.write(this.stAccoutInfo, 1);
		}
		if (this.vMusicId != null) {
			_os.write(this.vMusicId, 2);
		}
	}
	/**
	 * Templates that readFrom uses only as type hints; they are not the decoded values.
	 */
	static RomBaseInfo cache_stRomBaseInfo;

	static RomAccountInfo cache_stAccoutInfo;

	static ArrayList<String> cache_vMusicId;
}
