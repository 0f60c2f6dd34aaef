/*
 * Abstract binding for the act_sign_in layout. It holds final references to the sign-in screen's
 * buttons, title bar, text input layouts and code area, plus a bindable SignInListener that a
 * concrete subclass stores through setListener. The static inflate overloads create the layout
 * through DataBindingUtil, and the bind overloads wrap a view that is already inflated. Each
 * overload without a DataBindingComponent passes the default component. Callers give the returned
 * object a listener, and the subclass then routes button clicks to it.
 */
package com.albeno.yixun.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.deadline.statebutton.StateButton;
import com.albeno.ar.activity.account.sign_in.SignInListener;
import com.albeno.yixun.R;

public abstract class ActSignInBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final StateButton btnCode;

  @NonNull
  public final StateButton btnSignIn;

  @NonNull
  public final AppCompatImageButton iBtnPhone;

  @NonNull
  public final AppCompatImageButton ibtnQQ;

  @NonNull
  public final AppCompatImageButton ibtnWechat;

  @NonNull
  public final ConstraintLayout layoutCode;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final AppCompatTextView textView4;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final TextInputLayout tilPhone;

  /**
   * getListener reads this field, and so does the concrete binding each time a click arrives. It
   * stays null until setListener runs, and ActSignInBindingImpl ignores clicks while it is null.
   */
  @Bindable
  protected SignInListener mListener;

  /**
   * The view arguments arrive already looked up and cast by the concrete subclass.
   * _localFieldCount is the number of observable fields the subclass watches; ActSignInBindingImpl
   * passes 0.
   */
  protected ActSignInBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton btnBack, StateButton btnCode, StateButton btnSignIn,
      AppCompatImageButton iBtnPhone, AppCompatImageButton ibtnQQ,
      AppCompatImageButton ibtnWechat, ConstraintLayout layoutCode, RelativeLayout rlTitle,
      AppCompatTextView textView4, TextInputLayout tilCode, TextInputLayout tilPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnCode = btnCode;
    this.btnSignIn = btnSignIn;
    this.iBtnPhone = iBtnPhone;
    this.ibtnQQ = ibtnQQ;
    this.ibtnWechat = ibtnWechat;
    this.layoutCode = layoutCode;
    this.rlTitle = rlTitle;
    this.textView4 = textView4;
    this.tilCode = tilCode;
    this.tilPhone = tilPhone;
  }

  /**
   * Abstract so that the concrete binding can mark itself dirty and request a rebind as well as
   * store the value.
   */
  public abstract void setListener(@Nullable SignInListener listener);

  @Nullable
  public SignInListener getListener() {
    return mListener;
  }

  @NonNull
  public static ActSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast holds only when act_sign_in resolves to an ActSignInBinding subclass. The inflated
    // view is added to root only when attachToRoot is true and root is non-null.
    return (ActSignInBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.act_sign_in, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return (ActSignInBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.act_sign_in, null, false, bindingComponent);
  }

  public static ActSignInBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActSignInBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Calls ViewDataBinding's static bind with the act_sign_in layout id. The view must be the
    // root of that layout for the cast to hold.
    return (ActSignInBinding)bind(bindingComponent, view, R.layout.act_sign_in);
  }
}
