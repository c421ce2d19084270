// Stand-in for the TWS UI kit's base activity TwsActivity: an Activity with the kit's action bar and id-managed dialogs.
package android.app;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ActionMode;

import com.tencent.tws.assistant.app.TwsDialog;

/**
 * Dialogs managed by id work like Activity.showDialog/dismissDialog.
 */
public class TwsActivity extends Activity {

    private com.tencent.tws.assistant.app.ActionBar twsActionBar;
    private final SparseArray<TwsDialog> twsDialogs = new SparseArray<TwsDialog>();

    /** The same action bar on every call. */
    public com.tencent.tws.assistant.app.ActionBar getTwsActionBar() {
        if (twsActionBar == null) {
            twsActionBar = new com.tencent.tws.assistant.app.ActionBar(this);
        }
        return twsActionBar;
    }

    /**
     * The first show of an id builds the dialog with onCreateTwsDialog and keeps it if it is not null;
     * later shows reuse it. onPrepareTwsDialog runs before every show. A null dialog is not kept, so the
     * next show asks onCreateTwsDialog again.
     */
    public void showTwsDialog(int id) {
        TwsDialog dialog = twsDialogs.get(id);
        if (dialog == null) {
            dialog = onCreateTwsDialog(id);
            if (dialog == null) {
                return;
            }
            twsDialogs.put(id, dialog);
        }
        onPrepareTwsDialog(id, dialog, null);
        dialog.show();
    }

    /** Throws IllegalArgumentException when no dialog was kept for the id. */
    public void dismissTwsDialog(int id) {
        TwsDialog dialog = twsDialogs.get(id);
        if (dialog == null) {
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via showTwsDialog");
        }
        dialog.dismiss();
    }

    protected TwsDialog onCreateTwsDialog(int id) {
        return null;
    }

    protected void onPrepareTwsDialog(int id, TwsDialog dialog, Bundle args) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        if (mode.getType() == ActionMode.TYPE_PRIMARY) {
            getTwsActionBar().onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if (mode.getType() == ActionMode.TYPE_PRIMARY) {
            getTwsActionBar().onActionModeFinished(mode);
        }
    }
}
