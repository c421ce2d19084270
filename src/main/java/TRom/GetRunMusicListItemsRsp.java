/*
 * Holds the reply to a music item request: a return code under tag 0 and a list of per-item
 * results under tag 1. writeTo and readFrom encode and decode these in the JCE tagged format. The
 * return code is always written, while the list is written only when it is non-null.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetRunMusicListItemsRsp extends JceStruct implements
		Cloneable {

	public int iRetCode = 0;

	public ArrayList<GetRunMusicListItemsRspItem> vRsp = null;

	public GetRunMusicListItemsRsp() {
	}

	public GetRunMusicListItemsRsp(int iRetCode,
			ArrayList<GetRunMusicListItemsRspItem> vRsp) {
		this.iRetCode = iRetCode;
		this.vRsp = vRsp;
	}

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
		ds.display(this.vRsp, "vRsp");
	}

	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer ds = new JceDisplayer(sb, l);
		ds.displaySimple(this.iRetCode, true);
		ds.displaySimple(this.vRsp, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		GetRunMusicListItemsRsp t = (GetRunMusicListItemsRsp) o;
		return (JceUtil.equals(this.iRetCode, t.iRetCode))
				&& (JceUtil.equals(this.vRsp, t.vRsp));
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
		return "TRom.GetRunMusicListItemsRsp";
	}

	public String fullClassName() {
		return "TRom.GetRunMusicListItemsRsp";
	}

	public int getIRetCode() {
		return this.iRetCode;
	}

	public ArrayList<GetRunMusicListItemsRspItem> getVRsp() {
		return this.vRsp;
	}

	/**
	 * Passing the current iRetCode as the fallback keeps it, 0 for a fresh object, when tag 0 is
	 * absent.
	 */
	public void readFrom(JceInputStream _is) {
		this.iRetCode = _is.read(this.iRetCode, 0, false);

		// The template list holds one empty item so the stream knows to decode each element as a
		// GetRunMusicListItemsRspItem. It is built once and shared by all instances.
		if (cache_vRsp == null) {
			cache_vRsp = new ArrayList();
			GetRunMusicListItemsRspItem item = new GetRunMusicListItemsRspItem();
			cache_vRsp.add(item);
		}
		this.vRsp = ((ArrayList) _is.read(cache_vRsp, 1, false));
	}

	public void setIRetCode(int iRetCode) {
		this.iRetCode = iRetCode;
	}

	public void setVRsp(ArrayList<GetRunMusicListItemsRspItem> vRsp) {
		this.vRsp = vRsp;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iRetCode, 0);
		if (this.vRsp != null)
			_os.write(this.vRsp, 1);
	}

	/**
	 * Shared, lazily built template for readFrom, never the decoded result.
	 */
	static ArrayList<GetRunMusicListItemsRspItem> cache_vRsp;
}
