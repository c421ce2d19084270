// Stand-in for the TWS UI kit's TwsButton: an android.widget.Button that can show a progress fill behind its text.
package com.tencent.tws.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class TwsButton extends Button {

    private final Paint progressPaint = new Paint();
    private int progress;

    {
        progressPaint.setColor(0x4000A0E0);
    }

    public TwsButton(Context context) {
        super(context);
    }

    public TwsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Percent from 0 to 100: that share of the button, from the left, is filled; 0 shows no fill. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
