/*
 * Concrete binding for item_discover_content. mapBindings yields three slots (the LinearLayout
 * root, the title and the grid), and the base class receives the last two. There are no variables,
 * so a rebind pass only clears mDirtyFlags.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

public class ItemDiscoverContentBindingImpl extends ItemDiscoverContentBinding  {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.title, 1);
		// The title is slot 1 and the grid is slot 2; with the root in slot 0 this makes the 3
		// slots passed to mapBindings.
		sViewsWithIds.put(R.id.rvContent, 2);
	}
	/**
	 * The root is kept here because the base class has no field for it.
	 */
	@NonNull
	private final LinearLayout mboundView0;

	private long mDirtyFlags = -1L;
	public ItemDiscoverContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}
	private ItemDiscoverContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The argument order must match the base constructor, grid first and then title, or the
		// casts put the wrong view in each field.
		super(bindingComponent, root, 0
				, (RecyclerView) bindings[2]
				, (TextView) bindings[1]
				);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Replaces the initial -1 with 1, keeping hasPendingBindings true until the next
			// executeBindings.
			mDirtyFlags = 1;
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
		// Returns true for every id and stores nothing.
		return true;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}
}
