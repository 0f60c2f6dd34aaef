/*
 * Hosts an inflated profile header and fills its name, profile, phone and address rows from an
 * ISARPersonalInfo, keeping the address text and coordinates for callers. Its view references are
 * looked up once in initView, so every update method relies on the inflated layout containing
 * those ids. It also reports the screen positions and heights of parts of the header.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.yixun.R;

public class PersonalTopList extends RelativeLayout{
	
	private TextView	authorNameText;
	private TextView	authorDetailText;
	private TextView	telDetailText;
	private TextView	addrDetailText;
	private RelativeLayout	telLayout;
	private RelativeLayout	addrLayout;
	
	private TextView		listTitleText;
	private ImageView 	calcAuthorImage;
	private ImageView 	titleBgImage;
	
	private LinearLayout 	contentView;
	private RelativeLayout titleLayout;
	
	private String locName;
	private double lat;
	private double lng;
	
	public PersonalTopList(Context context) {
		super(context);
		this.initView(context);
	}

	public PersonalTopList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public void initView(Context ctx){
		//add content view
		android.widget.RelativeLayout.LayoutParams contentLp = 
				new android.widget.RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated without a parent, then added with match-parent width and wrap-content height,
		// so these params replace any from the layout file's root.
		this.contentView = 
				(LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.inc_personal_top_list, null);
		this.addView(this.contentView, contentLp);
		
		// findViewById searches the just-added child tree, so these lookups must come after
		// addView.
		this.authorNameText = (TextView)this.findViewById(R.id.tv_personal_top_author_name);
		this.authorDetailText = (TextView)this.findViewById(R.id.tv_personal_top_author_detail);
		this.telDetailText = (TextView)this.findViewById(R.id.tv_personal_tel_detail);
		this.addrDetailText = (TextView)this.findViewById(R.id.tv_personal_addr_detail);
		this.telLayout = (RelativeLayout)this.findViewById(R.id.rl_personal_tel);
		this.addrLayout = (RelativeLayout)this.findViewById(R.id.rl_personal_addr);
		this.listTitleText = (TextView)this.findViewById(R.id.tv_personal_list_title);
		
		this.calcAuthorImage = (ImageView)this.findViewById(R.id.iv_personal_calc_author);
		this.titleBgImage = (ImageView)this.findViewById(R.id.iv_personal_top_title_bg);
		this.titleLayout = (RelativeLayout)this.findViewById(R.id.rl_personal_list_title);	
	}
	
	public void updateTopListTitle(int resId){
		this.listTitleText.setText(resId);
	}
	
	/**
	 * Expects a View visibility constant such as VISIBLE or GONE, applied to the whole inflated
	 * header.
	 */
	public void updateTopListRl(int visiable){
		this.contentView.setVisibility(visiable);
	}
	
	public void updatePersonalTopInfo(ISARPersonalInfo personalInfo){
		// Each section is shown only when its text is non-empty. Empty fields leave whatever an
		// earlier call displayed.
		if(!TextUtils.isEmpty(personalInfo.getmBrand())){
			this.authorNameText.setText(personalInfo.getmBrand());
			this.authorNameText.setVisibility(VISIBLE);
		}
		
		if(!TextUtils.isEmpty(personalInfo.getmBrandProfile())){
			this.authorDetailText.setText(personalInfo.getmBrandProfile());
			this.authorDetailText.setVisibility(VISIBLE);
		}
		
		if(!TextUtils.isEmpty(personalInfo.getmPhone())){
			this.telDetailText.setText(personalInfo.getmPhone());
			this.telLayout.setVisibility(VISIBLE);
		}
		
		if(!TextUtils.isEmpty(personalInfo.getmAddress())){
			this.addrDetailText.setText(personalInfo.getmAddress());
			this.addrLayout.setVisibility(VISIBLE);
		
			// The location name and coordinates are updated only together with a non-empty
			// address. Otherwise the previous values, or null and 0.0, remain.
			this.setmLocName(personalInfo.getmAddress());
			this.setmLat(personalInfo.getmLatitude());
			this.setmLng(personalInfo.getmLongitude());
		}
		
		this.invalidate();
	}
	
	public int getAddressDetailIvY(){
		int[] locationY = new int[2];
		// getLocationOnScreen fills x then y; only the y at index 1 is returned.
		this.addrDetailText.getLocationOnScreen(locationY);
		return locationY[1];
	}
	
	public int getPersonalTopListHeight(){
		// Sum of two child heights, which are 0 until the header has been laid out.
		return this.titleBgImage.getHeight() + this.titleLayout.getHeight();
	}
	
	public int getPersonalTopCalcIvY(){
		int[] locationY = new int[2];
		this.calcAuthorImage.getLocationOnScreen(locationY);
		return locationY[1];
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Returns the live TextView, so callers can change it or attach listeners directly.
	 */
	public TextView getPersonalTelDetail(){
		return this.telDetailText;
	}
	
	public TextView getPersonalAddrDetail(){
		return this.addrDetailText;
	}

	public double getmLat() {
		return lat;
	}

	public double getmLng() {
		return lng;
	}

	public String getmLocName() {
		return locName;
	}

	public void setmLat(double lat) {
		this.lat = lat;
	}

	public void setmLng(double lng) {
		this.lng = lng;
	}

	public void setmLocName(String locName) {
		this.locName = locName;
	}
}
