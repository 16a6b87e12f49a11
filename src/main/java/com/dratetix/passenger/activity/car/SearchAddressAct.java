/*
 * Lets the user pick a start or end point and returns it to the caller as a PoiItem under the key
 * Addr with RESULT_OK. Text typed into the keyword box is debounced and sent to an AMap keyword
 * POI search limited to one city. Results fill the list, and an empty or null result shows the
 * saved history instead. Choosing an item moves it to the front of that history, which is stored
 * as JSON in AppCache and rebuilt into PoiItems in initData. Home and company addresses come from
 * the account service. They can be picked directly, or edited through CommentAddressAct under
 * request 1001, which reloads them. Request 1002 changes the search city and searches again.
 */
package com.dratetix.passenger.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.CommentAddressAct;
import com.dratetix.passenger.activity.car.adapter.AddressAdapter;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.model.AddressModel;
import com.dratetix.passenger.util.WeakHandler;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.viewinject.ViewInject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 搜索目的地（起点）
 */
public class SearchAddressAct extends TFBaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(click = "onBackClick", id = R.id.tv_back)
    private TextView tv_back;//返回

    @ViewInject(id = R.id.lv_address)
    private ListView lv_address;

    @ViewInject(id = R.id.ed_keyword)
    private AutoClearNoZeroEditText ed_keyword;

    @ViewInject(id = R.id.im_address_icon)
    private ImageView im_address_icon;

    @ViewInject(click = "toSelectCityClick", id = R.id.tv_city_name)
    private TextView tv_city_name;

    @ViewInject(click = "toSelectHomeClick", id = R.id.ll_home)
    private LinearLayout ll_home;

    @ViewInject(id = R.id.tv_home)
    private TextView tv_home;

    @ViewInject(id = R.id.layout_noDate)
    private LinearLayout layout_noDate;

    @ViewInject(click = "toSelectCompanyClick", id = R.id.ll_company)
    private LinearLayout ll_company;

    @ViewInject(id = R.id.tv_company)
    private TextView tv_company;

    @ViewInject(click = "toEditHomeClick", id = R.id.im_home_edit)
    private ImageView im_home_edit;

    @ViewInject(click = "toEditCompanyClick", id = R.id.im_edit_comp)
    private ImageView im_edit_comp;

    private AddressAdapter addressAdapter;

    /**
     * Read from the lat and lon extras and wrapped into the LatLng passed to every
     * keywordsPoiSearch call.
     */
    private double lon;
    private double lat;
    /**
     * Defaults to -1 when the TAG extra is missing, and initData treats -1 like the destination
     * case.
     */
    private int tag;//搜索类型；0出发地、1目的地

    /**
     * City that the POI query is limited to. It starts as the application's local city, is
     * replaced by selectedCity on each intercity search, and by the name returned from
     * CityActivity.
     */
    private String localCity;
    private AddressModel addressModel;//家
    private AddressModel companyModel;//公司
    /**
     * Compared with CarType indexes: JIESONGJI turns the search into an airport listing, and
     * DAIJIA adds carType when the city picker opens.
     */
    private int index;//下单类型

    private WeakHandler weakHandler;
    String selectedCity = "";
    boolean isInterCity;
    private String address;

    /**
     * Newest pick first. It is shown whenever a search returns no POIs.
     */
    private List<PoiItem> historyList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void initData() {
        setHideTitle();

        layout_noDate.setVisibility(View.GONE);
        localCity = TFApplication.getInstance().getLocalCity();
        tv_city_name.setText(localCity);

        // getIntent().getExtras() is used without a null check, so the caller must always pass a
        // bundle. Missing numeric or boolean keys read as 0 or false, and TAG reads as -1.
        tag = getIntent().getExtras().getInt("TAG", -1);
        lat = getIntent().getExtras().getDouble("lat");
        lon = getIntent().getExtras().getDouble("lon");
        address = getIntent().getExtras().getString("Address");
        index = getIntent().getExtras().getInt("index");
        isInterCity = getIntent().getExtras().getBoolean("isInterCity");
        selectedCity = getIntent().getExtras().getString("selectedCity");

        // The city label is hidden for intercity trips, because the search city then comes from
        // selectedCity.
        tv_city_name.setVisibility(isInterCity ? View.GONE : View.VISIBLE);

        if (tag == 0) {
            im_address_icon.setImageResource(R.mipmap.icon_start);
            ed_keyword.setHint("从哪里出发？");
        } else {
            im_address_icon.setImageResource(R.mipmap.icon_end);
            ed_keyword.setHint("要去哪里？");
        }
        // In airport mode the box is made non-focusable so it cannot be edited. The text set here
        // is then replaced by the Address extra just below.
        if (index == CarType.JIESONGJI.getIndex()) {
            ed_keyword.setText("选择机场?");
            ed_keyword.setFocusable(false);
        }

        ed_keyword.setText(address);

        weakHandler = new WeakHandler();
        addressAdapter = new AddressAdapter(this);
        lv_address.setAdapter(addressAdapter);
        lv_address.setOnItemClickListener(this);

        // RxTextView.textChanges emits the current text when subscribed, so a first search runs
        // 500 ms later with the prefilled address, or with an empty keyword.
        search();

        getHomeUserInfo();

        // The keys read here must match the names JSON.toJSONString wrote for the PoiItem list in
        // onItemClick. Only adName is restored beyond the four constructor fields.
        String poiHistory = AppCache.getPoiHistory(this);
        if (!TextUtils.isEmpty(poiHistory)) {
            JSONArray array = JSONArray.parseArray(poiHistory);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                String poiId = jsonObject.getString("poiId");

                JSONObject latLonPoint = jsonObject.getJSONObject("latLonPoint");
                LatLonPoint latlong = new LatLonPoint(latLonPoint.getDouble("latitude"), latLonPoint.getDouble("longitude"));
                String title = jsonObject.getString("title");
                String snippet = jsonObject.getString("snippet");
                PoiItem poiItem = new PoiItem(poiId, latlong, title, snippet);
                poiItem.setAdName(jsonObject.getString("adName"));
                historyList.add(poiItem);
            }
        }
    }

    /**
     * 输入框输入
     */
    private void search() {
        // Only text that stays unchanged for 500 ms is searched. The result is delivered on the
        // main thread, so the adapter and views can be touched directly.
        RxTextView.textChanges(ed_keyword)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(s -> {
                    // For blank text the list is cleared twice, once through the handler and once
                    // directly, and the search still runs with the blank keyword.
                    if (s.trim().length() == 0) {
                        weakHandler.post(() -> addressAdapter.clearData());
                    }
                    addressAdapter.clearData();
                    keywordsPoiSearch(s, new LatLng(lat, lon));
                });
    }

    /**
     * 开始poi搜索，展示结果
     */
    private void keywordsPoiSearch(String keyword, LatLng center) {
        // In intercity mode localCity is overwritten with selectedCity, so every later search uses
        // that city.
        if (isInterCity) localCity = selectedCity;

        String type = "";
        // For airport pickup the typed keyword is dropped and the POI type is fixed, so any text
        // lists the airports of the city.
        if (index == CarType.JIESONGJI.getIndex()) {
            type = "机场";
            keyword = "";
        }

        // The third argument limits the query to localCity. Only the first page of up to 20 items
        // is fetched.
        final PoiSearch.Query query = new PoiSearch.Query(keyword, type, localCity);
        query.setPageSize(20);// 设置每页最多返回多少条poi item
        query.setPageNum(1);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // When the search finds nothing, the history list is shown instead. The no-data
                // view therefore appears only when both the search results and the history are
                // empty.
                if (poiResult != null && poiResult.getPois().size() > 0) {
                    addressAdapter.setData(poiResult.getPois());
                } else {
                    addressAdapter.setData(historyList);
                }

                if (addressAdapter.getList().size() == 0) {
                    layout_noDate.setVisibility(View.VISIBLE);
                    lv_address.setVisibility(View.GONE);
                } else {
                    layout_noDate.setVisibility(View.GONE);
                    lv_address.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // The search runs asynchronously and the listener above updates the list when it returns.
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // contains decides, by PoiItem equality, whether the pick is already stored. If it is, the
        // old entry is removed first, so each pick appears once, at index 0. The whole list is
        // saved, with no cap on its length.
        PoiItem address = addressAdapter.getList().get(position);
        if (historyList == null) {
            historyList = new ArrayList<>();
        } else if (historyList.contains(address)) {
            historyList.remove(address);
        }
        historyList.add(0, address);
        AppCache.savePoiHistory(this, JSON.toJSONString(historyList));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the chosen PoiItem back from the Addr key of the result intent.
        bundle.putParcelable("Addr", address);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * 获取家和公司信息
     */
    private void getHomeUserInfo() {
        // For a home or company that is not set, the label shows 未设置 and the model stays null,
        // which makes the matching pick handler do nothing.
        new AccountImpl(this).getHomeUserInfo(new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel accountModel) {
                addressModel = accountModel.getHome();
                companyModel = accountModel.getCompany();

                if (addressModel != null) {
                    tv_home.setText(addressModel.getDetailAddress());
                } else {
                    tv_home.setText("未设置");
                }
                if (companyModel != null) {
                    tv_company.setText(companyModel.getDetailAddress());
                } else {
                    tv_company.setText("未设置");
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * TAG 0 marks home for CommentAddressAct. A home that is not set is sent as empty text at 0,0,
     * and its result (1001) reloads both addresses.
     */
    public void toEditHomeClick(View v) {
        getExtras().putInt("TAG", 0);
        getExtras().putString("Address", addressModel == null ? "" : addressModel.getDetailAddress());
        getExtras().putDouble("lat", addressModel == null ? 0 : addressModel.getLatitude());
        getExtras().putDouble("lon", addressModel == null ? 0 : addressModel.getLongitude());
        startActivityForResult(CommentAddressAct.class, 1001);
    }

    /**
     * Same as toEditHomeClick, but with TAG 1 and the company model.
     */
    public void toEditCompanyClick(View v) {
        getExtras().putInt("TAG", 1);
        getExtras().putString("Address", companyModel == null ? "" : companyModel.getDetailAddress());
        getExtras().putDouble("lat", companyModel == null ? 0 : companyModel.getLatitude());
        getExtras().putDouble("lon", companyModel == null ? 0 : companyModel.getLongitude());
        startActivityForResult(CommentAddressAct.class, 1001);
    }

    /**
     * Returns at once until getHomeUserInfo has loaded a home. The PoiItem gets an empty id, the
     * detail address as title and the main address as snippet.
     */
    public void toSelectHomeClick(View v) {
        if (addressModel == null) {
            return;
        }
        PoiItem address = new PoiItem("", new LatLonPoint(addressModel.getLatitude(), addressModel.getLongitude()), addressModel.getDetailAddress(), addressModel.getMainAddress());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Addr", address);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void toSelectCompanyClick(View v) {
        if (companyModel == null) {
            return;
        }
        // For the company, the detail address is used as both title and snippet.
        PoiItem address = new PoiItem("", new LatLonPoint(companyModel.getLatitude(), companyModel.getLongitude()), companyModel.getDetailAddress(), companyModel.getDetailAddress());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Addr", address);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only for DAIJIA is carType added to the extras before the city picker opens. The picked city
     * returns under request 1002.
     */
    public void toSelectCityClick(View v) {
        if (index == CarType.DAIJIA.getIndex()) {
            getExtras().putString("carType", CarType.getEnNameForIndex(index));
        }
        startActivityForResult(CityActivity.class, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the city picker is read without a null check on data. search()
        // subscribes to textChanges again, which emits the current text, so a search in the new
        // city runs right away.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            getHomeUserInfo();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            localCity = data.getExtras().getString("selectName");
            tv_city_name.setText(localCity);
            search();
        }
    }
}
