/*
 * A city picker screen that returns the chosen city name to its caller. All cities are read once
 * from a file and turned into pinyin sort models for an alphabetical list with a letter side bar.
 * A search box filters that list, and the screen also shows the located current city, cached
 * search history and, when a service type was passed in, hot cities. Every pick goes through
 * cityChoice, which stores history, sets the "selectName" result and finishes. initData must run
 * parseData first, because the filter and the history lookup both read the lists it fills.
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
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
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

public class CityTwoActivity extends TFBaseActivity implements SideBar.OnTouchingLetterChangedListener, CityHotAdapter.CityHotAdapterCallBack<HotCityModel>, CityHistoryAdapter.CityHistoryCallBack<City> {
    @ViewInject(id = R.id.filter_edit)
    private AutoClearNoZeroEditText filter_edit;
    @ViewInject(id = R.id.sideBar)
    private SideBar sideBar;
    @ViewInject(id = R.id.nslv)
    private ListView nslv;
    @ViewInject(id = R.id.ll_hot_cities)
    private ViewGroup ll_hot_cities;
    @ViewInject(id = R.id.recycler_hot_cities)
    private RecyclerView recycler_hot_cities;
    @ViewInject(id = R.id.ll_search_history)
    private ViewGroup ll_search_history;
    @ViewInject(id = R.id.recycler_search_history)
    private RecyclerView recycler_search_history;
    @ViewInject(click = "onCancel", id = R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(click = "clickLocationCity", id = R.id.tv_current_location)
    private TextView tv_current_location;
    private CityHotAdapter hotCityAdapter;
    private CityHistoryAdapter cityHistoryAdapter;
    private AccountImpl accountImpl;

    private List<City> allCity;
    private PinyinComparator pinyinComparator;
    private SortAdapter sortAdapter;
    private List<SortModel> sortModelList = new ArrayList<>();
    /**
     * Read from the "carType" extra; when it is null or empty the hot-city section stays hidden
     * and no hot-city request is made.
     */
    private String serviceType; //传入的serviceType
    /**
     * Created in gainCurrentCity and stopped in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;

    @Override
    protected int initActionBarType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_model;
    }

    @Override
    protected void initData() {
        filter_edit.setHint("输入城市名称");
        //解析传的值
        Bundle bundle = getIntent().getExtras();
        // Without extras serviceType stays null, and TextUtils.isEmpty treats null as empty, so
        // the hot section is hidden.
        if (bundle != null) {
            serviceType = getIntent().getExtras().getString("carType", "");
            LogUtil.i(TAG, "in serviceType " + serviceType);
        }
        // This is only the first state; gainHotNation may hide the section again if the server
        // returns no cities.
        ll_hot_cities.setVisibility(TextUtils.isEmpty(serviceType) ? View.GONE : View.VISIBLE);
        accountImpl = new AccountImpl(this);
        pinyinComparator = new PinyinComparator();
        sortAdapter = new SortAdapter(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        nslv.setAdapter(sortAdapter);
        nslv.setOnItemClickListener((parent, view, position, id) -> {
            // The name comes from the adapter's own list rather than from sortModelList.
            String cityName = sortAdapter.getList().get(position).getName();
            cityChoice(cityName);
        });
        // Order matters: parseData fills allCity and sortModelList before the filter subscription
        // and before any pick can call saveHistory.
        parseData();
        search();
        gainCurrentCity();
        gainSearchHistoryData();
        gainHostCityData();
    }

    /**
     * 城市单机
     *
     * @param city
     */
    private void cityChoice(String city) {
        // History is written before finish so the next opening of this screen can show it.
        saveHistory(city);
        Intent intent = new Intent();
        intent.putExtra("selectName", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 保存搜索的历史城市
     *
     * @param cityName
     */
    private void saveHistory(String cityName) {
        // The history adapter is built in gainSearchHistoryData, so a pick made before that call
        // saves nothing.
        if (cityHistoryAdapter != null) {
            City cityTemp = null;
            // Lookup is by exact name and stops at the first match; a name found in no entry, such
            // as a located city text that differs from the file's names, is not saved.
            for (City city : allCity) {
                if (city.getCityName().equals(cityName)) {
                    cityTemp = city;
                    break;
                }
            }
            if (cityTemp != null) {
                SearchUtil.SearchUtilApi searchUtilApi = new SearchUtil.SearchUtilApi() {
                    @Override
                    public <T> boolean isEqual(T obj, T o) {
                        City city = (City) o;
                        City city2 = (City) obj;
                        return city2.getCityCode().equals(city.getCityCode());
                    }
                };
                // Uses the same "search_city_history" key that gainSearchHistoryData reads.
                SearchUtil.gainInstance().addToCache(cityTemp, 0, cityHistoryAdapter.getDataList(), "search_city_history", searchUtilApi);
            }
        }
    }

    public void onCancel(View view) {
        finish();
    }


    /**
     * 解析城市
     */
    private void parseData() {
        // allCity keeps the full City objects that saveHistory needs, while the list only holds
        // names.
        allCity = FileUtils.getAllCity(this);
        List<String> cityNames = new ArrayList<>();
        for (City city : allCity) {
            cityNames.add(city.getCityName());
        }
        // The SortModel list replaces the previous one and is shared with filterData.
        sortModelList = PinyinUtils.filledData(cityNames);
        sortAdapter.setData(sortModelList);
    }

    /**
     * 获取当前城市
     */
    private void gainCurrentCity() {
        //初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null){
                    // Only error code 0 updates the label; on failure it keeps its layout text,
                    // which a click would still return.
                    if (aMapLocation.getErrorCode() == 0){
                        tv_current_location.setText(aMapLocation.getCity());
                    }
                }
            }
        });
        // The listener writes to tv_current_location, so the client is stopped in onDestroy.
        mLocationClient.startLocation();
    }

    /**
     * 搜索的数据
     */
    private void gainSearchHistoryData() {
        cityHistoryAdapter = new CityHistoryAdapter(this);
        recycler_search_history.setAdapter(cityHistoryAdapter);
        recycler_search_history.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // The horizontal spacing is half of common_start_margin, and the second decoration
        // argument is half of that again, for example 20 and 10.
        int itemMargin = UIUtil.dip2px(this.getApplicationContext(), getResources().getDimension(R.dimen.common_start_margin) / 2);
        recycler_search_history.addItemDecoration(new SpacesItemDecoration(itemMargin, itemMargin / 2));
        // Reads the list saved by saveHistory under the same key.
        List<City> historyData = SearchUtil.gainInstance().getFromCache(new ArrayList<City>(), "search_city_history", City.class);
        // A null or empty cache hides the whole history row.
        if (historyData != null && historyData.size() > 0) {
            ll_search_history.setVisibility(View.VISIBLE);
            cityHistoryAdapter.setData(historyData);
        } else {
            ll_search_history.setVisibility(View.GONE);
        }
    }

    /**
     * 热门城市
     */
    private void gainHostCityData() {
        hotCityAdapter = new CityHotAdapter(this);
        recycler_hot_cities.setAdapter(hotCityAdapter);
        int interval = UIUtil.dip2px(this.getApplicationContext(), getResources().getDimension(R.dimen.common_start_margin) / 2);
        recycler_hot_cities.addItemDecoration(new SpacesItemDecoration(interval, interval / 2));
        // Hot cities are laid out three per row.
        recycler_hot_cities.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 3));
        gainHotNation();
    }

    /**
     * 获取热门城市列表
     */
    private void gainHotNation() {
        // With no service type there is nothing to fetch.
        if (TextUtils.isEmpty(serviceType)) {
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("serviceType", serviceType);
        dataMap.put("uid", TFApplication.getInstance().getUid());
        // The cache key is per service type, for example "search_city_hot_" plus "1" gives
        // "search_city_hot_1", so a cache hit skips the network request.
        List<HotCityModel> hotCityModelList = SearchUtil.gainInstance().getFromCache(new ArrayList<>(), "search_city_hot_" + serviceType, HotCityModel.class);
        if (hotCityModelList != null && hotCityModelList.size() > 0) {
            hotCityAdapter.setData(hotCityModelList);
            ll_hot_cities.setVisibility(View.VISIBLE);
        } else {
            // The request body is the JSON form of dataMap.
            accountImpl.getHotNations(JSON.toJSONString(dataMap), new ActionCallbackListener<HotNationModel>() {
                @Override
                public void onSuccess(HotNationModel hotNationModel) {
                    List<HotCityModel> cityModelList = hotNationModel.getCitys();
                    if (cityModelList != null && cityModelList.size() > 0) {
                        // Only non-empty results are cached, so an empty answer is requested again
                        // on the next visit.
                        SearchUtil.gainInstance().addAllToCache(cityModelList, "search_city_hot_" + serviceType);
                        hotCityAdapter.setData(cityModelList);
                        ll_hot_cities.setVisibility(View.VISIBLE);
                    } else {
                        ll_hot_cities.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // On failure only a toast is shown, and the section keeps the visibility set
                    // in initData.
                    showToast(errorMsg);
                }
            });
        }
    }


    /**
     * 搜索城市
     */
    private void search() {
        // The filter runs only after typing pauses for 500 ms. observeOn moves the result back to
        // the main thread before the adapter is touched, because debounce emits on a background
        // scheduler. RxBinding also emits the current text on subscribe, so the full list is
        // sorted once at start.
        RxTextView.textChanges(filter_edit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(s -> filterData(s));
    }


    /**
     * 自定义过滤
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses sortModelList itself, so the sort below reorders the shared
            // list in place.
            filterDateList = sortModelList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : sortModelList) {
                String name = sortModel.getName();
                // A row matches when the text appears in the name, or when the name's first-letter
                // spelling starts with it as given, lowercased or uppercased, so "bj" and "BJ"
                // behave the same.
                if (name.indexOf(filterStr.toString()) != -1 ||
                        PinyinUtils.getFirstSpell(name).startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        sortAdapter.updateList(filterDateList);
    }


    /**
     * 当前城市点击直接返回城市名称
     *
     * @param view
     */
    public void clickLocationCity(View view) {
        TextView textView = (TextView) view;
        // Returns whatever the label shows, including its initial text if no location has arrived
        // yet.
        cityChoice(String.valueOf(textView.getText()));
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = sortAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            nslv.setSelection(position);
        }

    }

    @Override
    public void clickItem(Object object) {
        // The hot and history adapters share this callback: hot items give getCity, history items
        // give getCityName, and any other type is ignored.
        if (object instanceof HotCityModel) {
            HotCityModel hotCityModel = (HotCityModel) object;
            String city = hotCityModel.getCity();
            cityChoice(city);
        } else if (object instanceof City) {
            City city = (City) object;
            String cityName = city.getCityName();
            cityChoice(cityName);
        }
    }

    @Override
    public void longClickItem(Object object) {

    }

    @Override
    protected void onDestroy() {
        // Stops updates so the listener no longer writes to a view of a destroyed screen.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        super.onDestroy();
    }

}
