/*
 * Holds handles to the item_brand_header_brief views: brand name and detail texts, address and
 * phone rows each with an icon, a title and a detail text, a LinearLayout, and a BrandBrief data
 * variable. The variable sits in mBrandBrief. It is read through getBrandBrief and written only
 * through the abstract setBrandBrief. Static inflate and bind overloads load or wrap this layout
 * through DataBindingUtil, use the default component when none is given, and cast the result to
 * this type.
 */
package com.albeno.yixun.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.frag.discover.BrandBrief;
import com.albeno.yixun.R;

public abstract class ItemBrandHeaderBriefBinding extends ViewDataBinding {

	@NonNull
	public final ImageView ivAddrIcon;
	@NonNull
	public final ImageView ivTelIcon;
	@NonNull
	public final RelativeLayout rlAddr;
	@NonNull
	public final LinearLayout rlPersonalPageTopContent;
	@NonNull
	public final RelativeLayout rlTel;
	@NonNull
	public final TextView tvAddrDetail;
	@NonNull
	public final TextView tvAddrTitle;
	@NonNull
	public final TextView tvBrandDetail;
	@NonNull
	public final TextView tvBrandName;
	@NonNull
	public final TextView tvTelDetail;
	@NonNull
	public final TextView tvTelTitle;
	@Bindable
	protected BrandBrief mBrandBrief;

	/**
	 * The views arrive already found in the tree and are stored once; none is reassigned later.
	 */
	protected ItemBrandHeaderBriefBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, ImageView ivAddrIcon, ImageView ivTelIcon,
			RelativeLayout rlAddr, LinearLayout rlPersonalPageTopContent,
			RelativeLayout rlTel, TextView tvAddrDetail, TextView tvAddrTitle,
			TextView tvBrandDetail, TextView tvBrandName, TextView tvTelDetail,
			TextView tvTelTitle) {
		super(_bindingComponent, _root, _localFieldCount);
		this.ivAddrIcon = ivAddrIcon;
		this.ivTelIcon = ivTelIcon;
		this.rlAddr = rlAddr;
		this.rlPersonalPageTopContent = rlPersonalPageTopContent;
		this.rlTel = rlTel;
		this.tvAddrDetail = tvAddrDetail;
		this.tvAddrTitle = tvAddrTitle;
		this.tvBrandDetail = tvBrandDetail;
		this.tvBrandName = tvBrandName;
		this.tvTelDetail = tvTelDetail;
		this.tvTelTitle = tvTelTitle;
	}

	/**
	 * Abstract, so the concrete binding decides how a new value reaches the views; null is allowed
	 * by the annotation.
	 */
	public abstract void setBrandBrief(@Nullable BrandBrief brandBrief);
	@Nullable
	public BrandBrief getBrandBrief() {
		return mBrandBrief;
	}

	@NonNull
	public static ItemBrandHeaderBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemBrandHeaderBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ItemBrandHeaderBriefBinding) DataBindingUtil.inflate(inflater, R.layout.item_brand_header_brief, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ItemBrandHeaderBriefBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemBrandHeaderBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return (ItemBrandHeaderBriefBinding) DataBindingUtil.inflate(inflater, R.layout.item_brand_header_brief, null, false, bindingComponent);
	}

	public static ItemBrandHeaderBriefBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	/**
	 * Wraps an existing root view; the cast holds only for views inflated from
	 * item_brand_header_brief.
	 */
	public static ItemBrandHeaderBriefBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		return (ItemBrandHeaderBriefBinding) bind(bindingComponent, view, R.layout.item_brand_header_brief);
	}
}
