/*
 * Gives typed, non-null handles to the inc_dicover_content views: a page status layout, a
 * RecyclerView and a SmartRefreshLayout. The discover and praised-history bindings each hold an
 * instance for their included copy of this layout. Callers can also inflate it alone or wrap an
 * existing view through the static overloads, which all go through DataBindingUtil with this
 * layout id and cast the result. The constructor sets the fields once.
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

import com.albeno.ar.frag.discover.PageStatusLayout;
import com.albeno.yixun.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class IncDicoverContentBinding extends ViewDataBinding {

	@NonNull
	public final PageStatusLayout pageStatusLayout;
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final SmartRefreshLayout refreshLayout;

	/**
	 * The views arrive already looked up; this argument order differs from the slot order, so the
	 * subclass picks each view by its slot.
	 */
	protected IncDicoverContentBinding(DataBindingComponent _bindingComponent, View _root,
			int _localFieldCount, PageStatusLayout pageStatusLayout, RecyclerView recyclerView,
			SmartRefreshLayout refreshLayout) {
		super(_bindingComponent, _root, _localFieldCount);
		this.pageStatusLayout = pageStatusLayout;
		this.recyclerView = recyclerView;
		this.refreshLayout = refreshLayout;
	}

	@NonNull
	public static IncDicoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static IncDicoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (IncDicoverContentBinding) DataBindingUtil.inflate(inflater, R.layout.inc_dicover_content, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static IncDicoverContentBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static IncDicoverContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		return (IncDicoverContentBinding) DataBindingUtil.inflate(inflater, R.layout.inc_dicover_content, null, false, bindingComponent);
	}

	public static IncDicoverContentBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	public static IncDicoverContentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The cast holds only for a view inflated from inc_dicover_content.
		return (IncDicoverContentBinding) bind(bindingComponent, view, R.layout.inc_dicover_content);
	}
}
