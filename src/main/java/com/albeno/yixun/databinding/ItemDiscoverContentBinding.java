/*
 * Base binding type for item_discover_content that exposes the layout's title and RecyclerView.
 * Every inflate overload ends in DataBindingUtil.inflate with the layout id, and bind wraps a view
 * already inflated from that layout. Overloads without a component use the default one, and
 * results are cast to this type, which the generated Impl extends.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * Binding for item_discover_content: a section title over a nested grid.
 */
public abstract class ItemDiscoverContentBinding extends ViewDataBinding {

	/**
	 * Set once from the mapped slots; the binding never writes to these views, so their content is
	 * left to callers.
	 */
	@NonNull
	public final RecyclerView rvContent;
	@NonNull
	public final TextView title;

	protected ItemDiscoverContentBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, RecyclerView rvContent, TextView title) {
		super(_bindingComponent, _root, _localFieldCount);
		this.rvContent = rvContent;
		this.title = title;
	}

	@NonNull
	public static ItemDiscoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		// The parent supplies layout parameters, and the view is attached only when attachToRoot
		// is true.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ItemDiscoverContentBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_content, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ItemDiscoverContentBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// With no parent the view stays detached, and the layout_ attributes on its root are not
		// applied.
		return (ItemDiscoverContentBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_content, null, false, bindingComponent);
	}

	public static ItemDiscoverContentBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static ItemDiscoverContentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The view must have been inflated from item_discover_content, because the layout id
		// passed here is fixed.
		return (ItemDiscoverContentBinding) bind(bindingComponent, view, R.layout.item_discover_content);
	}
}
