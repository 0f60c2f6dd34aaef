/*
 * Gives typed, non-null handles to the frag_praised_history_page views: an image button, an image,
 * a title bar layout, a title text view, and the nested binding of the same inc_dicover_content
 * layout that the discover screen includes. The static inflate and bind overloads pass this layout
 * id to DataBindingUtil, fall back to its default component when none is given, and cast the
 * result to this type. The subclass maps the views and sets every field once, in the constructor.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

public abstract class FragPraisedHistoryPageBinding extends ViewDataBinding {

	@NonNull
	public final IncDicoverContentBinding contentView;
	@NonNull
	public final ImageButton ibBack;
	@NonNull
	public final ImageView ivClear;
	@NonNull
	public final RelativeLayout rlTitle;
	@NonNull
	public final TextView tvTitle;

	/**
	 * The views arrive already found in the tree; the root container has no field in this class.
	 */
	protected FragPraisedHistoryPageBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, IncDicoverContentBinding contentView, ImageButton ibBack,
			ImageView ivClear, RelativeLayout rlTitle, TextView tvTitle) {
		super(_bindingComponent, _root, _localFieldCount);
		this.contentView = contentView;
		// Makes the included binding a child of this one, so its pending work runs during this
		// binding's passes.
		setContainedBinding(this.contentView);
		this.ibBack = ibBack;
		this.ivClear = ivClear;
		this.rlTitle = rlTitle;
		this.tvTitle = tvTitle;
	}

	@NonNull
	public static FragPraisedHistoryPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragPraisedHistoryPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (FragPraisedHistoryPageBinding) DataBindingUtil.inflate(inflater, R.layout.frag_praised_history_page, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static FragPraisedHistoryPageBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragPraisedHistoryPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return (FragPraisedHistoryPageBinding) DataBindingUtil.inflate(inflater, R.layout.frag_praised_history_page, null, false, bindingComponent);
	}

	public static FragPraisedHistoryPageBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	/**
	 * Wraps an existing root view of this layout; the cast holds only for views inflated from
	 * frag_praised_history_page.
	 */
	public static FragPraisedHistoryPageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		return (FragPraisedHistoryPageBinding) bind(bindingComponent, view, R.layout.frag_praised_history_page);
	}
}
