/*
 * Turns an inflated view into the generated binding class for one of eleven layouts. A layout
 * resource id is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a local code from 1 to 11. The
 * view's tag must then equal the matching "layout/<name>_0" string before that binding is built.
 * getLayoutId runs the other way, from tag string to resource id, and convertBrIdToString turns BR
 * ids into variable names. Unlisted layouts, tags or ids give null or 0, and collectDependencies
 * lists the base-adapters library's own mapper.
 */
package com.albeno.yixun;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.albeno.yixun.databinding.ActSignInBindingImpl;
import com.albeno.yixun.databinding.ActivityRegisterBindingImpl;
import com.albeno.yixun.databinding.FragBrandBindingImpl;
import com.albeno.yixun.databinding.FragDiscoverBindingImpl;
import com.albeno.yixun.databinding.FragPraisedHistoryPageBindingImpl;
import com.albeno.yixun.databinding.IncDicoverContentBindingImpl;
import com.albeno.yixun.databinding.ItemBrandHeaderBriefBindingImpl;
import com.albeno.yixun.databinding.ItemDiscoverBriefBindingImpl;
import com.albeno.yixun.databinding.ItemDiscoverCategoryBindingImpl;
import com.albeno.yixun.databinding.ItemDiscoverContentBindingImpl;
import com.albeno.yixun.databinding.ItemDiscoverRandomBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must stay
   * free to mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTSIGNIN = 1;

  private static final int LAYOUT_ACTIVITYREGISTER = 2;

  private static final int LAYOUT_FRAGBRAND = 3;

  private static final int LAYOUT_FRAGDISCOVER = 4;

  private static final int LAYOUT_FRAGPRAISEDHISTORYPAGE = 5;

  private static final int LAYOUT_INCDICOVERCONTENT = 6;

  private static final int LAYOUT_ITEMBRANDHEADERBRIEF = 7;

  private static final int LAYOUT_ITEMDISCOVERBRIEF = 8;

  private static final int LAYOUT_ITEMDISCOVERCATEGORY = 9;

  private static final int LAYOUT_ITEMDISCOVERCONTENT = 10;

  private static final int LAYOUT_ITEMDISCOVERRANDOM = 11;

  /**
   * Keyed by R.layout resource id, valued by the local codes above; sized for its eleven entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each entry here needs a matching case in getDataBinder and a matching tag in
    // InnerLayoutIdLookup, or the layout would be found but never bound.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_sign_in, LAYOUT_ACTSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_brand, LAYOUT_FRAGBRAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_discover, LAYOUT_FRAGDISCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_praised_history_page, LAYOUT_FRAGPRAISEDHISTORYPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inc_dicover_content, LAYOUT_INCDICOVERCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_brand_header_brief, LAYOUT_ITEMBRANDHEADERBRIEF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_discover_brief, LAYOUT_ITEMDISCOVERBRIEF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_discover_category, LAYOUT_ITEMDISCOVERCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_discover_content, LAYOUT_ITEMDISCOVERCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_discover_random, LAYOUT_ITEMDISCOVERRANDOM);
  }

  /**
   * Returns a new binding for a known layout whose root tag matches, null for an unknown layout
   * id, and throws for a known layout whose tag is missing or different.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id yields 0 here, which skips the tag check entirely and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so unrelated layouts with untagged views
      // do not throw.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTSIGNIN: {
          // Calling equals on the literal means a tag of any other type, or another layout's tag
          // string, simply fails the match and reaches the throw below rather than returning null.
          if ("layout/act_sign_in_0".equals(tag)) {
            return new ActSignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_sign_in is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGBRAND: {
          if ("layout/frag_brand_0".equals(tag)) {
            return new FragBrandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_brand is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGDISCOVER: {
          if ("layout/frag_discover_0".equals(tag)) {
            return new FragDiscoverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_discover is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGPRAISEDHISTORYPAGE: {
          if ("layout/frag_praised_history_page_0".equals(tag)) {
            return new FragPraisedHistoryPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_praised_history_page is invalid. Received: " + tag);
        }
        case  LAYOUT_INCDICOVERCONTENT: {
          if ("layout/inc_dicover_content_0".equals(tag)) {
            return new IncDicoverContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for inc_dicover_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBRANDHEADERBRIEF: {
          if ("layout/item_brand_header_brief_0".equals(tag)) {
            return new ItemBrandHeaderBriefBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_brand_header_brief is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDISCOVERBRIEF: {
          if ("layout/item_discover_brief_0".equals(tag)) {
            return new ItemDiscoverBriefBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_discover_brief is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDISCOVERCATEGORY: {
          if ("layout/item_discover_category_0".equals(tag)) {
            return new ItemDiscoverCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_discover_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDISCOVERCONTENT: {
          if ("layout/item_discover_content_0".equals(tag)) {
            return new ItemDiscoverContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_discover_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDISCOVERRANDOM: {
          if ("layout/item_discover_random_0".equals(tag)) {
            return new ItemDiscoverRandomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_discover_random is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from INTERNAL_LAYOUT_ID_LOOKUP, since every known
    // case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps a root tag string back to its layout resource id, e.g. "layout/frag_brand_0" gives
   * R.layout.frag_brand, while a null or unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check keeps an unknown tag from unboxing a null Integer and throwing.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for an unlisted id, so 1 gives "brandBrief" while 3 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds exactly one mapper: the base-adapters mapper from the data-binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so this table is filled by the static block the first time convertBrIdToString
   * reads it; its keys mirror the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "brandBrief");
      sKeys.put(2, "listener");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder: each tag string maps to the resource id whose case
   * expects that same tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/act_sign_in_0", R.layout.act_sign_in);
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/frag_brand_0", R.layout.frag_brand);
      sKeys.put("layout/frag_discover_0", R.layout.frag_discover);
      sKeys.put("layout/frag_praised_history_page_0", R.layout.frag_praised_history_page);
      sKeys.put("layout/inc_dicover_content_0", R.layout.inc_dicover_content);
      sKeys.put("layout/item_brand_header_brief_0", R.layout.item_brand_header_brief);
      sKeys.put("layout/item_discover_brief_0", R.layout.item_discover_brief);
      sKeys.put("layout/item_discover_category_0", R.layout.item_discover_category);
      sKeys.put("layout/item_discover_content_0", R.layout.item_discover_content);
      sKeys.put("layout/item_discover_random_0", R.layout.item_discover_random);
    }
  }
}
