/*
 * Declares the typed view holder for the item_discover_random layout. The subclass constructor
 * fills in the four view fields. Every static factory method ends in DataBindingUtil, which
 * inflates or binds the layout and returns the concrete binding cast to this type. The overloads
 * without a component parameter use DataBindingUtil's default component. The others take one from
 * the caller, and null is allowed.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * Binding for item_discover_random, one grid cell: content image, praise count, author name and
 * avatar.
 */
public abstract class ItemDiscoverRandomBinding extends ViewDataBinding {

	/**
	 * All four view fields are final and are set only by the constructor, so a binding instance
	 * always holds the views of the layout it was built from.
	 */
	@NonNull
	public final ImageView ivAuthor;
	@NonNull
	public final ImageView ivContent;
	@NonNull
	public final TextView tvAuthor;
	@NonNull
	public final TextView tvPraise;

	/**
	 * Receives views that the subclass has already located in the tree. _localFieldCount goes
	 * straight to ViewDataBinding, and the subclass passes zero.
	 */
	protected ItemDiscoverRandomBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, ImageView ivAuthor, ImageView ivContent, TextView tvAuthor, TextView tvPraise) {
		super(_bindingComponent, _root, _localFieldCount);
		this.ivAuthor = ivAuthor;
		this.ivContent = ivContent;
		this.tvAuthor = tvAuthor;
		this.tvPraise = tvPraise;
	}

	@NonNull
	public static ItemDiscoverRandomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		// Uses whatever component DataBindingUtil currently reports as its default, so a later
		// change to that default affects bindings made here.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverRandomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		// When attachToRoot is false, root only supplies layout parameters for the new view. The
		// cast expects DataBindingUtil to map this layout id to a subclass of this type, and it
		// throws ClassCastException otherwise.
		return (ItemDiscoverRandomBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_random, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ItemDiscoverRandomBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverRandomBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates with no parent and no attachment, so the root view gets no parent-derived
		// layout parameters until it is added somewhere.
		return (ItemDiscoverRandomBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_random, null, false, bindingComponent);
	}

	public static ItemDiscoverRandomBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static ItemDiscoverRandomBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The view passed in must be the root of an inflated item_discover_random layout, because
		// lookup goes through ViewDataBinding.bind with this layout id.
		return (ItemDiscoverRandomBinding) bind(bindingComponent, view, R.layout.item_discover_random);
	}
}
