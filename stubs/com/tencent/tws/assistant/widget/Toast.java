// Stand-in for the TWS UI kit's Toast: makeText/show backed by android.widget.Toast.
package com.tencent.tws.assistant.widget;

import android.content.Context;

public class Toast {

    private final android.widget.Toast toast;

    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    /** duration: 0 short, 1 long, as in android.widget.Toast. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return new Toast(android.widget.Toast.makeText(context, resId, duration));
    }

    public void show() {
        toast.show();
    }
}
