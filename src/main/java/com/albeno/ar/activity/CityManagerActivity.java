/*
 * Hosts the favourite list and, once the city data has been refreshed, the search list. onCreate
 * starts location, adds FavorCityFragment at once, and refreshes the cities on ISARThreadPool
 * before adding QueryCityFragment on the UI thread; only then is the search box wired and enabled.
 * A picked city is added through WeatherManager, whose result picks the toast. selectPage stores
 * the chosen page index for ARWeatherFragment and closes the screen. Back first closes an open
 * search, and onDestroy stops location.
 */
package com.albeno.ar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.albeno.ar.frag.ARWeatherFragment;
import com.albeno.ar.frag.FavorCityFragment;
import com.albeno.ar.frag.QueryCityFragment;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.yixun.R;

import zallatia.yixun.weather.WeatherManager;

/**
 * 城市管理：收藏城市（拖动排序、删除、自动定位、点选天气页）与城市搜索（中文或拼音、热门城市）
 */
public class CityManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    /**
     * Indexed directly by the return value of addFavorCities, so the order must match those result
     * codes.
     */
    private static final int[] ADD_TIPS = {R.string.weather_city_add_ok, R.string.weather_city_add_exist, R.string.weather_city_add_full};

    private WeatherManager weatherManager;
    private FavorCityFragment favorCityFragment;
    private EditText searchEdit;
    private View queryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_city_manager);
        weatherManager = new WeatherManager(this);
        weatherManager.initLocation();
        searchEdit = (EditText) findViewById(R.id.et_city_manager_search);
        queryLayout = findViewById(R.id.fl_city_manager_query);

        favorCityFragment = new FavorCityFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_city_manager_favor, favorCityFragment).commit();

        // 搜索页只在创建时读一次城市库，所以先在后台更新城市库再创建它
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                weatherManager.refreshCitiesInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The background refresh can finish after the screen has been closed; in
                        // that case the fragment is not added.
                        if (!isFinishing()) {
                            addQueryFragment();
                        }
                    }
                });
            }
        });
    }

    private void addQueryFragment() {
        QueryCityFragment queryCityFragment = new QueryCityFragment();
        queryCityFragment.setOnLvItemClickListener(this);
        // This runs later, possibly after the state has been saved, and a plain commit would throw
        // then.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_city_manager_query, queryCityFragment).commitAllowingStateLoss();
        // The fragment is the text watcher, so every edit of the box reaches it.
        searchEdit.addTextChangedListener(queryCityFragment);
        searchEdit.setOnFocusChangeListener(this);
        // The box is enabled only after its watcher and focus listener are attached.
        searchEdit.setEnabled(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus opens the search layer. Losing focus alone does not hide it;
            // closeSearch does.
            queryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 热门城市或搜索结果被点选：加入收藏（0-成功 1-已收藏 2-已满12个）并回到收藏列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the city name passed to addFavorCities. The favourite list is reloaded even
        // when the city was not added.
        ISARTipsUtil.showShortToast(this, ADD_TIPS[weatherManager.addFavorCities((String) parent.getItemAtPosition(position))]);
        favorCityFragment.refreshList();
        closeSearch();
    }

    private void closeSearch() {
        // Clears the text and drops focus, so the next tap on the box gains focus and opens the
        // layer again.
        searchEdit.setText("");
        searchEdit.clearFocus();
        queryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (queryLayout.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    public WeatherManager getWeatherManager() {
        return weatherManager;
    }

    /**
     * 天气页按收藏列表的序号显示该城市（不计定位页）
     */
    public void selectPage(int position) {
        // apply updates the in-memory preferences at once, so the weather screen reads the new
        // index as soon as it resumes.
        mSp.edit().putInt(ARWeatherFragment.KEY_SP_SELECTED_PAGE, position).apply();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the location started in onCreate before the activity is torn down.
        weatherManager.destroyLocation();
        super.onDestroy();
    }
}
