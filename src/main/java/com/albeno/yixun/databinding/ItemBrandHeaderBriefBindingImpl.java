/*
 * Data binding that writes a BrandBrief's title, detail, telephone and address into four text
 * views. setBrandBrief and invalidateAll mark mDirtyFlags and request a rebind. executeBindings
 * later reads and clears the flags under the object lock and, when either bit is set, pushes all
 * four strings at once. The remaining views are only located by id once, to fill the superclass
 * fields.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.frag.discover.BrandBrief;
import com.albeno.yixun.BR;
import com.albeno.yixun.R;

public class ItemBrandHeaderBriefBindingImpl extends ItemBrandHeaderBriefBinding  {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// Slots 1 to 4 are the text views tagged binding_1 to binding_4, filled from brandBrief.
		sIncludes = null;
		// Views found by id take slots 5 to 10 and the root takes slot 0, which makes the 11 slots
		// passed to mapBindings.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.ivAddrIcon, 5);
		sViewsWithIds.put(R.id.ivTelIcon, 6);
		sViewsWithIds.put(R.id.rlAddr, 7);
		sViewsWithIds.put(R.id.rlTel, 8);
		sViewsWithIds.put(R.id.tvAddrTitle, 9);
		sViewsWithIds.put(R.id.tvTelTitle, 10);
	}

	/**
	 * Bit 0x1 is brandBrief, bit 0x2 invalidates all.
	 */
	private long mDirtyFlags = -1L;
	public ItemBrandHeaderBriefBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
	}
	private ItemBrandHeaderBriefBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The slot order must match the superclass constructor's parameter order; a mismatch
		// throws ClassCastException or binds the wrong view.
		super(bindingComponent, root, 0
				, (ImageView) bindings[5]
				, (ImageView) bindings[6]
				, (RelativeLayout) bindings[7]
				, (LinearLayout) bindings[0]
				, (RelativeLayout) bindings[8]
				, (TextView) bindings[4]
				, (TextView) bindings[9]
				, (TextView) bindings[2]
				, (TextView) bindings[1]
				, (TextView) bindings[3]
				, (TextView) bindings[10]
				);
		// These tags carried the binding slot markers that mapBindings uses, and they are cleared
		// once the views are mapped.
		this.rlPersonalPageTopContent.setTag(null);
		this.tvAddrDetail.setTag(null);
		this.tvBrandDetail.setTag(null);
		this.tvBrandName.setTag(null);
		this.tvTelDetail.setTag(null);
		setRootTag(root);
		// Ensures the first binding pass fills the texts even if setBrandBrief is never called.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Assigns instead of ORing, which replaces the initial -1 so only the known bits
			// remain.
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
		// Any other variable id returns false and leaves the state untouched.
		if (BR.brandBrief == variableId) {
			setBrandBrief((BrandBrief) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setBrandBrief(@Nullable BrandBrief BrandBrief) {
		this.mBrandBrief = BrandBrief;
		synchronized(this) {
			// The lock pairs with the read-and-clear in executeBindings, so a set made during a
			// pass is not lost and triggers another pass.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.brandBrief);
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
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		BrandBrief brandBrief = mBrandBrief;
		String brandBriefTitle = null;
		String brandBriefDetail = null;
		String brandBriefTel = null;
		String brandBriefAddr = null;

		// Mask 0x3 covers both bits: setBrandBrief sets 0x1 and invalidateAll sets 0x2, and either
		// one rewrites all four texts.
		if ((dirtyFlags & 0x3L) != 0) {
			// With a null brief all four strings stay null, so the texts are cleared.
			if (brandBrief != null) {
				brandBriefTitle = brandBrief.getTitle();
				brandBriefDetail = brandBrief.getDetail();
				brandBriefTel = brandBrief.getTel();
				brandBriefAddr = brandBrief.getAddr();
			}
			TextViewBindingAdapter.setText(this.tvBrandName, brandBriefTitle);
			TextViewBindingAdapter.setText(this.tvBrandDetail, brandBriefDetail);
			TextViewBindingAdapter.setText(this.tvTelDetail, brandBriefTel);
			TextViewBindingAdapter.setText(this.tvAddrDetail, brandBriefAddr);
		}
	}
}
