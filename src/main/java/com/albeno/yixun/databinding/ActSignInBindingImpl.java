/*
 * Concrete binding for act_sign_in that connects six clickable views to a SignInListener. The
 * constructor maps the inflated views into slots and builds one
 * com.albeno.yixun.generated.callback.OnClickListener per clickable view, each with its own source
 * id. It then calls invalidateAll, so the next executeBindings attaches those callbacks. Every
 * click comes back through _internalCallbackOnClick, which switches on the source id and calls the
 * matching method on whatever mListener holds at that moment. mDirtyFlags, read and written under
 * synchronized(this), records what executeBindings still has to apply.
 */
package com.albeno.yixun.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.albeno.yixun.R;

public class ActSignInBindingImpl extends ActSignInBinding implements com.albeno.yixun.generated.callback.OnClickListener.Listener {

  /**
   * There are no included layouts, so mapBindings receives null for this argument.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Views referenced only by id get the fixed slots 7 to 11. Slots 0 to 6 are the root and the
    // six clickable views, which are found through their binding tags.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.rl_title, 7);
    sViewsWithIds.put(R.id.til_phone, 8);
    sViewsWithIds.put(R.id.layout_code, 9);
    sViewsWithIds.put(R.id.til_code, 10);
    sViewsWithIds.put(R.id.textView4, 11);
  }
  // bit 0x1: listener changed, bit 0x2: full rebind
  private long mDirtyFlags = -1L;
  /**
   * Slot 0 of the mapped array. It is kept only so its lookup tag can be cleared.
   */
  @NonNull
  private final android.support.constraint.ConstraintLayout rootLayout;
  @Nullable
  private final android.view.View.OnClickListener mCallbackCode;
  @Nullable
  private final android.view.View.OnClickListener mCallbackBack;
  @Nullable
  private final android.view.View.OnClickListener mCallbackWeibo;
  @Nullable
  private final android.view.View.OnClickListener mCallbackQq;
  @Nullable
  private final android.view.View.OnClickListener mCallbackWeChat;
  @Nullable
  private final android.view.View.OnClickListener mCallbackSignIn;

  public ActSignInBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 is the number of slots, indices 0 to 11, in the array that the private constructor casts.
    // It must cover every slot number used above and below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ActSignInBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow ActSignInBinding's parameter order, not the slot numbers. For example,
    // iBtnPhone is slot 6 but the fourth view argument. The 0 means no observable fields are
    // watched.
    super(bindingComponent, root, 0
        , (android.support.v7.widget.AppCompatImageButton) bindings[1]
        , (com.deadline.statebutton.StateButton) bindings[2]
        , (com.deadline.statebutton.StateButton) bindings[3]
        , (android.support.v7.widget.AppCompatImageButton) bindings[6]
        , (android.support.v7.widget.AppCompatImageButton) bindings[5]
        , (android.support.v7.widget.AppCompatImageButton) bindings[4]
        , (android.support.constraint.ConstraintLayout) bindings[9]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.support.v7.widget.AppCompatTextView) bindings[11]
        , (android.support.design.widget.TextInputLayout) bindings[10]
        , (android.support.design.widget.TextInputLayout) bindings[8]
        );
    // Clears the tags that mapBindings used to find these views.
    this.btnBack.setTag(null);
    this.btnCode.setTag(null);
    this.btnSignIn.setTag(null);
    this.iBtnPhone.setTag(null);
    this.ibtnQQ.setTag(null);
    this.ibtnWechat.setTag(null);
    this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Stores this binding on the root view, so a later bind call on the same view can find it.
    setRootTag(root);
    // listeners
    mCallbackCode = new com.albeno.yixun.generated.callback.OnClickListener(this, 2);
    mCallbackBack = new com.albeno.yixun.generated.callback.OnClickListener(this, 1);
    mCallbackWeibo = new com.albeno.yixun.generated.callback.OnClickListener(this, 6);
    mCallbackQq = new com.albeno.yixun.generated.callback.OnClickListener(this, 5);
    mCallbackWeChat = new com.albeno.yixun.generated.callback.OnClickListener(this, 4);
    mCallbackSignIn = new com.albeno.yixun.generated.callback.OnClickListener(this, 3);
    // Replaces the initial -1 with 0x2, so the first executeBindings attaches the click listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigned rather than ORed, so a pending 0x1 bit is dropped. 0x2 alone already makes
        // executeBindings do its full work.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit means work remains. Only executeBindings resets the flags to 0.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 is the only variable id this class accepts, and it is passed to setListener. Any other id
    // returns false and changes nothing.
    if (2 == variableId) {
      setListener((com.albeno.ar.activity.account.sign_in.SignInListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setListener(@Nullable com.albeno.ar.activity.account.sign_in.SignInListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      // Example: the constructor leaves the flags at 0x2, so a setListener call before the first
      // execute makes them 0x3.
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of property id 2, the same id that setVariable accepts.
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
      // The flags are copied and cleared under the lock, so bits set while the bindings run are
      // kept for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
    // Only a full rebind attaches the callbacks. A bit 0x1 change needs no work here, because each
    // click reads mListener at the moment it happens.
    if ((dirtyFlags & 0x2L) != 0) {
      this.btnBack.setOnClickListener(mCallbackBack);
      this.btnCode.setOnClickListener(mCallbackCode);
      this.btnSignIn.setOnClickListener(mCallbackSignIn);
      this.iBtnPhone.setOnClickListener(mCallbackWeibo);
      this.ibtnQQ.setOnClickListener(mCallbackQq);
      this.ibtnWechat.setOnClickListener(mCallbackWeChat);
    }
  }

  /**
   * Example: a tap on btnSignIn arrives as sourceId 3 and calls signIn(). If the listener is null,
   * the tap is ignored. getCode is the only method that receives the clicked view.
   */
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    switch(sourceId) {
      case 2: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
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
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.back();
        }
        break;
      }
      case 6: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.weibo();
        }
        break;
      }
      case 5: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.qq();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.weChat();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        com.albeno.ar.activity.account.sign_in.SignInListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.signIn();
        }
        break;
      }
    }
  }
}
