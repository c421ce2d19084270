/*
 * Builds a rounded button from a horizontal ProgressBar under a centred single-line TextView
 * inside a frame, with a StateListDrawable background for the pressed, focused and normal looks.
 * The constructor reads colours, border widths, radius and text from XML attributes into fields.
 * initViews then creates both children and the background from those fields. resetProgress swaps
 * in a transparent background and zeroes the bar, and restoreBackground rebuilds the state
 * background from the same fields, so the two calls can alternate.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.util.AttrIndexUtil;

public class RounderCornerProgressButton extends FrameLayout {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Used for both the progress fill and its border when no attributes give them.
     */
    private int defaultProgressColor = 0xff00ff00;
    /**
     * As an ARGB colour, -1 is 0xFFFFFFFF, opaque white, which every border state uses unless an
     * attribute overrides it.
     */
    private final int defaultNormalBorderColor = -1;
    private final int defaultFocusedBorderColor = -1;
    private final int defaultPressedBorderColor = -1;
    private final int defaultDisabledBorderColor = -1;
    /**
     * Border widths in px; by default the pressed state has no border.
     */
    private final int defaultNormalBorderWidth = 4;
    private final int defaultFocusedBorderWidth = 4;
    private final int defaultPressedBorderWidth = 0;
    private final int defaultDisabledBorderWidth = 4;
    /**
     * Corner radius in px; it also sets the text's side margins to a quarter of its value.
     */
    private final int defaultRadius = 40;
    /**
     * default background color
     */
    private int defaultBackgroundColor = 0x00000000;
    /**
     * default pressed background color
     */
    private int defaultPressedColor = 0xff888888;
    /**
     * The normal fill is copied into focusedBackgroundColor, so the focused fill always equals the
     * normal fill and only the border attributes can set focus apart.
     */
    private int normalBackgroundColor;

    private int focusedBackgroundColor;

    private int currentBackgroundColor;
    private int pressedBackgroundColor;

    private int defaultTextColor = Color.WHITE;
    /**
     * Default text size in px, applied with COMPLEX_UNIT_PX.
     */
    private int defaultTextSize = 48;
    private String text;
    private int textColor;
    private int textSize;
    private Context context;
    private int normalBorderColor;
    private int focusedBorderColor;
    private int pressedBorderColor;
    private int disabledBorderColor;
    private int normalBorderWidth;

    private int focusedBorderWidth;

    private int pressedBorderWidth;
    private int disabledBorderWidth;
    private int progressColor;
    private int progressBorderColor;
    private int progressBorderWidth;
    private int cornerRadius;


    public RounderCornerProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIndexUtil.attrIds, 0, 0);
        readAttributes(a);
        a.recycle();

        initViews();
    }

    /**
     * Each value is read at the index of its attribute within AttrIndexUtil.attrIds, the array the
     * TypedArray was obtained with, and falls back to the field default when absent. getDimension
     * returns px as a float and the int cast truncates, so 4.7 px becomes 4.
     */
    private void readAttributes(TypedArray a) {
        normalBackgroundColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.normal_background_color, AttrIndexUtil.attrIds),
                defaultBackgroundColor);
        pressedBackgroundColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.pressed_background_color, AttrIndexUtil.attrIds),
                defaultPressedColor);
        focusedBackgroundColor = normalBackgroundColor;
        currentBackgroundColor = normalBackgroundColor;

        normalBorderColor = a.getColor(AttrIndexUtil.indexOf(R.attr.normal_background_border_color,
                                               AttrIndexUtil.attrIds), defaultNormalBorderColor);
        focusedBorderColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.focused_background_border_color, AttrIndexUtil.attrIds),
                defaultFocusedBorderColor);
        pressedBorderColor = a.getColor(AttrIndexUtil.indexOf(R.attr.pressed_background_border_color,
                                                AttrIndexUtil.attrIds), defaultPressedBorderColor);
        disabledBorderColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.disabled_background_border_color, AttrIndexUtil.attrIds),
                defaultDisabledBorderColor);
        normalBorderWidth = (int) a.getDimension(
                AttrIndexUtil.indexOf(R.attr.normal_background_border_width, AttrIndexUtil.attrIds),
                defaultNormalBorderWidth);
        focusedBorderWidth = (int) a.getDimension(
                AttrIndexUtil.indexOf(R.attr.focused_background_border_width, AttrIndexUtil.attrIds),
                defaultFocusedBorderWidth);
        pressedBorderWidth = (int) a.getDimension(
                AttrIndexUtil.indexOf(R.attr.pressed_background_border_width, AttrIndexUtil.attrIds),
                defaultPressedBorderWidth);
        disabledBorderWidth = (int) a.getDimension(AttrIndexUtil.indexOf(
                R.attr.disabled_background_border_width, AttrIndexUtil.attrIds), defaultDisabledBorderWidth);

        progressColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.progress_color, AttrIndexUtil.attrIds),
                defaultProgressColor);
        progressBorderColor = a.getColor(
                AttrIndexUtil.indexOf(R.attr.progress_border_color, AttrIndexUtil.attrIds),
                defaultProgressColor);
        // There is no separate attribute for the progress border width; it matches the normal
        // border width.
        progressBorderWidth = normalBorderWidth;

        cornerRadius = (int) a
                .getDimension(AttrIndexUtil.indexOf(R.attr.radius, AttrIndexUtil.attrIds),
                        defaultRadius);

        textColor = a.getColor(AttrIndexUtil.indexOf(R.attr.text_color, AttrIndexUtil.attrIds),
                defaultTextColor);
        textSize = (int) a.getDimension(
                AttrIndexUtil.indexOf(R.attr.text_size, AttrIndexUtil.attrIds), defaultTextSize);
        // Null when the attribute is missing, in which case the TextView shows no text.
        text = a.getString(AttrIndexUtil.indexOf(R.attr.text, AttrIndexUtil.attrIds));
    }

    /**
     * Order matters here: the children are built from the fields readAttributes set, the progress
     * bar goes in at index 0 and the text at index 1, so the text is drawn over the fill.
     */
    private void initViews() {

        initLayout();

        textView = createTextView();

        progressBar = createProgressBar();

        removeAllViews();

        setupBackground(false);

        if (progressBar != null) {
            addView(progressBar, 0);
        }

        if (textView != null) {
            addView(textView, 1);
        }
    }

    /**
     * The button is clickable and focusable so the pressed and focused entries of the background
     * drawable can apply.
     */
    private void initLayout() {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setFocusable(true);
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Side margins of cornerRadius / 4 keep the text off the rounded ends; the default of 40
        // px gives 10 px on each side, and end ellipsizing handles text longer than the remaining
        // width.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = cornerRadius / 4;
        params.rightMargin = cornerRadius / 4;
        textView.setLayoutParams(params);
        return textView;
    }

    private ProgressBar createProgressBar() {
        // The horizontal style makes the bar determinate, so it draws the layered progress
        // drawable set below.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // The background and secondary layers are transparent (colour 0), so only the button
        // background and the progress fill show.
        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(0);
        bgd.setCornerRadius(cornerRadius);

        GradientDrawable sgd = new GradientDrawable();
        sgd.setColor(0);
        sgd.setCornerRadius(cornerRadius);
        ClipDrawable secondaryDrawable = new ClipDrawable(sgd, Gravity.START, ClipDrawable.HORIZONTAL);

        GradientDrawable pgd = new GradientDrawable();
        pgd.setColor(progressColor);
        pgd.setCornerRadius(cornerRadius);
        pgd.setStroke(progressBorderWidth, progressBorderColor);
        // A ClipDrawable reveals its shape from the start edge in proportion to its level, which
        // ProgressBar sets from progress / max.
        ClipDrawable clippingDrawable = new ClipDrawable(pgd, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable[] progressDrawables = { bgd, secondaryDrawable, clippingDrawable};

        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
        // ProgressBar finds the background, secondary-progress and progress layers by these ids
        // when it sets their levels.
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
        progressLayerDrawable.setId(2, android.R.id.progress);

        progressBar.setProgressDrawable(progressLayerDrawable);
        // With max 100, setProgress(50) clips the fill to the start half of the button.
        progressBar.setMax(100);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar.setProgress(0);
        return progressBar;
    }

    /**
     * A StateListDrawable uses the first entry whose states match. The empty state set matches
     * everything, so it must be added last, or the pressed and focused looks would never show.
     * With empty true, the only entry is a transparent colour.
     */
    private void setupBackground(boolean empty) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (empty) {
            ColorDrawable colorDrawable = new ColorDrawable(0);
            stateListDrawable.addState(new int[] {  }, colorDrawable);
        } else {
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setColor(normalBackgroundColor);
            normalDrawable.setStroke(normalBorderWidth, normalBorderColor);

            GradientDrawable focusedDrawable = new GradientDrawable();
            focusedDrawable.setCornerRadius(cornerRadius);
            focusedDrawable.setColor(focusedBackgroundColor);
            focusedDrawable.setStroke(focusedBorderWidth, focusedBorderColor);

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setColor(pressedBackgroundColor);
            pressedDrawable.setStroke(pressedBorderWidth, pressedBorderColor);

            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            stateListDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
            stateListDrawable.addState(new int[] {  }, normalDrawable);
        }

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(stateListDrawable);
        } else {
            setBackground(stateListDrawable);
        }
    }

    /**
     * The button stays transparent until restoreBackground is called.
     */
    public void resetProgress() {
        setupBackground(true);
        progressBar.setProgress(0);
    }

    public void restoreBackground() {
        setupBackground(false);
    }

    /**
     * ProgressBar clamps the value to the 0..100 range set in createProgressBar.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Resources.getText keeps any styling in the string resource, unlike getString.
     */
    public void setText(int resid) {
        textView.setText(getContext().getResources().getText(resid));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

}
