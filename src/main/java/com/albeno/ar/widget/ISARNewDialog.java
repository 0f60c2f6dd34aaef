/*
 * Dialog that shows a caller-supplied layout centred in its window and holds a WebView and a close
 * image for callers. While the dialog is showing, AR object anchor support is switched off through
 * the Unity message manager. Dismissing it switches anchor support back on. Both steps happen only
 * when the SDK activity's static anchor flag is set.
 */
package com.albeno.ar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.albeno.ar.unity.ISARUnityMessageManager;
import com.albeno.sdk.activity.ISARSDKActivity;

public class ISARNewDialog extends Dialog {

    private static int dialogWidth = 307;

    private static int dialogHeight = 275;
    
    private WebView webView;
    private ImageView closeIv;

    public ISARNewDialog(Context context, View layout, int style) {
        this(context, dialogWidth, dialogHeight, layout, style);
    }

    public ISARNewDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void setCloseIv(ImageView image){
        this.closeIv = image;
    }

    public ImageView getCloseIv (){
        return this.closeIv;
    }

    @Override
    public void show() {
        // The window is shown first and anchoring is disabled afterwards. The flag is read again
        // at dismiss, so if it changes in between, the two calls are not paired.
        super.show();
        // disable anchor support while the dialog is shown
        if(ISARSDKActivity.IS_SUPPORT_ANCHOR)
        {
            ISARUnityMessageManager.setARObjectSupportAnchor(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // restore anchor support
        if(ISARSDKActivity.IS_SUPPORT_ANCHOR)
        {
            ISARUnityMessageManager.setARObjectSupportAnchor(true);
        }
    }
}
