/*
 * Holds two permission name strings as constants, each ending with or embedding the app's package
 * name.
 */
package com.albeno.yixun;

public final class Manifest {

  public static final class permission {
    /**
     * Access permission for baidu push service
     */
    public static final String yixun = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.albeno.yixun";
    public static final String MIPUSH_RECEIVE = "com.albeno.yixun.permission.MIPUSH_RECEIVE";
  }
}
