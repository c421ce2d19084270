/*
 * A TextView that sizes its four compound drawables from custom attributes and, when the centered
 * flag is off, moves them away from the middle. readAttributes loads the sizes and the flag once,
 * during construction. onSizeChanged records the new width and recomputes the bounds of each
 * drawable that is present through setDrawableBounds. It then reapplies them with
 * setCompoundDrawables, so those bounds are kept.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alvalin.tws.phoneside.musictransfer.StyleableIds;

public class TextViewDrawable extends AppCompatTextView {
    /**
     * Pixel sizes from the layout. A value of 0, the default, means the drawable's intrinsic size
     * is used.
     */
    private int drawableLeftWidth;
    private int drawableTopWidth;
    private int drawableRightWidth;
    private int drawableBottomWidth;

    private int drawableLeftHeight;
    private int drawableTopHeight;
    private int drawableRightHeight;
    private int drawableBottomHeight;

    private int viewWidth;
    private int viewHeight;

    /**
     * Read from the isAliganCenter attribute. When true, the offsets stay at zero and only the
     * size is applied.
     */
    private boolean centered = true;
    private boolean initialized = false;

    public TextViewDrawable(Context context) {
        this(context, null);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.TextViewDrawable);
        drawableLeftWidth = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableLeftWidth, 0);
        drawableTopWidth = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableTopWidth, 0);
        drawableRightWidth = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableRightWidth, 0);
        drawableBottomWidth = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableBottomWidth, 0);

        drawableLeftHeight = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableLeftHeight, 0);
        drawableTopHeight = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableTopHeight, 0);
        drawableRightHeight = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableRightHeight, 0);
        drawableBottomHeight = a.getDimensionPixelSize(StyleableIds.Styleable.TextViewDrawable_drawableBottomHeight, 0);
        centered = a.getBoolean(StyleableIds.Styleable.TextViewDrawable_isAliganCenter, true);
        a.recycle();
    }

    private void setDrawableBounds(Drawable drawable, int which, int drawableWidth, int drawableHeight) {
        int left = 0, top = 0;
        int right = 0, bottom = 0;

        // A size of zero falls back to the intrinsic size, so an attribute left out keeps the
        // drawable's natural dimension.
        if (drawableWidth == 0) {
            drawableWidth = drawable.getIntrinsicWidth();
        }
        if (drawableHeight == 0) {
            drawableHeight = drawable.getIntrinsicHeight();
        }
        // The value of which follows the order of getCompoundDrawables: 0 is left, 1 top, 2 right
        // and 3 bottom.
        switch (which) {
            case 0: // left
                if (centered) {
                    top = 0;
                } else {
                    // Moves the drawable up by half the text block's height less half a line. For
                    // example, with 3 lines of 40 px, top = -120/2 + 40/2 = -40.
                    top = -(getLineCount() * getLineHeight()) / 2 + getLineHeight() / 2;
                }
                bottom = top + drawableHeight;
                right = drawableWidth;
                break;
            case 1: // top
            case 3: // bottom
                if (centered) {
                    left = 0;
                } else {
                    // Moves the drawable left by half the view width less half its own width. For
                    // example, with viewWidth 300 and a width of 40, left = -150 + 20 = -130.
                    left = -viewWidth / 2 + drawableWidth / 2;
                }
                bottom = top + drawableHeight;
                right = left + drawableWidth;
                break;
            case 2: // right
                if (centered) {
                    top = 0;
                } else {
                    top = -(getLineCount() * getLineHeight()) / 2 + getLineHeight() / 2;
                }
                bottom = top + drawableHeight;
                // In both side cases the box starts at left 0, so only the vertical offset
                // changes.
                right = drawableWidth;
                break;
            default:
                break;
        }
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are stored before the bounds are computed, because the top and bottom cases read
        // viewWidth.
        viewWidth = w;
        viewHeight = h;
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable top = drawables[1];
        Drawable right = drawables[2];
        Drawable bottom = drawables[3];
        if (left != null) {
            setDrawableBounds(left, 0, drawableLeftWidth, drawableLeftHeight);
        }
        if (top != null) {
            setDrawableBounds(top, 1, drawableTopWidth, drawableTopHeight);
        }
        if (right != null) {
            setDrawableBounds(right, 2, drawableRightWidth, drawableRightHeight);
        }
        if (bottom != null) {
            setDrawableBounds(bottom, 3, drawableBottomWidth, drawableBottomHeight);
        }
        // setCompoundDrawables keeps the bounds just set, unlike the variant that applies
        // intrinsic bounds.
        setCompoundDrawables(left, top, right, bottom);
    }
}
