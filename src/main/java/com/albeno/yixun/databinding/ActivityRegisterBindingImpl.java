/*
 * Concrete binding for activity_register that routes three clickable views to a RegisterListener.
 * The constructor fills eight view slots and creates one click callback per clickable view, using
 * source ids 1 to 3. It then invalidates, so the first executeBindings attaches the callbacks.
 * Clicks come back through _internalCallbackOnClick, which calls the matching method on the
 * current mListener. mDirtyFlags, read and written under synchronized(this), tracks pending work.
 */
package com.albeno.yixun.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.albeno.yixun.R;

public class ActivityRegisterBindingImpl extends ActivityRegisterBinding implements com.albeno.yixun.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Slots 4 to 7 hold views referenced only by id. Slots 0 to 3 are the root and the three
    // clickable views.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.rl_title, 4);
    sViewsWithIds.put(R.id.til_phone, 5);
    sViewsWithIds.put(R.id.til_code, 6);
    sViewsWithIds.put(R.id.til_password, 7);
  }
  // bit 0x1: listener changed, bit 0x2: full rebind
  private long mDirtyFlags = -1L;
  @NonNull
  private final android.support.constraint.ConstraintLayout rootLayout;
  @Nullable
  private final android.view.View.OnClickListener mCallbackRegister;
  @Nullable
  private final android.view.View.OnClickListener mCallbackCode;
  @Nullable
  private final android.view.View.OnClickListener mCallbackBack;

  public ActivityRegisterBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 is the number of slots, indices 0 to 7, that the private constructor reads.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ActivityRegisterBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow ActivityRegisterBinding's parameter order, so tilCode (slot 6) and
    // tilPassword (slot 7) come before tilPhone (slot 5).
    super(bindingComponent, root, 0
        , (android.support.v7.widget.AppCompatImageButton) bindings[1]
        , (com.deadline.statebutton.StateButton) bindings[2]
        , (com.deadline.statebutton.StateButton) bindings[3]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.support.design.widget.TextInputLayout) bindings[6]
        , (android.support.design.widget.TextInputLayout) bindings[7]
        , (android.support.design.widget.TextInputLayout) bindings[5]
        );
    this.btnBack.setTag(null);
    this.btnCode.setTag(null);
    this.btnSignIn.setTag(null);
    this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    mCallbackRegister = new com.albeno.yixun.generated.callback.OnClickListener(this, 3);
    mCallbackCode = new com.albeno.yixun.generated.callback.OnClickListener(this, 2);
    mCallbackBack = new com.albeno.yixun.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 alone asks executeBindings for the full pass and drops any pending 0x1.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only id 2 sets the listener. Any other id returns false and changes nothing.
    if (2 == variableId) {
      setListener((com.albeno.ar.activity.account.register.RegisterListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setListener(@Nullable com.albeno.ar.activity.account.register.RegisterListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      // A listener change only sets bit 0x1. Nothing is reattached, because clicks read mListener
      // when they happen.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are taken and cleared under the lock, so bits set during the run survive to the
      // next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.albeno.ar.activity.account.register.RegisterListener listener = mListener;
    // Example: flags of 0x2 or 0x3 attach all three callbacks, while a later 0x1 on its own does
    // nothing here.
    if ((dirtyFlags & 0x2L) != 0) {
      this.btnBack.setOnClickListener(mCallbackBack);
      this.btnCode.setOnClickListener(mCallbackCode);
      this.btnSignIn.setOnClickListener(mCallbackRegister);
    }
  }

  /**
   * Each case reads the current listener and does nothing if it is null. getCode is the only
   * method that receives the clicked view.
   */
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    switch(sourceId) {
      case 2: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.register.RegisterListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.getCode(callbackArg_0);
        }
        break;
      }
      case 1: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.register.RegisterListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.back();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.register.RegisterListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.register();
        }
        break;
      }
    }
  }
}
