/*
 * Builds the praised-history binding from a six-slot array that mapBindings fills in one walk of
 * the tree. Slot 0 is the root layout, kept in a private field because the base class has none for
 * it; slot 1 is the included content binding; slots 2 to 5 are the views with ids. A lock-guarded
 * dirty mask records a full invalidation (2) or a change reported by the included binding (0x1).
 * executeBindings clears the mask and runs the child's pending bindings, because this layout
 * writes no values of its own.
 */
package com.albeno.yixun.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

public class FragPraisedHistoryPageBindingImpl extends FragPraisedHistoryPageBinding  {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// Six slots: the root, one include, and four views with ids.
		sIncludes = new ViewDataBinding.IncludedLayouts(6);
		// The include sits under the root in slot 0, and its binding is placed in slot 1.
		sIncludes.setIncludes(0, 
				new String[] {"inc_dicover_content"},
				new int[] {1},
				new int[] {R.layout.inc_dicover_content});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.rlTitle, 2);
		sViewsWithIds.put(R.id.ibBack, 3);
		// tvTitle goes to slot 4 and is cast to TextView in the constructor.
		sViewsWithIds.put(R.id.tvTitle, 4);
		sViewsWithIds.put(R.id.ivClear, 5);
	}
	/**
	 * The root RelativeLayout from slot 0; only its tag is touched.
	 */
	@NonNull
	private final RelativeLayout mboundView0;

	/**
	 * Starts with all bits set; invalidateAll then narrows it to 2.
	 */
	private long mDirtyFlags = -1L;
	public FragPraisedHistoryPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}
	private FragPraisedHistoryPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// One observed local field: the included binding, under id 0.
		super(bindingComponent, root, 1
				, (IncDicoverContentBinding) bindings[1]
						, (ImageButton) bindings[3]
								, (ImageView) bindings[5]
										, (RelativeLayout) bindings[2]
												, (TextView) bindings[4]
				);
		this.mboundView0 = (RelativeLayout) bindings[0];
		// Clears the inflation tag before setRootTag stores this binding on the root view.
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Overwrites any pending 0x1 bit, because the full pass covers that change.
			mDirtyFlags = 2;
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
		// Pending work in either this binding or the child counts.
		if (contentView.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		contentView.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Only local field 0 exists; every other id returns false.
		switch (localFieldId) {
		case 0 :
			return onContentBindingChanged((IncDicoverContentBinding) object, fieldId);
		}
		return false;
	}
	private boolean onContentBindingChanged(IncDicoverContentBinding contentView, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized(this) {
				// Returning true tells the library to schedule a rebind.
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Takes a snapshot and clears, so changes during the pass are kept for the next one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// Runs the child's pending work now, inside this pass.
		executeBindingsOn(contentView);
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		return true;
	}
}
