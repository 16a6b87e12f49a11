/*
 * Lets the user pick a home or company address by keyword search and saves the chosen place. The
 * "TAG" extra picks the icon, the hint and the type that is saved. Text changes in the keyword
 * field are debounced and turned into a POI search limited to the selected city. An empty keyword
 * searches within 1000 m of the passed coordinates instead. Tapping a result sends it to the
 * server and finishes with RESULT_OK. Picking a city through request 1002 changes localCity and
 * subscribes the search again.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.adapter.AddressAdapter;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.util.WeakHandler;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.viewinject.ViewInject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设置家和公司地址
 */
public class CommentAddressAct extends TFBaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(click = "toSelectCityClick", id = R.id.tv_city_name)
    private TextView tv_city_name;
    @ViewInject(id = R.id.ed_keyword)
    private AutoClearNoZeroEditText ed_keyword;
    @ViewInject(id = R.id.lv_address)
    private ListView lv_address;
    @ViewInject(id = R.id.im_address_icon)
    private ImageView im_address_icon;
    @ViewInject(id = R.id.ll_comment_address)
    private LinearLayout ll_comment_address;
    @ViewInject(click = "onBackClick", id = R.id.tv_back)
    private TextView tv_back;
    private AddressAdapter addressAdapter;
    private WeakHandler weakHandler;
    private String localCity;
    private String address;
    /**
     * Only read in keywordsPoiSearch, where the value 4 turns off the nearby bound for an empty
     * keyword.
     */
    private int index;
    /**
     * From "TAG", default -1: 0 means home, any other value gets the company icon and hint; sent
     * as "type" when saving.
     */
    private int tag;
    /**
     * lat and lon are the centre of the nearby search; getDouble gives 0.0 when the extra is
     * missing.
     */
    private double lat;
    private double lon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void initData() {
        setHideTitle();
        // The saved-address shortcut row is hidden, since this screen is where those addresses are
        // set.
        ll_comment_address.setVisibility(View.GONE);
        tag = getIntent().getExtras().getInt("TAG", -1);
        lat = getIntent().getExtras().getDouble("lat");
        lon = getIntent().getExtras().getDouble("lon");
        address = getIntent().getExtras().getString("Address");
        localCity = TFApplication.getInstance().getLocalCity();
        if (tag == 0) {
            im_address_icon.setImageResource(R.mipmap.icon_start);
            ed_keyword.setHint("设置为家？");
        } else {
            im_address_icon.setImageResource(R.mipmap.icon_end);
            ed_keyword.setHint("设置为公司？");
        }

        // Set before the search subscription, so the first emission from textChanges already
        // carries the passed address.
        ed_keyword.setText(address);
        tv_city_name.setText(localCity);
        weakHandler = new WeakHandler();
        addressAdapter = new AddressAdapter(this);
        lv_address.setAdapter(addressAdapter);
        lv_address.setOnItemClickListener(this);
        search();
    }

    public void toSelectCityClick(View view) {
        startActivityForResult(CityActivity.class, 1002);
    }

    public void onBackClick(View view) {
        finish();
    }

    private void search() {
        // textChanges emits the current text on subscribe and then each edit; debounce keeps only
        // the last value of a 500 ms pause. debounce emits on a background scheduler, so observeOn
        // brings the result back to the main thread before the adapter is touched.
        RxTextView.textChanges(ed_keyword)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(s -> {
                    // Whitespace-only text clears the list and is still searched as a keyword;
                    // only an exactly empty string gets the nearby bound below.
                    if (s.trim().length() == 0) {
                        weakHandler.post(() -> {
                            addressAdapter.clearData();
                        });
                    }
                    addressAdapter.clearData();
                    keywordsPoiSearch(s, new LatLng(lat, lon));
                });
    }

    private void keywordsPoiSearch(String keywds, LatLng latLng) {
        // An empty type string leaves the category open, while localCity limits the search to the
        // selected city.
        PoiSearch.Query query = new PoiSearch.Query(keywds, "", localCity);// 第一个参数表示查询关键字，第二个参数表示poi查询类型，第三个参数表示查询城市区域
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);
        // With no keyword the search becomes nearby places: a 1000 m circle around lat/lon, with
        // true sorting results by distance.
        if (TextUtils.isEmpty(keywds) && index != 4) {
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (null != poiResult) {
                    // Results replace the list only when non-empty; an empty result leaves the
                    // list as the subscriber cleared it.
                    if (poiResult != null && poiResult.getPois().size() > 0) {
                        addressAdapter.setData(poiResult.getPois());
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, the same data the row shows.
        setCommonAddress(addressAdapter.getList().get(position));
    }

    private void setCommonAddress(PoiItem poiItem) {
        Map<String, Object> params = new HashMap<>();
        // The saved coordinates come from the chosen POI, not from the lat/lon extras.
        params.put("detailAddress", poiItem.getTitle());
        params.put("mainAddress", poiItem.getCityName());
        params.put("type", tag);
        params.put("latitude", poiItem.getLatLonPoint().getLatitude());
        params.put("longitude", poiItem.getLatLonPoint().getLongitude());
        new AccountImpl(this).setCommonAddress(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The caller learns of the change through RESULT_OK; on failure the screen stays
                // open with a toast.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 matches toSelectCityClick; search() subscribes again, which re-emits the current
        // text and searches the new city.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            localCity = data.getExtras().getString("selectName");
            tv_city_name.setText(localCity);
            search();
        }
    }
}
