/*
 * Abstract binding for the activity_register layout. It holds final references to the back button,
 * the code and submit buttons, the title bar and three text input layouts, plus a bindable
 * RegisterListener that is set through the abstract setListener. The static inflate overloads
 * build the layout through DataBindingUtil, and the bind overloads wrap a view that is already
 * inflated. Each one falls back to the default DataBindingComponent when none is given.
 */
package com.albeno.yixun.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.deadline.statebutton.StateButton;
import com.albeno.ar.activity.account.register.RegisterListener;
import com.albeno.yixun.R;

public abstract class ActivityRegisterBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final StateButton btnCode;

  @NonNull
  public final StateButton btnSignIn;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilPhone;

  /**
   * Stays null until setListener runs, and getListener returns it directly.
   * ActivityRegisterBindingImpl ignores clicks while it is null.
   */
  @Bindable
  protected RegisterListener mListener;

  /**
   * The parameter order differs from the slot numbers used by the concrete binding, so the casts
   * there must follow this order.
   */
  protected ActivityRegisterBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageButton btnBack, StateButton btnCode, StateButton btnSignIn,
      RelativeLayout rlTitle, TextInputLayout tilCode, TextInputLayout tilPassword,
      TextInputLayout tilPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnCode = btnCode;
    this.btnSignIn = btnSignIn;
    this.rlTitle = rlTitle;
    this.tilCode = tilCode;
    this.tilPassword = tilPassword;
    this.tilPhone = tilPhone;
  }

  /**
   * Left abstract so the concrete binding can flag a rebind as well as store the value.
   */
  public abstract void setListener(@Nullable RegisterListener listener);

  @Nullable
  public RegisterListener getListener() {
    return mListener;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The new activity_register view is added to root only when attachToRoot is true and root is
    // non-null.
    return (ActivityRegisterBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_register, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Passes a null parent and false, so the caller must attach the returned root view.
    return (ActivityRegisterBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_register, null, false, bindingComponent);
  }

  public static ActivityRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityRegisterBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of an activity_register layout for the cast to hold.
    return (ActivityRegisterBinding)bind(bindingComponent, view, R.layout.activity_register);
  }
}
