/*
 * Fills the discover binding from a seven-slot array that mapBindings builds in one walk of the
 * inflated tree. Slot 0 is the root container, slot 1 the included content binding, and slots 2 to
 * 6 the views with ids; the constructor casts each slot into the parent's fields. A dirty bitmask
 * guarded by this object's lock records pending work. invalidateAll and change notices from the
 * included binding set it, and executeBindings clears it. That method writes nothing to this
 * layout's own views; it only runs the included binding's pending work.
 */
package com.albeno.yixun.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

public class FragDiscoverBindingImpl extends FragDiscoverBinding  {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// Seven slots: the root, one include, and five views with ids.
		sIncludes = new ViewDataBinding.IncludedLayouts(7);
		// The include sits under the slot 0 view, is matched by its layout name, and its binding
		// is stored in slot 1.
		sIncludes.setIncludes(0, 
				new String[] {"inc_dicover_content"},
				new int[] {1},
				new int[] {R.layout.inc_dicover_content});
		sViewsWithIds = new SparseIntArray();
		// Each id maps to its slot; for example, R.id.etSearch lands in slot 4 and is cast to
		// EditText in the constructor.
		sViewsWithIds.put(R.id.rlTitle, 2);
		sViewsWithIds.put(R.id.ibBack, 3);
		sViewsWithIds.put(R.id.etSearch, 4);
		sViewsWithIds.put(R.id.ivClear, 5);
		sViewsWithIds.put(R.id.tvCancel, 6);
	}

	/**
	 * Bit 0x1 means the included binding reported a change; the value 2 (bit 0x2) means full
	 * invalidation. Starts with all bits set until the constructor calls invalidateAll.
	 */
	private long mDirtyFlags = -1L;
	public FragDiscoverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
	}
	private FragDiscoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The literal 1 is the count of observed local fields: only the included binding, watched
		// as local field 0.
		super(bindingComponent, root, 1
				, (IncDicoverContentBinding) bindings[1]
						, (EditText) bindings[4]
								, (ImageButton) bindings[3]
										, (ImageView) bindings[5]
												, (RelativeLayout) bindings[0]
														, (RelativeLayout) bindings[2]
																, (TextView) bindings[6]
				);
		// Clears the tag that inflation left on the root, then setRootTag stores this binding on
		// the root view so the library can find it for that view later.
		this.rlContainer.setTag(null);
		setRootTag(root);
		// Marks everything dirty and schedules the first binding pass.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Overwrites rather than ORs, so a pending 0x1 bit is dropped; the full pass it forces
			// covers that change.
			mDirtyFlags = 2;
		}
		// Invalidates the child as well, so hasPendingBindings stays true until both have run.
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
		// Read outside this lock; the child guards its own flags.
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
		// Local field 0 is the included binding; any other id reports no change.
		switch (localFieldId) {
		case 0 :
			return onContentBindingChanged((IncDicoverContentBinding) object, fieldId);
		}
		return false;
	}
	private boolean onContentBindingChanged(IncDicoverContentBinding contentView, int fieldId) {
		switch (fieldId) {
		// Only fieldId 0 sets bit 0x1 and returns true, which asks the library to schedule a
		// rebind; other ids are ignored.
		case 0: {
			synchronized(this) {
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
			// Copies and clears under the lock, so notices that arrive during the pass set fresh
			// bits for the next one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// Runs the included binding's pending bindings now instead of waiting for a separately
		// scheduled pass.
		executeBindingsOn(contentView);
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		return true;
	}
}
