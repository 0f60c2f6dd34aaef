/*
 * Holds typed, non-null handles to the views of the frag_discover layout: a text field, an image
 * button, an image, two relative layouts, a text view, and the nested binding of the included
 * inc_dicover_content layout. Callers get an instance only through the static inflate and bind
 * factories. These pass the layout id to DataBindingUtil and cast what it returns to this type, so
 * the concrete subclass does the view lookup and fills every field once.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.yixun.R;

public abstract class FragDiscoverBinding extends ViewDataBinding {

	@NonNull
	public final IncDicoverContentBinding contentView;
	@NonNull
	public final EditText etSearch;
	@NonNull
	public final ImageButton ibBack;
	@NonNull
	public final ImageView ivClear;
	@NonNull
	public final RelativeLayout rlContainer;
	@NonNull
	public final RelativeLayout rlTitle;
	@NonNull
	public final TextView tvCancel;

	/**
	 * The views arrive already found in the inflated tree; _localFieldCount sizes the base class's
	 * table of observed fields.
	 */
	protected FragDiscoverBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, IncDicoverContentBinding contentView, EditText etSearch,
			ImageButton ibBack, ImageView ivClear, RelativeLayout rlContainer, RelativeLayout rlTitle,
			TextView tvCancel) {
		super(_bindingComponent, _root, _localFieldCount);
		this.contentView = contentView;
		// Links the included binding to this one as its container, so its pending work is driven
		// from this binding's passes.
		setContainedBinding(this.contentView);
		this.etSearch = etSearch;
		this.ibBack = ibBack;
		this.ivClear = ivClear;
		this.rlContainer = rlContainer;
		this.rlTitle = rlTitle;
		this.tvCancel = tvCancel;
	}

	@NonNull
	public static FragDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (FragDiscoverBinding) DataBindingUtil.inflate(inflater, R.layout.frag_discover, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static FragDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return (FragDiscoverBinding) DataBindingUtil.inflate(inflater, R.layout.frag_discover, null, false, bindingComponent);
	}

	/**
	 * Wraps a root view already inflated from frag_discover, using the default component.
	 */
	public static FragDiscoverBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static FragDiscoverBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The cast holds only when the view was inflated from frag_discover.
		return (FragDiscoverBinding) bind(bindingComponent, view, R.layout.frag_discover);
	}
}
