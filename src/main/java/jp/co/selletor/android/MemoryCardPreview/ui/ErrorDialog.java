package jp.co.selletor.android.MemoryCardPreview.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's one error dialog: a title, a message and an OK button.
 */
public final class ErrorDialog {
    private static ErrorDialog sInstance;

    private final Context mContext;

    private AlertDialog mDialog;

    private DialogInterface.OnDismissListener mOnDismissListener;

    private ErrorDialog(Context context) {
        mContext = context;
    }

    /**
     * Gets the error dialog of a screen.
     *
     * @param context the activity that shows the dialog
     * @return the error dialog
     */
    public static synchronized ErrorDialog getInstance(Context context) {
        if (sInstance == null || (context != null && context != sInstance.mContext)) {
            sInstance = new ErrorDialog(context);
        }
        return sInstance;
    }

    /**
     * Shows an error; one already shown takes the new title and message.
     *
     * @param message the error message
     * @param title   the dialog's title
     */
    public void showDialog(String message, String title) {
        if (isShowing()) {
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            return;
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialog);
                }
            }
        });
        mDialog.show();
    }

    /**
     * @return true if an error is shown
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Dismisses the error shown.
     */
    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Sets what runs when an error is dismissed.
     *
     * @param listener the listener, or null for none
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }
}
