/*
 * Maps integer weather codes, and a PM value, to drawable ids, scene id strings and animation
 * types. Each method is a standalone lookup with its own fallback, so any integer can be passed
 * without checks.
 */
package com.albeno.ar.util;

import com.albeno.yixun.R;

public class WeatherImageUtil {
	
	/**
	 * Codes 0 to 14 map to circle icons, with 12, 13 and 14 sharing one; any other code falls back
	 * to the same icon as code 0.
	 */
	public static int getWeatherImageId(int code) {
		switch (code) {
		case 0:
			return R.drawable.icon_weather_104_circle;

		case 1:
			return R.drawable.icon_weather_101_circle;
			
		case 2:
			return R.drawable.icon_weather_100_circle;
			
		case 3:
			return R.drawable.icon_weather_305_circle;
			
		case 4:
			return R.drawable.icon_weather_306_circle;
			
		case 5:
			return R.drawable.icon_weather_307_circle;
			
		case 6:
			return R.drawable.icon_weather_302_circle;
			
		case 7:
			return R.drawable.icon_weather_400_circle;
			
		case 8:
			return R.drawable.icon_weather_401_circle;
			
		case 9:
			return R.drawable.icon_weather_404_circle;
			
		case 10:
			return R.drawable.icon_weather_304_circle;
			
		case 11:
			return R.drawable.icon_weather_501_circle;
			
		case 12:
		case 13:
		case 14:
			return R.drawable.icon_weather_502_circle;
			
		default:
			return R.drawable.icon_weather_104_circle;
		}
	}
	
	/**
	 * Same 0 to 14 code range with one drawable each; unknown codes get icon_weather_na.
	 */
	public static int getImageId(int code) {
		switch (code) {
			case 0:return R.drawable.icon_weather_overcast;
			case 1:return R.drawable.icon_weather_cloudy;
			case 2:return R.drawable.icon_weather_sunny;
			case 3:return R.drawable.icon_weather_rain_light;
			case 4:return R.drawable.icon_weather_rain_medium;
			case 5:return R.drawable.icon_weather_strom;
			case 6:return R.drawable.icon_weather_thundershower;
			case 7:return R.drawable.icon_weather_snow_light;
			case 8:return R.drawable.icon_weather_snow_heavy;
			case 9:return R.drawable.icon_weather_rain_snow;
			case 10:return R.drawable.icon_weather_hailstone;
			case 11:return R.drawable.icon_weather_fog;
			case 12:return R.drawable.icon_weather_haze_light;
			case 13:return R.drawable.icon_weather_haze_medium;
			case 14:return R.drawable.icon_weather_haze_heavy;
			default:return R.drawable.icon_weather_na;
		}
	}
	
	/**
	 * Buckets by half-open ranges: below 100 gives "0", 100 to 149 "1", 150 to 199 "2", 200 and up
	 * "3". For example, pm 150 gives "2" and a negative value gives "0".
	 */
	public static String getHazeId(int pm) {
		if (pm < 100) return "0";
		if (pm >= 100 && pm < 150) return "1";
		if (pm >= 150 && pm < 200) return "2";
		return "3";
	}
	
	/**
	 * Returns the code's decimal text for 0 to 11 only; 12 and above or negatives give an empty
	 * string, e.g. 11 gives "11" but 12 gives "".
	 */
	public static String getU3DId(int code) {
		switch (code) {
		case 0:return "0";
			
		case 1:return "1";
		
		case 2:return "2";
		
		case 3:return "3";
		
		case 4:return "4";
		
		case 5:return "5";
		
		case 6:return "6";
		
		case 7:return "7";
		
		case 8:return "8";
		
		case 9:return "9";
		
		case 10:return "10";
		
		case 11:return "11";
			
		default:return "";
		}
	}
	
	/**
	 * Only codes 0 to 3 have an animation type; every other code, including negatives, gives
	 * EMPTY.
	 */
	public static HomeWeatherType getAnimationType(int code) {
		switch (code) {
		case 0:
			return HomeWeatherType.CLOUDY;
		case 1:
			return HomeWeatherType.SUNNY;
		case 2:
			return HomeWeatherType.RAIN;
		case 3:
			return HomeWeatherType.SNOW;
		default:
			return HomeWeatherType.EMPTY;
		}
	}

	/**
	 * EMPTY is the no-animation value returned for unmapped codes.
	 */
	public enum HomeWeatherType{
		SUNNY,CLOUDY,RAIN,SNOW,EMPTY;
	}
}
