/*
 * Custom alert dialog whose Builder stores the title, content view, cancelability and two button
 * settings in AlertParams. Nothing touches any view until create, which inflates dialog_my_alert
 * and wires the settings into it. The dialog keeps a reference to its Builder so that getButton
 * returns the inflated buttons instead of AlertDialog's own, which means create must run before
 * those buttons exist.
 */
package com.zenrevex.core.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrevex.core.R;

/**
 * 通用提示弹窗
 */
public class MyAlertDialog extends AlertDialog {
    /**
     * Set only by the Builder constructor; the other constructors leave it null.
     */
    Builder mbuilder;

    protected MyAlertDialog(Context context) {
        super(context);
    }

    protected MyAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MyAlertDialog(Builder builder, int theme) {
        super(builder.P.mContext, theme);
        mbuilder = builder;
    }

    @Override
    public Button getButton(int whichButton) {
        if (whichButton == BUTTON_POSITIVE) {
            return mbuilder.positiveBt;
        } else if (whichButton == BUTTON_NEGATIVE) {
            return mbuilder.negativeBt;
        }
        return super.getButton(whichButton);
    }

    /**
     * Holder for builder settings; unset fields keep Java defaults, so mCancelable starts false
     * and texts, listeners, title and view start null.
     */
    static class AlertParams {

        public Context mContext;

        public boolean mCancelable;

        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;

        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;

        public String title;

        public View view;

        AlertParams(Context context) {
            mContext = context;
        }
    }

    public static class Builder {
        AlertParams P;
        private View mLayout;
        private TextView mTitle;
        private FrameLayout mView;
        /**
         * Package-visible so MyAlertDialog.getButton can return them; reassigned on every create
         * call.
         */
        Button positiveBt;
        Button negativeBt;

        public Builder(Context context) {
            P = new AlertParams(context);
        }

        public Builder setTitle(String title) {
            P.title = title;
            return this;
        }

        public Builder setView(View view) {
            P.view = view;
            return this;
        }



        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }


        /**
         * Each call inflates a fresh layout for a new dialog from the current params, so later
         * setter calls only affect dialogs created afterwards. The exception is button listeners,
         * which the click handlers read from P at tap time.
         */
        public AlertDialog create() {
            final MyAlertDialog dialog = new MyAlertDialog(this, 0);
            mLayout = LayoutInflater.from(P.mContext).inflate(R.layout.dialog_my_alert, null, false);
            // Defaults to false, so back presses and outside taps do not cancel the dialog unless
            // setCancelable(true) was called.
            dialog.setCancelable(P.mCancelable);
            dialog.setView(mLayout);
            mTitle = mLayout.findViewById(R.id.tv_title);
            mView = mLayout.findViewById(R.id.fl_view);
            positiveBt = mLayout.findViewById(R.id.bt_positive);
            negativeBt = mLayout.findViewById(R.id.bt_negative);
            // Hidden first, so a null or empty title, e.g. setTitle(""), shows no header.
            mTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(P.title)) {
                mTitle.setText(P.title);
                mTitle.setVisibility(View.VISIBLE);
            }
            if (P.view != null) {
                // addView throws if the view already has a parent, so one view can go into only
                // one created dialog.
                mView.addView(P.view);
            }

            // A button gets text, visibility and a click handler only when its text is non-empty;
            // otherwise it keeps the layout's defaults.
            if (!TextUtils.isEmpty(P.mPositiveButtonText)) {
                positiveBt.setText(P.mPositiveButtonText);
                positiveBt.setVisibility(View.VISIBLE);
                positiveBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener must dismiss the dialog itself if needed; without one the tap
                        // dismisses it.
                        if (P.mPositiveButtonListener == null) {
                            dialog.dismiss();
                        } else {
                            P.mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            if (!TextUtils.isEmpty(P.mNegativeButtonText)) {
                negativeBt.setText(P.mNegativeButtonText);
                negativeBt.setVisibility(View.VISIBLE);
                negativeBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the positive button, with BUTTON_NEGATIVE passed to the
                        // listener.
                        if (P.mNegativeButtonListener == null) {
                            dialog.dismiss();
                        } else {
                            P.mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }
            return dialog;
        }

    }
}
