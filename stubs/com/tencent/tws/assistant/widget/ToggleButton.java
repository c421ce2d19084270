// Stand-in for the TWS UI kit's ToggleButton: an android.widget.ToggleButton whose text can be kept fixed.
package com.tencent.tws.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleButton extends android.widget.ToggleButton {

    private boolean fixedText;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true keeps the text given to setText; false (the default) lets it follow textOn/textOff as the state changes. */
    public void setFixedText(boolean fixed) {
        fixedText = fixed;
    }

    @Override
    public void setChecked(boolean checked) {
        CharSequence text = getText();
        super.setChecked(checked);
        if (fixedText) {
            setText(text);
        }
    }
}
