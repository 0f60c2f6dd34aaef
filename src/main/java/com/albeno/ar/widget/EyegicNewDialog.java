/*
 * Dialog that shows a caller-built layout, using the given theme style, centred in its window. It
 * holds references to a WebView and a close image that callers set and read back; the dialog
 * itself does nothing with them.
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

public class EyegicNewDialog extends Dialog {

    /**
     * Default size handed on by the three-argument constructor.
     */
    private static int dialogWidth = 307;

    private static int dialogHeight = 275;
    
    private WebView webView;
    private ImageView closeIv;

    public EyegicNewDialog(Context context, View layout, int style) {
        this(context, dialogWidth, dialogHeight, layout, style);
    }

    public EyegicNewDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the gravity is changed on the window attributes before they are written back.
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
}
