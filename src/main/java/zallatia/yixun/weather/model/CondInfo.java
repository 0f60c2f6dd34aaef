/*
 * Gson target for a weather condition block, read only through getters. It has fields for two
 * shapes: day and night variants of code, text, icon and animation values, and single unsuffixed
 * ones. Whichever keys a block lacks stay at 0 or null.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

/**
 * 天气状态信息
 *
 */
public class CondInfo {
	
	@SerializedName("animation_code_d")
	private int animationCodeD;
	
	@SerializedName("animation_code_n")
	private int animationCodeN;
	
	/**
	 * Unlike the single code field, the day and night codes are kept as strings.
	 */
	@SerializedName("code_d")
	private String codeD;
	
	@SerializedName("code_n")
	private String codeN;
	
	@SerializedName("icon_code_d")
	private int iconCodeD;
	
	@SerializedName("icon_code_n")
	private int iconCodeN;
	
	@SerializedName("txt_d")
	private String txtD;
	
	@SerializedName("txt_n")
	private String txtN;
	
	@SerializedName("animation_code")
	private int animationCode;
	
	@SerializedName("code")
	private int code;
	
	@SerializedName("icon_code")
	private int iconCode;
	
	@SerializedName("text")
	private String text;

	public int getAnimationCodeD() {
		return animationCodeD;
	}

	public int getAnimationCodeN() {
		return animationCodeN;
	}

	public String getCodeD() {
		return codeD;
	}

	public String getCodeN() {
		return codeN;
	}

	public int getIconCodeD() {
		return iconCodeD;
	}

	public int getIconCodeN() {
		return iconCodeN;
	}

	public String getTxtD() {
		return txtD;
	}

	public String getTxtN() {
		return txtN;
	}
    
	public int getAnimationCode() {
		return animationCode;
	}

	public int getCode() {
		return code;
	}

	public int getIconCode() {
		return iconCode;
	}

	public String getText() {
		return text;
	}
	
}
