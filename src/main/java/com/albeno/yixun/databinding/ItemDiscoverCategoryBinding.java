/*
 * Base binding type for item_discover_category that exposes its title view. Its inflate overloads
 * go through DataBindingUtil, and bind wraps a view already inflated from that layout. Calls
 * without a component pass DataBindingUtil's default one, and every result is cast to this type,
 * which the generated Impl extends.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * Binding for item_discover_category, a title-only row.
 */
public abstract class ItemDiscoverCategoryBinding extends ViewDataBinding {

	/**
	 * Set once by the subclass constructor from mapped slot 1.
	 */
	@NonNull
	public final TextView title;

	protected ItemDiscoverCategoryBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, TextView title) {
		super(_bindingComponent, _root, _localFieldCount);
		this.title = title;
	}

	@NonNull
	public static ItemDiscoverCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		// Delegates to the four-argument form; the parent supplies layout parameters and receives
		// the view only when attachToRoot is true.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ItemDiscoverCategoryBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_category, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ItemDiscoverCategoryBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Detached inflate with no parent, for callers that attach the view themselves.
		return (ItemDiscoverCategoryBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_category, null, false, bindingComponent);
	}

	public static ItemDiscoverCategoryBinding bind(@NonNull View view) {
		// Uses the default component, as the inflate overloads do.
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static ItemDiscoverCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Pairs the view with the item_discover_category layout id; the cast relies on the
		// generated Impl type.
		return (ItemDiscoverCategoryBinding) bind(bindingComponent, view, R.layout.item_discover_category);
	}
}
