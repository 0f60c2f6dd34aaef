/*
 * Abstract binding for the frag_brand layout. It holds final references to the app bar, collapsing
 * toolbar, toolbar, title text, placeholder image and two circular images. It also holds
 * contentView, the binding of an included inc_dicover_content layout, and it declares no
 * variables. The static inflate overloads create the layout through DataBindingUtil and the bind
 * overloads wrap an existing view, using the default DataBindingComponent when none is passed.
 */
package com.albeno.yixun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.yixun.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class FragBrandBinding extends ViewDataBinding {

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CircleImageView circleImgView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * This is a nested binding, not a view, so its own views are reached through it. The concrete
   * class invalidates and executes it together with this binding.
   */
  @NonNull
  public final IncDicoverContentBinding contentView;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final CircleImageView titleIcon;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * The concrete class passes 1 for _localFieldCount, and that one field is contentView.
   */
  protected FragBrandBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, CircleImageView circleImgView,
      CollapsingToolbarLayout collapsingToolbar, IncDicoverContentBinding contentView,
      ImageView ivPlaceholder, CircleImageView titleIcon, Toolbar toolbar, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.circleImgView = circleImgView;
    this.collapsingToolbar = collapsingToolbar;
    this.contentView = contentView;
    // Makes this binding the container of contentView. It must come after the assignment,
    // otherwise the field would still be null here.
    setContainedBinding(this.contentView);
    this.ivPlaceholder = ivPlaceholder;
    this.titleIcon = titleIcon;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragBrandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragBrandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast holds only when frag_brand resolves to a FragBrandBinding subclass.
    return (FragBrandBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.frag_brand, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragBrandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragBrandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view.
    return (FragBrandBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.frag_brand, null, false, bindingComponent);
  }

  public static FragBrandBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragBrandBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of a frag_brand layout for the cast to hold.
    return (FragBrandBinding)bind(bindingComponent, view, R.layout.frag_brand);
  }
}
