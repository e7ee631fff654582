/*
 * Shows a ProgressDialog during synchronisation, configured by style, title and message arguments.
 * MessageOnly gives an indeterminate spinner, and UploadProgress or DownloadProgress gives a
 * determinate horizontal bar. Callers push updates through setUploadProgress, setDownloadProgress
 * or setMessage, and each of these does nothing until the dialog exists. The progress setters also
 * act only when the style matches. A user cancel is forwarded to the optional CancelListener.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.fibre.callbacks.CancelListener;
import com.albevia.fibre.classes.Progress;
import com.albevia.fibre.synchronisation.DownloadProgress;
import com.albevia.fibre.synchronisation.UploadProgress;

import java.util.Map;

public class SynchronisationDialogFragment extends DialogFragment {
    private static final String MESSAGE = "Message";
    private static final String STYLE = "Style";
    private static final String TITLE = "Title";
    private CancelListener cancelListener;
    private DialogStyleEnum dialogStyle;
    private TextView messageTextView;

    public static SynchronisationDialogFragment instanceOf(DialogStyleEnum style, String title, String message) {
        SynchronisationDialogFragment fragment = new SynchronisationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        // Stored by enum name; onCreateDialog restores it with valueOf, so the two must use the
        // same names.
        bundle.putString(STYLE, style.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // onCancel runs when the dialog is cancelled, such as by the back key. It does not run on
        // a plain dismiss.
        if (cancelListener != null)
            cancelListener.onCancelled();
    }

    public void setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        int progressDialogStyle = ProgressDialog.STYLE_SPINNER;
        boolean indeterminate = true;

        String title = "Synchronisation";
        String message = null;
        Bundle arguments = getArguments();

        // Without arguments, the dialog shows "Synchronisation", no message and a spinner.
        // dialogStyle then stays null, so both progress setters ignore every call.
        if (arguments != null) {
            title = arguments.getString(TITLE);
            message = arguments.getString(MESSAGE);
            // valueOf throws if the stored style is missing or not a constant of DialogStyleEnum.
            dialogStyle = SynchronisationDialogFragment.DialogStyleEnum.valueOf(arguments.getString(STYLE));
            switch (dialogStyle) {
                case DownloadProgress:
                case UploadProgress:
                    indeterminate = false;
                    progressDialogStyle = ProgressDialog.STYLE_HORIZONTAL;
                    break;
                case MessageOnly:
                default:
                    break;
            }
        }

        dialog.setIndeterminate(indeterminate);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(progressDialogStyle);
        return dialog;
    }

    public void setUploadProgress(UploadProgress uploadProgress) {
        ProgressDialog dialog = (ProgressDialog)this.getDialog();
        // Calls made before the dialog is created, or for a different style, are ignored.
        if (uploadProgress != null && dialog != null && dialogStyle == SynchronisationDialogFragment.DialogStyleEnum.UploadProgress) {
            if (uploadProgress.tableProgress != null && uploadProgress.tableProgress.size() > 0) {
                int total = 0;
                int done = 0;
                // Sums all tables into one bar; tables at 5 of 10 and 3 of 3 give max 13 and
                // progress 8.
                for (Map.Entry<String, Progress> entry : uploadProgress.tableProgress.entrySet()) {
                    Progress progress = entry.getValue();

                    String text = null;
                    String tableName = entry.getKey();
                    done += progress.value;
                    total += progress.max;

                    if (progress.value == progress.max) {
                        text = String.format("%s upload completed (%s entries)\n", tableName, progress.max);
                    }
                    else if (progress.value > 0) {
                        text = String.format("Uploading %s (%d of %d)\n", tableName, progress.value, progress.max);
                    }
                    else {
                        text = String.format("%s (%d of %d)\n", tableName, progress.value, progress.max);
                    }
                }

                dialog.setMax(total);
                dialog.setProgress(done);
            }
            // Applied whenever the call is accepted, even when no table progress is present.
            dialog.setMessage(uploadProgress.message);
        }
    }

    public void setDownloadProgress(DownloadProgress downloadProgress) {
        ProgressDialog dialog = (ProgressDialog)this.getDialog();
        if (downloadProgress != null && dialog != null && dialogStyle == SynchronisationDialogFragment.DialogStyleEnum.DownloadProgress) {
            dialog.setMax(downloadProgress.total);
            dialog.setProgress(downloadProgress.progress);
        }
    }

    public void setMessage(String message) {
        ProgressDialog dialog = (ProgressDialog)this.getDialog();
        // The text view takes precedence when set, and otherwise the dialog's own message is
        // updated.
        if (messageTextView != null) {
            messageTextView.setText(message);
        } else if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public enum DialogStyleEnum {
        MessageOnly,
        UploadProgress,
        DownloadProgress
    }
}
