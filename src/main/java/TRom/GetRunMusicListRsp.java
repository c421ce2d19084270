/*
 * Holds the reply to a paged music list request: a return code, an index, a list of RunMusicList
 * entries and an int named iChangeRemains, under JCE tags 0 to 3. writeTo writes every field
 * except a null list. readFrom reads the same tags back as optional, with the two ints and the
 * long keeping their current values when their tag is missing. The list is decoded through a
 * static template that is created once and shared by all instances.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetRunMusicListRsp extends JceStruct implements Cloneable {

	public int iRetCode = 0;
	public long iIndex = 0L;
	public ArrayList<RunMusicList> vDatas = null;
	public int iChangeRemains = 0;

	public GetRunMusicListRsp() {
	}

	public GetRunMusicListRsp(int iRetCode, long iIndex,
			ArrayList<RunMusicList> vDatas, int iChangeRemains) {
		this.iRetCode = iRetCode;
		this.iIndex = iIndex;
		this.vDatas = vDatas;
		this.iChangeRemains = iChangeRemains;
	}

	/**
	 * Shallow copy, so the clone shares the vDatas list with the original.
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
		ds.display(this.iIndex, "iIndex");
		ds.display(this.vDatas, "vDatas");
		ds.display(this.iChangeRemains, "iChangeRemains");
	}

	/**
	 * The separator flag is true for every field but the last, so nothing trails iChangeRemains.
	 */
	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.displaySimple(this.iRetCode, true);
		ds.displaySimple(this.iIndex, true);
		ds.displaySimple(this.vDatas, true);
		ds.displaySimple(this.iChangeRemains, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		GetRunMusicListRsp t = (GetRunMusicListRsp) o;
		return (JceUtil.equals(this.iRetCode, t.iRetCode))
				&& (JceUtil.equals(this.iIndex, t.iIndex))
				&& (JceUtil.equals(this.vDatas, t.vDatas))
				&& (JceUtil.equals(this.iChangeRemains, t.iChangeRemains));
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
		return "TRom.GetRunMusicListRsp";
	}

	public String fullClassName() {
		return "TRom.GetRunMusicListRsp";
	}

	public int getIChangeRemains() {
		return this.iChangeRemains;
	}

	public long getIIndex() {
		return this.iIndex;
	}

	public int getIRetCode() {
		return this.iRetCode;
	}

	public ArrayList<RunMusicList> getVDatas() {
		return this.vDatas;
	}

	public void readFrom(JceInputStream _is) {
		this.iRetCode = _is.read(this.iRetCode, 0, false);
		this.iIndex = _is.read(this.iIndex, 1, false);

		// A single RunMusicList is put in the template list so the stream decodes each element
		// under tag 2 as that type.
		if (cache_vDatas == null) {
			cache_vDatas = new ArrayList();
			RunMusicList list = new RunMusicList();
			cache_vDatas.add(list);
		}
		this.vDatas = ((ArrayList) _is.read(cache_vDatas, 2, false));
		this.iChangeRemains = _is.read(this.iChangeRemains, 3, false);
	}

	public void setIChangeRemains(int iChangeRemains) {
		this.iChangeRemains = iChangeRemains;
	}

	public void setIIndex(long iIndex) {
		this.iIndex = iIndex;
	}

	public void setIRetCode(int iRetCode) {
		this.iRetCode = iRetCode;
	}

	public void setVDatas(ArrayList<RunMusicList> vDatas) {
		this.vDatas = vDatas;
	}

	/**
	 * Because a null vDatas is skipped, a reader of this output finds tags 0, 1 and 3 but no tag
	 * 2.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.iRetCode, 0);
		_os.write(this.iIndex, 1);
		if (this.vDatas != null) {
			_os.write(this.vDatas, 2);
		}
		_os.write(this.iChangeRemains, 3);
	}

	static ArrayList<RunMusicList> cache_vDatas;
}
