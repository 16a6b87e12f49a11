/*
 * Lets the user pick a city and returns its name to the calling activity. The full city list is
 * loaded from a file and turned into pinyin-sorted rows for the ListView. It is filtered as the
 * user types, and a letter side bar jumps within it. Hot cities for the service type in the
 * "carType" extra come from a per-type cache or, when that is empty, from the server; past picks
 * come from a history cache. Every way of choosing ends in cityChoice, which records history and
 * finishes with the result.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.adapter.CityHistoryAdapter;
import com.dratetix.passenger.activity.common.adapter.CityHotAdapter;
import com.dratetix.passenger.activity.common.itemdecoration.SpacesItemDecoration;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.HotCityModel;
import com.dratetix.passenger.model.HotNationModel;
import com.dratetix.passenger.model.city.City;
import com.dratetix.passenger.util.FileUtils;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.SearchUtil;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.view.city.PinyinComparator;
import com.dratetix.passenger.view.city.PinyinUtils;
import com.dratetix.passenger.view.city.SideBar;
import com.dratetix.passenger.view.city.SortAdapter;
import com.dratetix.passenger.view.city.SortModel;
import com.dratetix.passenger.viewinject.ViewInject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 选择城市
 */

public class CityActivity extends TFBaseActivity implements SideBar.OnTouchingLetterChangedListener,
        CityHotAdapter.CityHotAdapterCallBack<HotCityModel>, CityHistoryAdapter.CityHistoryCallBack<City> {

    @ViewInject(id = R.id.ll_hot_cities)
    private ViewGroup ll_hot_cities;
    @ViewInject(id = R.id.recycler_hot_cities)
    private RecyclerView recycler_hot_cities;

    @ViewInject(id = R.id.sideBar)
    private SideBar sideBar;
    @ViewInject(id = R.id.nslv)
    private ListView nslv;

    @ViewInject(click = "onCancel", id = R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(click = "clickLocationCity", id = R.id.tv_current_location)
    private TextView tv_current_location;
    @ViewInject(id = R.id.filter_edit)
    private AutoClearNoZeroEditText filter_edit;

    @ViewInject(id = R.id.ll_search_history)
    private ViewGroup ll_search_history;
    @ViewInject(id = R.id.recycler_search_history)
    private RecyclerView recycler_search_history;

    private AccountImpl accountImpl;

    private SortAdapter sortAdapter;

    private CityHotAdapter hotCityAdapter;
    private CityHistoryAdapter cityHistoryAdapter;

    /**
     * Unfiltered rows built by parseData. filterData reads them as its source, and for an empty
     * query hands this same list to the adapter.
     */
    private List<SortModel> sortModelList = new ArrayList<>();

    private PinyinComparator pinyinComparator;
    /**
     * Set from the "carType" extra. When it is empty or absent, the hot-city section is hidden and
     * the hot-city request is skipped.
     */
    private String serviceType;
    /**
     * Every city loaded from file. saveHistory looks up the picked name here to find the matching
     * City with its code.
     */
    private List<City> allCity;

    /*
     * 初始化布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_model;
    }

    @Override
    protected int initActionBarType() {
        return 2;
    }

    @Override
    protected void initData() {
        filter_edit.setHint("输入城市名称");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.serviceType = getIntent().getExtras().getString("carType", "");
            LogUtil.i(TAG, "in serviceType " + serviceType);
        }
        // This is only the starting visibility; gainHotNation hides the section again if the
        // server returns no hot cities.
        ll_hot_cities.setVisibility(TextUtils.isEmpty(serviceType) ? View.GONE : View.VISIBLE);
        this.accountImpl = new AccountImpl(this);
        pinyinComparator = new PinyinComparator();
        sortAdapter = new SortAdapter(this);

        sideBar.setOnTouchingLetterChangedListener(this);
        nslv.setAdapter(sortAdapter);
        // The row is read from the adapter's current list, so a position in a filtered view maps
        // to the filtered city, not to sortModelList.
        nslv.setOnItemClickListener((parent, view, position, id) -> {
            String name = sortAdapter.getList().get(position).getName();
            cityChoice(name);
        });

        // Order matters here: parseData fills allCity and sortModelList before search subscribes
        // and filters them.
        parseData();
        search();
        gainCurrentCity();
        gainHostCityData();
        gainSearchHistoryData();
    }

    /**
     * Common end point for every pick: it stores the name in history, then returns it under
     * "selectName" with RESULT_OK and closes the screen.
     */
    private void cityChoice(String cityName) {
        saveHistory(cityName);
        Intent intent = new Intent();
        intent.putExtra("selectName", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveHistory(String cityName) {
        // Stops at the first city whose name matches. A name with no match in allCity adds nothing
        // to history.
        if (cityHistoryAdapter != null) {
            for (City city : allCity) {
                if (city.getCityName().equals(cityName)) {
                    SearchUtil.SearchUtilApi searchUtilApi = new SearchUtil.SearchUtilApi() {
                        @Override
                        public <T> boolean isEqual(T source, T cache) {
                            City cacheCity = (City) cache;
                            City sourceCity = (City) source;
                            // Two history entries count as the same city when their city codes
                            // match, not their names.
                            return sourceCity.getCityCode().equals(cacheCity.getCityCode());
                        }
                    };
                    // Passes position 0 and the adapter's list under "search_city_history", the
                    // same key that gainSearchHistoryData reads back on the next visit.
                    SearchUtil.gainInstance().addToCache(city, 0, cityHistoryAdapter.getDataList(), "search_city_history", searchUtilApi);
                    return;
                }
            }
        }
    }

    public void onCancel(View view) {
        finish();
    }

    private void parseData() {
        allCity = FileUtils.getAllCity(this);
        List<String> cityNames = new ArrayList<>();
        for (City city : allCity) {
            cityNames.add(city.getCityName());
        }
        // filledData turns the plain names into SortModel rows that drive both the alphabetical
        // list and the side-bar sections.
        sortModelList = PinyinUtils.filledData(cityNames);
        sortAdapter.setData(sortModelList);
    }

    private void gainCurrentCity() {
        String locationCity = TFApplication.getInstance().getLocationCity();
        tv_current_location.setText(locationCity);
    }

    private void gainSearchHistoryData() {
        cityHistoryAdapter = new CityHistoryAdapter(this);
        recycler_search_history.setAdapter(cityHistoryAdapter);
        recycler_search_history.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // Half of the common start margin goes through dip2px. The decoration gets this value and
        // half of it, the same spacing as the hot-city grid.
        int space = UIUtil.dip2px(getApplicationContext(), getResources().getDimension(R.dimen.common_start_margin) / 2f);
        recycler_search_history.addItemDecoration(new SpacesItemDecoration(space, space / 2));
        List<City> emptyList = new ArrayList<>();
        // Reads back the picks saved by saveHistory. A null or empty result hides the whole
        // history row.
        List<City> cacheList = SearchUtil.gainInstance().getFromCache(emptyList, "search_city_history", City.class);
        if (cacheList != null && cacheList.size() > 0) {
            ll_search_history.setVisibility(View.VISIBLE);
            cityHistoryAdapter.setData(cacheList);
        } else {
            ll_search_history.setVisibility(View.GONE);
        }
    }

    private void gainHostCityData() {
        hotCityAdapter = new CityHotAdapter(this);
        recycler_hot_cities.setAdapter(hotCityAdapter);
        int space = UIUtil.dip2px(getApplicationContext(), getResources().getDimension(R.dimen.common_start_margin) / 2f);
        recycler_hot_cities.addItemDecoration(new SpacesItemDecoration(space, space / 2));
        // Hot cities are laid out three per row.
        recycler_hot_cities.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        gainHotNation();
    }

    private void gainHotNation() {
        // Without a service type there is no hot-city key or request, and the section was already
        // hidden in initData.
        if (TextUtils.isEmpty(serviceType))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("serviceType", serviceType);
        params.put("uid", TFApplication.getInstance().getUid());
        List<HotCityModel> emptyList = new ArrayList<>();
        // The cache key includes the service type, so "search_city_hot_" plus "1" gives
        // "search_city_hot_1" and each type keeps its own list. A non-empty cache skips the
        // network call.
        List<HotCityModel> hotCityCacheList = SearchUtil.gainInstance().getFromCache(emptyList, "search_city_hot_" + serviceType, HotCityModel.class);
        if (hotCityCacheList != null && hotCityCacheList.size() > 0) {
            hotCityAdapter.setData(hotCityCacheList);
            ll_hot_cities.setVisibility(View.VISIBLE);
        } else {
            // The request body is the JSON of serviceType and the signed-in uid.
            accountImpl.getHotNations(JSON.toJSONString(params), new ActionCallbackListener<HotNationModel>() {
                @Override
                public void onSuccess(HotNationModel hotNationModel) {
                    List<HotCityModel> citys = hotNationModel.getCitys();
                    // Only a non-empty reply is cached, so an empty reply leads to a fresh request
                    // the next time the screen opens.
                    if (null != citys && citys.size() > 0) {
                        SearchUtil.gainInstance().addAllToCache(citys, "search_city_hot_" + serviceType);
                        hotCityAdapter.setData(citys);
                        ll_hot_cities.setVisibility(View.VISIBLE);
                    } else {
                        ll_hot_cities.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String errorEvent) {
                    showToast(errorEvent);
                }
            });
        }
    }

    private void search() {
        // RxTextView also emits the current text on subscribe. Each change is debounced by 500 ms,
        // so typing "bj" quickly runs one filter pass for "bj" 500 ms after the last key. Results
        // come on the main thread because filterData updates the adapter.
        RxTextView.textChanges(filter_edit).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(content -> filterData(content));
    }

    /**
     * 根据输入框中的值来过滤数据并更新list
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDataList = new ArrayList<>();
        // An empty query shows the full list, and that list itself is sorted in place below.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = sortModelList;
        } else {
            filterDataList.clear();
            for (SortModel sortModel : sortModelList) {
                String name = sortModel.getName();
                // A row matches when its name contains the query, or its pinyin initials start
                // with it as typed, lowercased or uppercased. If the initials were "BJ", then "b",
                // "bj" and "BJ" match but "bJ" does not.
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinUtils.getFirstSpell(name).startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filterDataList.add(sortModel);
                }
            }
        }

        // Keeps the shown rows in pinyin order, whatever order the filter produced.
        Collections.sort(filterDataList, pinyinComparator);

        sortAdapter.updateList(filterDataList);
    }

    public void clickLocationCity(View view) {
        // Uses the label's text, which gainCurrentCity filled from the application's location
        // city. An empty label ignores the tap.
        TextView textView = (TextView) view;
        String cityName = String.valueOf(textView.getText());
        if (!cityName.isEmpty()){
            cityChoice(cityName);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used. -1 means no row starts that
        // section, and the list stays where it is.
        int position = sortAdapter.getPositionForSection(s.charAt(0));
        if (position != -1)
            nslv.setSelection(position);
    }

    @Override
    public void clickItem(Object data) {
        // Both adapters call this method: hot-city items carry the name in getCity, and history
        // items in getCityName.
        if (data instanceof HotCityModel) {
            cityChoice(((HotCityModel) data).getCity());
        } else if (data instanceof City) {
            cityChoice(((City) data).getCityName());
        }
    }

    /**
     * Long presses from both adapters arrive here and are ignored.
     */
    @Override
    public void longClickItem(Object data) {

    }
}
