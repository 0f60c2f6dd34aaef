/*
 * Builder around a progress dialog: setters store look and behaviour in outer fields, setStyle or
 * setCustomView hands a view to the inner dialog, and show() displays it. The dialog reads those
 * fields only in onCreate, which runs on its first show, so styling setters belong before show().
 * Progress and messages go through the dialog into the label text, and reach the view only when it
 * implements PDIndeterminate.
 */
package com.albeno.sdk.offline.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albeno.sdk.R;

/**
 * <p>
 * 功能描述 : 自定义View样式下载资源、检测更新等
 */

public class PDManager {

  public enum Style{

    PROGRESS_DETERMINATE
  }

  private final Context  context;
  private ProgressDialog dialog;

  private float   dimAmount;
  private int     windowColor;
  private float   cornerRadius;
  private String  label;
  private int     animationSpeed;
  /**
   * An unset maxProgress stays 0, so with autoDismiss on, the first updateProgress call already
   * closes the dialog.
   */
  private int     maxProgress;
  private boolean cancellable;
  private boolean autoDismiss;

  public PDManager(Context context){
    this.context = context;
    this.dialog = new ProgressDialog(context);

    this.dimAmount = 0.0f;
    this.windowColor = context.getResources().getColor(R.color.color_ar_tips_background);
    this.animationSpeed = 1;
    this.cornerRadius = 10;
  }

  public static PDManager create(Context context){

    return new PDManager(context);
  }

  public PDManager setStyle(Style style){

    PDIndeterminate customView = null;

    // PROGRESS_DETERMINATE is the only style; it builds a PDImgView, which setCustomView2 also
    // keeps as the progress target.
    switch (style) {

      case PROGRESS_DETERMINATE:
        customView = new PDImgView(context);
        break;
    }

    dialog.setCustomView2((View)customView);

    return this;
  }

  public PDManager setDimAmount(float dimAmount) {

    // Values outside 0..1 are ignored, and the last accepted amount (default 0, no dimming) stays.
    if (dimAmount >= 0 && dimAmount <= 1) {
      this.dimAmount = dimAmount;
    }

    return this;
  }

  public PDManager setWindowColor(int windowColor) {

    this.windowColor = windowColor;
    return this;
  }

  public PDManager setCornerRadius(float cornerRadius) {

    this.cornerRadius = cornerRadius;
    return this;
  }

  public PDManager setAnimationSpeed(int scale) {

    this.animationSpeed = scale;
    return this;
  }

  public PDManager setLabel(String label) {

    this.label = label;
    return this;
  }

  public PDManager setMaxProgress(int maxProgress) {

    this.maxProgress = maxProgress;
    return this;
  }

  public void setProgress(int progress){
    // An empty position makes the label plain percentage text.
    dialog.updateProgress(progress, "");
  }

  public void setProgressWithPos(int progress, String pos){
    dialog.updateProgress(progress, pos);
  }

  public void setMessage(String message){
    dialog.showMessage(message);
  }

  public PDManager setCustomView(View customView) {

    if (customView == null) {
      throw new RuntimeException("Custom view must not be null!");
    }

    dialog.setCustomView2(customView);
    return this;
  }

  public PDManager setCancellable(boolean cancellable) {

    this.cancellable = cancellable;
    // Stores the flag for onCreate and also applies it at once, since the dialog already exists.
    if(dialog!=null){
      dialog.setCancelable(cancellable);
    }

    return this;
  }

  public PDManager setCancelListener(final DialogInterface.OnCancelListener listener) {

    this.cancellable = listener != null;
    if(dialog!=null){

      this.cancellable = false;
      dialog.setCancelable(cancellable);
      dialog.setOnCancelListener(listener);
    }

    return this;
  }

  public PDManager setAutoDismiss(boolean autoDismiss) {

    this.autoDismiss = autoDismiss;
    return this;
  }

  public PDManager show(){

    if(!isShowing()){
      dialog.show();
    }

    return this;
  }

  public boolean isShowing(){

     return dialog!=null && dialog.isShowing();
  }

  public void dismiss(){

    // Exceptions from dismiss are printed and swallowed, so callers never see them.
    if(dialog!=null && dialog.isShowing()){
      try{
        dialog.dismiss();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  private class ProgressDialog extends Dialog {

    private PDIndeterminate indeterminateView;
    private View customView;
    private TextView labelView;

    public ProgressDialog(Context context) {
      super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // 没有对话框头部
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dlg_progress);

      Window window = this.getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // FLAG_DIM_BEHIND together with dimAmount sets how dark the screen behind the dialog gets; 0
      // leaves it undimmed.
      window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      WindowManager.LayoutParams params = window.getAttributes();
      params.dimAmount = dimAmount;
      window.setAttributes(params);

      // Touches outside never close it; cancelling by back key follows the cancellable field as it
      // is at creation time.
      this.setCanceledOnTouchOutside(false);
      this.setCancelable(cancellable);

      initViews();
    }

    private void initViews(){

      PDBackgroundLayout bgView = (PDBackgroundLayout) findViewById(R.id.background);
      bgView.setBaseColor(windowColor);
      bgView.setCornerRadius(cornerRadius);

      FrameLayout containerView = (FrameLayout)findViewById(R.id.container);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // Expects setStyle or setCustomView to have run before the first show; the view is added
      // once, wrap-content, into the container.
      containerView.addView(customView, params);

      if(indeterminateView != null){
        indeterminateView.setMax(maxProgress);
        // An animationSpeed of 1 keeps PDImgView at its 83 ms frame delay.
        indeterminateView.setAnimationSpeed(animationSpeed);
      }

      labelView = (TextView) findViewById(R.id.label);
      // With no label set, the label view keeps the visibility given by the layout.
      if(label != null){

        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
      }
    }

    public void updateProgress(int value, String pos){
      if(indeterminateView != null){
        indeterminateView.setProgress(value);

        if(TextUtils.isEmpty(pos)){
          // setLabel here is PDManager's, replacing the stored label: value 42 with pos "3/10"
          // gives "42% (3/10)", which is then formatted into the download tip string.
          setLabel(value+"%");
        }else{
          setLabel(value+"% ("+pos+")");
        }

        // Before onCreate, labelView is null, so only the stored label changes and initViews shows
        // it later.
        if(labelView != null && label != null){

          labelView.setText(context.getResources().getString(R.string.home_dialog_tip_download, PDManager.this.label));
          labelView.setVisibility(View.VISIBLE);
        }

        if(autoDismiss && value >= maxProgress){
          dismiss();
        }
      }
    }

    public void showMessage(String message){

      if(isShowing()){
        dismiss();
      }

      if(indeterminateView != null){

        // The message replaces the stored label and, when it is non-empty and the views exist,
        // becomes the label text as is.
        setLabel(message);

        if(labelView != null && !TextUtils.isEmpty(label)){

          labelView.setText(PDManager.this.label);
          labelView.setVisibility(View.VISIBLE);
        }

        if(autoDismiss){
          dismiss();
        }
      }

    }

    public void setCustomView2(View view){

      // Null is ignored; a view that is not a PDIndeterminate is shown but receives no progress or
      // speed updates.
      if (view != null) {
        if (view instanceof PDIndeterminate) {
          indeterminateView = (PDIndeterminate) view;
        }
        customView = view;
      }
    }
  }
}
