/*
 * Lets the user search a city list while typing, and shows a grid of hot cities while the query is
 * empty. onCreate loads all cities and the hot list from the activity's weather manager.
 * onCreateView gives the grid and the result list the same item click listener. The fragment is
 * itself a TextWatcher, so the host attaches it to the search field. onTextChanged matches
 * letter-only input against city spellings and any other input against area names, then fills one
 * shared list of matched area names.
 */
package com.albeno.ar.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import zallatia.yixun.weather.model.CityInfo;

import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryCityFragment extends BaseFragment implements TextWatcher{

    private TextView hotTitle;
    private TextView emptyText;
    private GridView hotGrid;
    private ListView queryList;
    private ArrayAdapter<String> hotAdapter;
    /**
     * Read only in onCreateView, so setOnLvItemClickListener must be called before the view is
     * created for the listener to reach the grid and list.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private List<CityInfo> allCities;
    /**
     * Shared by both filters. It is cleared at the start of each search and backs the newest
     * result adapter.
     */
    private List<String> matchedAreas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_city_query, container, false);
        hotTitle = (TextView) rootView.findViewById(R.id.tv_frag_hot_title);
        hotGrid = (GridView) rootView.findViewById(R.id.lv_frag_hot_content);
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(itemClickListener);
        queryList = (ListView) rootView.findViewById(R.id.lv_frag_query_content);
        queryList.setOnItemClickListener(itemClickListener);
        emptyText = (TextView) rootView.findViewById(R.id.tv_frag_query_empty);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A database that cannot be opened leaves an empty list, so every search shows the empty text.
            allCities = ((CityManagerActivity)getActivity()).getWeatherManager().getAllCities();
        } catch (RuntimeException e) {
            allCities = new ArrayList<>();
        }

        matchedAreas = new ArrayList<>();
        // The manager's array is wrapped in a fixed-size list that backs the grid adapter.
        List<String> hotCities = Arrays.asList(
                ((CityManagerActivity)getActivity()).getWeatherManager().getHotCities());
        hotAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_weather_gridview_text, hotCities);
    }

    /**
     * 设置GridView条目点击事件的监听。
     * @param listener 外部监听。
     */
    public void setOnLvItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!TextUtils.isEmpty(s)){

            // 切换搜索列表以及热门标签的显示。
            hotTitle.setVisibility(View.GONE);
            hotGrid.setVisibility(View.GONE);
            queryList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);

            // Input made only of ASCII letters is matched against each city's spelling. Anything
            // else, including letters mixed with digits, is matched against the area name. For
            // example, "bj" goes to filterBySpell.
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                filterBySpell(s.toString());
            } else {
                filterByArea(s.toString());
            }
        } else {

            // 切换搜索列表以及热门标签的显示。
            queryList.setAdapter(null);
            hotTitle.setVisibility(View.VISIBLE);
            hotGrid.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            queryList.setVisibility(View.GONE);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getFragmentTagName() {
        return "QueryCityFragment";
    }

    private void filterBySpell(String inputText) {
        // When no cities are loaded, such as after the failure caught in onCreate, the empty text
        // is shown at once.
        if (allCities.size() == 0) {
            queryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return ;
        }

        matchedAreas.clear();

        StringBuilder regexBuilder = new StringBuilder();

        // Builds a subsequence pattern with each typed letter followed by a lazy wildcard, so "bj"
        // becomes "b.*?j.*?". After lower-casing, only spellings stored in lower case can match.
        String text = inputText.toLowerCase(Locale.getDefault());
        for (int i = 0; i < text.length(); ++i) {
            regexBuilder.append(text.charAt(i)).append(".*?");
        }

        String regex = regexBuilder.toString();

        Pattern pattern = Pattern.compile(regex);
        for (int i = 0; i < allCities.size(); ++i) {
            CityInfo cityItem = allCities.get(i);
            // matches() must cover the whole spelling, and the pattern has no leading wildcard, so
            // the first typed letter must be the spelling's first letter.
            Matcher matcher = pattern.matcher(cityItem.getSpell());
            if (matcher.matches()) {
                matchedAreas.add(cityItem.getArea());
            }
        }

        // A new adapter is bound to matchedAreas for each search. The list or the empty text is
        // then shown according to the match count.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_weather_query_text, matchedAreas);
        queryList.setAdapter(adapter);
        if (matchedAreas.size() == 0) {
            queryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            queryList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    private void filterByArea(String inputText) {
        if (allCities.size() == 0) {
            queryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return ;
        }

        matchedAreas.clear();
        StringBuilder patternBuilder = new StringBuilder();
        // Here the pattern also starts with a wildcard, so the typed characters may appear
        // anywhere in the name as long as their order holds. For example, "AB" becomes
        // ".*?A.*?B.*?".
        for (int i = 0; i < inputText.length(); ++i) {
            patternBuilder.append(".*?").append(inputText.charAt(i));
        }
        String regex = patternBuilder.append(".*?").toString();

        Pattern pattern;

        // Typed characters go into the pattern unescaped, so input such as "(" cannot be compiled.
        // In that case the empty text is shown.
        try {
            pattern = Pattern.compile(regex);
        }catch (Exception e) {
            queryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return ;
        }

        for (int i = 0; i < allCities.size(); ++i) {
            CityInfo cityItem = allCities.get(i);
            Matcher matcher = pattern.matcher(cityItem.getArea());
            if (matcher.matches()) {
                matchedAreas.add(cityItem.getArea());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_weather_query_text, matchedAreas);
        queryList.setAdapter(adapter);
        if (matchedAreas.size() == 0) {
            queryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            queryList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }
}
