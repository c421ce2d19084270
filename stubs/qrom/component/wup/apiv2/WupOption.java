// Stand-in for the QRom WUP client's request option (qrom.component.wup.apiv2.WupOption): the kind
// of request. Own design, written from the music plug-in's calls.
package qrom.component.wup.apiv2;

public class WupOption {

    public enum WupType {
        WUP_NORMAL_REQUEST
    }

    protected final WupType wupType;

    public WupOption(WupType wupType) {
        this.wupType = wupType;
    }
}
