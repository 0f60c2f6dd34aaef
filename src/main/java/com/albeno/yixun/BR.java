/*
 * Integer ids for data-binding variables; InnerBrLookup in DataBinderMapperImpl maps each number
 * back to its name.
 */
package com.albeno.yixun;

public class BR {
  public static final int _all = 0;

  public static final int brandBrief = 1;

  public static final int listener = 2;
}
