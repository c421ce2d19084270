/*
 * Pairs a per-item return code (tag 0) with one RunMusicItem (tag 1) and serialises them in the
 * JCE tagged format. Instances appear as the elements of GetRunMusicListItemsRsp's result list.
 * writeTo always writes the code but skips a null item, and readFrom treats both tags as optional.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetRunMusicListItemsRspItem extends JceStruct implements
		Cloneable {

	public int iRetCode = 0;

	public RunMusicItem stRunMusicItem = null;

	public GetRunMusicListItemsRspItem() {
	}

	public GetRunMusicListItemsRspItem(int iRetCode, RunMusicItem stRunMusicItem) {
		this.iRetCode = iRetCode;
		this.stRunMusicItem = stRunMusicItem;
	}

	/**
	 * Shallow copy: the clone and the original share the same RunMusicItem.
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
		ds.display(this.iRetCode, "iRetCode");
		ds.display(this.stRunMusicItem, "stRunMusicItem");
	}

	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.displaySimple(this.iRetCode, true);
		ds.displaySimple(this.stRunMusicItem, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		GetRunMusicListItemsRspItem t = (GetRunMusicListItemsRspItem) o;
		return (JceUtil.equals(this.iRetCode, t.iRetCode))
				&& (JceUtil.equals(this.stRunMusicItem, t.stRunMusicItem));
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
		return "TRom.GetRunMusicListItemsRspItem";
	}

	public String fullClassName() {
		return "TRom.GetRunMusicListItemsRspItem";
	}

	public int getIRetCode() {
		return this.iRetCode;
	}

	public RunMusicItem getStRunMusicItem() {
		return this.stRunMusicItem;
	}

	/**
	 * The current code doubles as the value kept when tag 0 is missing, so a fresh instance reads
	 * 0 in that case.
	 */
	public void readFrom(JceInputStream _is) {
		this.iRetCode = _is.read(this.iRetCode, 0, false);

		// The RunMusicItem template is created on the first call and then reused, through a static
		// field, by every instance.
		if (cache_stRunMusicItem == null) {
			cache_stRunMusicItem = new RunMusicItem();
		}
		this.stRunMusicItem = ((RunMusicItem) _is.read(cache_stRunMusicItem, 1,
				false));
	}

	public void setIRetCode(int iRetCode) {
		this.iRetCode = iRetCode;
	}

	public void setStRunMusicItem(RunMusicItem stRunMusicItem) {
		this.stRunMusicItem = stRunMusicItem;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iRetCode, 0);
		if (this.stRunMusicItem != null)
			_os.write(this.stRunMusicItem, 1);
	}

	static RunMusicItem cache_stRunMusicItem;
}
