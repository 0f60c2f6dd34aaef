/*
 * Lets the user reorder, remove and open favorite weather cities, and switch automatic location on
 * or off. The favorite names come from the host CityManagerActivity's WeatherManager into an
 * ArrayAdapter. Each drag-drop or removal edits the adapter and then writes the whole adapter
 * order back through updateFavorCities. The check box toggles location permission in
 * WeatherManager, starts or stops locating, and shows the located city in a row above the list.
 * The host must be CityManagerActivity, since the code casts getActivity() to it.
 */
package com.albeno.ar.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.WeatherLocationListener;
import zallatia.yixun.weather.WeatherManager;
import zallatia.yixun.weather.model.CityInfo;

import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.widget.dslv.DragSortListView;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavorCityFragment extends BaseFragment
	implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
	DragSortListView.DropListener, DragSortListView.RemoveListener
{
	private static final String TAG = "FavorCityFragment";
	
	private ArrayAdapter<String> adapter;
	
	private RelativeLayout locationLayout;
	private TextView locationName;
	private DragSortListView listView;
	private CheckBox autoCheckBox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_city_favor, container, false);
		
		locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_frag_favor_location_city);
		locationName = (TextView) rootView.findViewById(R.id.tv_frag_favor_location_name);
		listView = (DragSortListView) rootView.findViewById(R.id.dslv_frag_favor_city);
		autoCheckBox = (CheckBox) rootView.findViewById(R.id.cb_frag_favor_location_auto);
		
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		// This override does not call BaseFragment.onCreateView, so fields such as mContext and
		// mScreenWidth keep their defaults in this fragment.
		listView.setOnItemClickListener(this);
		
		// 初始化当前fragment
		refreshList();
		
		// 获取自动定位权限
		boolean locationPermission = 
				((CityManagerActivity) getActivity()).getWeatherManager().getLocationPermission();
		// The checked state is set before the listener is attached, so restoring it does not start
		// locating again.
		autoCheckBox.setChecked(locationPermission);
		autoCheckBox.setOnCheckedChangeListener(this);
		if (locationPermission)
		{
			locationLayout.setVisibility(View.VISIBLE);
			String currentLocation = 
					((CityManagerActivity) getActivity()).getWeatherManager().getLocationArea();
			locationName.setText(currentLocation);		// 设置当前定位城市
		}
		
		return rootView;
	}
	
	/**
	 * 更新收藏列表数据
	 */
	public void refreshList()
	{
		String[] favorCities = 
				((CityManagerActivity) getActivity()).getWeatherManager().getFavorCities();
		// Arrays.asList returns a fixed-size list; copying it into an ArrayList lets the adapter's
		// remove and insert work instead of throwing UnsupportedOperationException.
		List<String> list = new ArrayList<String>(Arrays.asList(favorCities));
		
		// 生成adapter
		adapter = new ArrayAdapter<>(getActivity(), R.layout.item_weather_dslv, R.id.tv_dslv_content, list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 更新收藏城市列表数据
	 */
	private void saveFavorCities()
	{
		// 更新data
		int count = adapter.getCount();
		List<String> list = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
		{
			list.add(adapter.getItem(i));
		}
		
		if (getActivity() != null)
		{
			((CityManagerActivity) getActivity()).getWeatherManager().updateFavorCities(list);
		}
	}

	@Override
	public void remove(int which)
	{
		// Removal goes by the item's text, and the adapter removes the first equal string, so with
		// duplicate names the first occurrence is the one dropped.
		String item = adapter.getItem(which);
		
		adapter.remove(item);
		listView.removeCheckState(which);
		
		// 保存收藏城市
		saveFavorCities();
	}

	@Override
	public void drop(int from, int to)
	{
		if (from != to)
		{
			// For [A, B, C] with drop(0, 2), removing A leaves [B, C], and inserting at 2 gives
			// [B, C, A]; a drop onto the same position saves nothing.
			String item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			listView.moveCheckState(from, to);
			
			// 保存收藏城市
			saveFavorCities();
		}
	}

	/**
	 * The row position is passed straight to the host as a page index, so list order and pager
	 * order must correspond.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// 滑动viewpager
		if (getActivity() != null)
		{
			((CityManagerActivity) getActivity()).selectPage(position);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		WeatherManager weatherManager = ((CityManagerActivity) getActivity()).getWeatherManager();
		
		// 设置数据
		if (isChecked)
		{
			// 显示定位业务
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			
			// 获取GPS设置及判断API版本（6.0以上需要手动授权）
			boolean isApi23 = (Build.VERSION.SDK_INT >= 23 ? true : false);
			boolean gpsPermission = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// Below API 23 this check is skipped, and locating starts even with GPS off.
			if (isApi23 && !gpsPermission)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.btn_tip)
					.setMessage(R.string.weather_error_open_location)
					.setPositiveButton(R.string.string_sure, null)
					.show();
				
				// Unchecking fires this listener again with false, which stops locating, clears
				// the permission and hides the location row.
				autoCheckBox.setChecked(false);
				return;
			}
			
			if (weatherManager != null)
			{
				// 设置定位权限为true
				weatherManager.setLocationPermission(true);
			
				// 设置定位listener用于显示城市
				weatherManager.setLocationListener(new WeatherLocationListener()
				{
					@Override
					public void onCityEnsure(final CityInfo city)
					{
						if (getActivity() != null)
						{
							// runOnUiThread makes the view updates run on the UI thread whatever
							// thread delivers the callback; a detached fragment ignores the
							// result.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// 定位失败时提示
									if (!weatherManager.getLocationState())
									{
										// Even after a failed fix, the row is shown with the area
										// the callback carries.
										String contentStr = getString(R.string.weather_error_tip);
										ISARTipsUtil.makeToast(getActivity(), contentStr, Toast.LENGTH_SHORT);
									}
									
									// 显示条目
									locationLayout.setVisibility(View.VISIBLE);
									// 显示定位地址
									locationName.setText(city.getArea());
								}
							});
						}
					}
				});
				
				// 开始定位
				weatherManager.startLocation();
			}
		}
		else
		{
			if (weatherManager != null)
			{
				// 取消定位服务
				weatherManager.stopLocation();
				// 设置定位权限为false
				weatherManager.setLocationPermission(false);
			}
			// 隐藏条目
			locationLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFragmentTagName()
	{
		return TAG;
	}
}
