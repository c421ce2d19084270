// Stand-in for the TWS UI kit's ProgressDialog: the kit's AlertDialog with a progress bar.
package com.tencent.tws.assistant.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A spinner (style 0) or a horizontal bar (style 1) that follows setMax/setProgress, also while showing.
 */
public class ProgressDialog extends AlertDialog {

    private int style;
    private int max = 100;
    private int progress;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    /** 0 spinner, 1 horizontal bar; takes effect when the dialog is first shown. */
    public void setProgressStyle(int style) {
        this.style = style;
    }

    public void setMax(int max) {
        this.max = max;
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        progressBar = new ProgressBar(getContext(), null, style == 1
                ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        int pad = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        setView(progressBar, pad, 0, pad, 0);
        super.onCreate(savedInstanceState);
    }
}
