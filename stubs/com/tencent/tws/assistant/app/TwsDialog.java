// Stand-in for the TWS UI kit's TwsDialog, the base of the kit's dialogs: here Android's AlertDialog.
package com.tencent.tws.assistant.app;

import android.content.Context;

/**
 * Built on android.app.AlertDialog so the kit's AlertDialog and ProgressDialog are real alert dialogs with real buttons.
 */
public class TwsDialog extends android.app.AlertDialog {

    protected TwsDialog(Context context) {
        super(context);
    }
}
