// Stand-in for the TWS UI kit's AlertDialog and its Builder: Android's alert dialog with real buttons.
package com.tencent.tws.assistant.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The Builder's "bottom buttons" are a row of real buttons in the dialog's content.
 */
public class AlertDialog extends TwsDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        private View view;
        private CharSequence[] bottomItems;
        private DialogInterface.OnClickListener bottomListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The flag asks for the bottom-button style; here bottom buttons show whenever items are set. */
        public Builder(Context context, boolean bottomButtonStyle) {
            this(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        /** The button dismisses the dialog after the listener, which may be null. */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * One button per label, in a row under the message. A click calls listener.onClick(dialog, index of
         * the label), then dismisses the dialog.
         */
        public Builder setBottomButtonItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            bottomItems = items;
            bottomListener = listener;
            return this;
        }

        /** One color code per bottom button. What the codes mean is not known, so they are not applied. */
        public Builder setBottomButtonColorItems(int[] colorItems) {
            return this;
        }

        /** Builds the dialog without showing it. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.setOnCancelListener(cancelListener);
            dialog.setView(bottomItems != null ? bottomButtons(dialog) : view);
            return dialog;
        }

        /** The bottom-button style; built as create() does. */
        public AlertDialog create(boolean bottomButtonStyle) {
            return create();
        }

        private View bottomButtons(final AlertDialog dialog) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < bottomItems.length; i++) {
                final int which = i;
                Button button = new Button(context);
                button.setText(bottomItems[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomListener.onClick(dialog, which);
                        dialog.dismiss();
                    }
                });
                row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return row;
        }
    }
}
