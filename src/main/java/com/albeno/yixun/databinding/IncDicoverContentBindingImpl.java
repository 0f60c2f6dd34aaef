/*
 * Binds inc_dicover_content, which has no includes and no observed fields. mapBindings fills four
 * slots: 0 is the root RelativeLayout, 1 the status layout, 2 the refresh layout, and 3 the list.
 * The constructor casts these into the fields. A single dirty bit under this object's lock tracks
 * whether a pass is due; executeBindings only clears it, because the layout writes no values to
 * its views.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.albeno.ar.frag.discover.PageStatusLayout;
import com.albeno.yixun.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class IncDicoverContentBindingImpl extends IncDicoverContentBinding  {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// There are no included layouts, so mapBindings uses only the id table.
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The slot order follows this table; the RecyclerView lands in slot 3 although it is the
		// parent's second view argument.
		sViewsWithIds.put(R.id.pageStatusLayout, 1);
		sViewsWithIds.put(R.id.refreshLayout, 2);
		sViewsWithIds.put(R.id.recyclerView, 3);
	}
	@NonNull
	private final RelativeLayout mboundView0;

	/**
	 * Set to -1 until invalidateAll sets it to 1.
	 */
	private long mDirtyFlags = -1L;
	public IncDicoverContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	private IncDicoverContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Zero observed fields, so no field change ever reaches onFieldChange.
		super(bindingComponent, root, 0
				, (PageStatusLayout) bindings[1]
						, (RecyclerView) bindings[3]
								, (SmartRefreshLayout) bindings[2]
				);
		this.mboundView0 = (RelativeLayout) bindings[0];
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// 1 is the only bit this binding uses.
			mDirtyFlags = 1;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// A nonzero value means a pass is still due, including the -1 state before
			// invalidateAll runs.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Clears the flags so hasPendingBindings returns false after the pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No field is registered, so no change can mark this binding dirty.
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		return true;
	}
}
