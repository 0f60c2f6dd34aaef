/*
 * Base binding type for item_discover_brief. It holds the three views of that layout and the
 * static entry points that inflate or attach it. Every inflate overload ends in
 * DataBindingUtil.inflate with the layout id, and bind wraps a view already inflated from that
 * layout. Each result is cast to this type, so the generated Impl must extend this class.
 * Overloads without a component pass DataBindingUtil's default one.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.widget.HorizontalListView;
import com.albeno.yixun.R;

/**
 * Binding for item_discover_brief: a titled row of thumbnails in a horizontal list; the whole row is
 * clickable.
 */
public abstract class ItemDiscoverBriefBinding extends ViewDataBinding {

	/**
	 * These views are final and are set once by the subclass constructor from the mapped view
	 * slots.
	 */
	@NonNull
	public final HorizontalListView hlvContent;
	@NonNull
	public final RelativeLayout rlContent;
	@NonNull
	public final TextView title;

	protected ItemDiscoverBriefBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, HorizontalListView hlvContent, RelativeLayout rlContent, TextView title) {
		// _localFieldCount tells ViewDataBinding how many observable fields to track; the Impl
		// passes 0.
		super(_bindingComponent, _root, _localFieldCount);
		this.hlvContent = hlvContent;
		this.rlContent = rlContent;
		this.title = title;
	}

	@NonNull
	public static ItemDiscoverBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		// The root supplies layout parameters, and the view is attached to it only when
		// attachToRoot is true.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ItemDiscoverBriefBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_brief, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static ItemDiscoverBriefBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDiscoverBriefBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// With no parent the view stays detached, and the layout_ attributes on its root are not
		// applied.
		return (ItemDiscoverBriefBinding) DataBindingUtil.inflate(inflater, R.layout.item_discover_brief, null, false, bindingComponent);
	}

	public static ItemDiscoverBriefBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static ItemDiscoverBriefBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The view must come from item_discover_brief, because the layout id passed here is fixed.
		return (ItemDiscoverBriefBinding) bind(bindingComponent, view, R.layout.item_discover_brief);
	}
}
