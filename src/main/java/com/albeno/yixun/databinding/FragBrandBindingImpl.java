/*
 * Concrete binding for frag_brand with no variables and no expressions of its own. Its work is to
 * map the views, keep the included content binding in step with itself, and watch that binding for
 * changes. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all pass
 * through to contentView, so this binding counts as settled only when both bindings are.
 * onFieldChange sets bit 0x1 when contentView reports field 0.
 */
package com.albeno.yixun.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.albeno.yixun.R;

public class FragBrandBindingImpl extends FragBrandBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // There are 9 slots. The root, in slot 0, contains one include of inc_dicover_content, and the
    // binding for that include goes into slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, 
        new String[] {"inc_dicover_content"},
        new int[] {1},
        new int[] {R.layout.inc_dicover_content});
    // Slots 2 to 8 hold views referenced only by id.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.appbar, 2);
    sViewsWithIds.put(R.id.collapsingToolbar, 3);
    sViewsWithIds.put(R.id.ivPlaceholder, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.tvTitle, 6);
    sViewsWithIds.put(R.id.titleIcon, 7);
    sViewsWithIds.put(R.id.circleImgView, 8);
  }
  // bit 0x1: included content changed, bit 0x2: full rebind
  private long mDirtyFlags = -1L;
  @NonNull
  private final android.support.design.widget.CoordinatorLayout rootLayout;

  public FragBrandBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private FragBrandBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 means one local field, field 0, which is contentView and is watched by onFieldChange.
    super(bindingComponent, root, 1
        , (android.support.design.widget.AppBarLayout) bindings[2]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[8]
        , (android.support.design.widget.CollapsingToolbarLayout) bindings[3]
        , (com.albeno.yixun.databinding.IncDicoverContentBinding) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[7]
        , (android.support.v7.widget.Toolbar) bindings[5]
        , (android.widget.TextView) bindings[6]
        );
    this.rootLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Replaces the initial -1 with 0x2 and also invalidates contentView.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    contentView.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding counts as pending here. So after this binding executes,
    // a child that is still dirty makes this return true.
    if (contentView.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the owner on, so the included binding runs under the same lifecycle.
    contentView.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onContentViewChanged((com.albeno.yixun.databinding.IncDicoverContentBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 sets bit 0x1 and reports a change. Any other id returns false and causes no
   * rebind.
   */
  private boolean onContentViewChanged(com.albeno.yixun.databinding.IncDicoverContentBinding ContentView, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // The flags are cleared but never read. The only work done is executing contentView's
      // pending bindings.
      mDirtyFlags = 0;
    }
    executeBindingsOn(contentView);
  }
}
