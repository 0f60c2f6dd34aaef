/*
 * Gson target for a forecast's tmp object, holding the high and low as integers.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

public class Temperature {
	
	@SerializedName("max")
	private int max;
	
	@SerializedName("min")
	private int min;

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}
	
}
