/*
 * Holds integer codes, 1 through 9, for the sharing modes. The class stores nothing else, and its
 * public constructor does nothing.
 */
package com.albeno.ar.factory;

public class SharedFactoryBuilder
{
	// 分享类型
	public static final int MODE_SCREEN_PIC_SHARE = 1;				// 图片（屏幕）分享
	public static final int MODE_COMBINED_AR_PIC_SHARE = 2;			// 合成分享
	public static final int MODE_COMBINED_H5_PIC_SHARE = 3;
	public static final int MODE_SCREEN_VIDEO_SHARE = 4;  
	public static final int MODE_REDPACKET_AUTH = 5;
	public static final int MODE_SCREEN_WEATHER_SHARED = 6;
	public static final int MODE_REDPACKET_SHARE = 7;
	public static final int MODE_COMMENT_THEME_SHARE = 8;
	public static final int MODE_WEATHER_VIDEO_SHARE = 9;
		
	public SharedFactoryBuilder()
	{
		// nothing to do
	}
}
