/*
 * Shows a titleless upload-error dialog with a cancel button and a retry button. Each button first
 * notifies the IUploadVideoErrorListener, if one is set. It then dismisses the dialog with state
 * loss allowed, so a press after the host has saved its state does not throw.
 */
package com.albeno.ar.frag;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.albeno.yixun.R;

public class ShareUploadErrorDialogFragment extends DialogFragment implements View.OnClickListener {

    private IUploadVideoErrorListener errorListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dlg_video_share_upload_error, container, false);

        // Removing the title and making the window background transparent leave only the inflated
        // layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)rootView.findViewById(R.id.tv_dlg_upload_video_error_cancel)).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.tv_dlg_upload_video_error_retry)).setOnClickListener(this);

        return rootView;
    }

    public void setUploadErrorListener(IUploadVideoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(View v) {
        // Both cases notify the listener before dismissing. A click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_dlg_upload_video_error_cancel: {
                if (errorListener != null) {
                    errorListener.onCancelUpload();
                }
                dismissAllowingStateLoss();
                break;
            }

            case R.id.tv_dlg_upload_video_error_retry: {
                if (errorListener != null) {
                    errorListener.onRetryUpload();
                }
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    public interface IUploadVideoErrorListener {
        void onCancelUpload();

        void onRetryUpload();
    }
}
