// Stand-in for the TWS UI kit's CheckBox: a plain android.widget.CheckBox.
package com.tencent.tws.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
