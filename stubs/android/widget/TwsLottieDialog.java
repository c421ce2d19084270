// Stand-in for the TWS UI kit's loading dialog TwsLottieDialog: a plain modal Dialog with a spinner and the message.
package android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

/**
 * Its one caller needs no more than a modal loading dialog with a message, so no Lottie animation is used.
 */
public class TwsLottieDialog extends Dialog {

    private TwsLottieDialog(Context context) {
        super(context);
    }

    /** Builds the dialog and returns it already showing. */
    public static TwsLottieDialog show(Context context, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        TwsLottieDialog dialog = new TwsLottieDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        content.addView(text);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
