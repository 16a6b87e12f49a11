/*
 * Map screen for picking a pick-up point (TYPE 0) or a drop-off point inside the service polygons
 * passed in "LatLonList". The polygons are drawn with MapUtil and also converted once into
 * listList, which jumpPointPolygonList receives whenever the point changes. After a delay the map
 * centers on the cached location for pick-up or on the passed point for drop-off. Reverse
 * geocoding results and search results from SearchAddressAct update selectLatLng and
 * selectAddress, and toSelectClick returns them as "LatLon" and "Address" with RESULT_OK.
 */
package com.dratetix.passenger.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点
 *
 */
public class InterCityLocationAct extends TFBaseActivity implements MapUtil.onGeocodeSearchListener {
    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    @ViewInject(click = "onBack", id = R.id.common_tv_back)
    private TextView backTv;
    @ViewInject(click = "toSelectClick", id = R.id.tv_select)
    private TextView tv_select;//选定
    @ViewInject(id = R.id.tv_address)
    private TextView tv_address;
    @ViewInject(click = "toQueryClick", id = R.id.iv_query)//搜索
    private ImageView iv_query;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;//上车/下车地点标题
    private LatLng selectLatLng;
    private String selectAddress;
    /**
     * 0 means pick-up and any other value drop-off; also sent to the search screen as "TAG".
     */
    private int type;
    private MapUtil mapUtil;
    /**
     * Each inner list is one polygon in AMap LatLng, built in initData in the same order as the
     * polygons passed in.
     */
    private List<List<LatLng>> listList = new ArrayList<>();//封装成高德有要求的格式
    String selectedCity;//用户选择的城市

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intercity_location;
    }

    @Override
    protected void initData() {
        setTitleName("地图选点");
        type = getIntent().getExtras().getInt("TYPE");
        if (type == 0) {
            tv_title.setText("上车地点：");
            tv_select.setText("设为上车点");
        } else {
            tv_title.setText("下车地点：");
            tv_select.setText("设为下车点");
        }
        // The AMap MapView needs onCreate before MapUtil.init uses it.
        mapView.onCreate(savedInstanceState);
        selectAddress = getIntent().getExtras().getString("Addr");
        selectedCity= getIntent().getExtras().getString("cityName");
        final List polygonList = (List) getIntent().getExtras().getSerializable("LatLonList");
        List<Double> doubles = (List<Double>) getIntent().getExtras().getSerializable("Local");
        List<LatLng> list;
        // Converts every polygon of model points into AMap LatLng, keeping polygon and point
        // order.
        for (int i = 0; i < polygonList.size(); i++) {
            list = new ArrayList<>();
            for (int a = 0; a < ((List) polygonList.get(i)).size(); a++) {
                list.add(new LatLng(((com.dratetix.passenger.model.LatLng) ((List) polygonList.get(i)).get(a)).getLat(), ((com.dratetix.passenger.model.LatLng) ((List) polygonList.get(i)).get(a)).getLng()));
            }
            listList.add(list);
        }
        // "Local" holds longitude first and latitude second, e.g. [116.4, 39.9] becomes
        // LatLng(39.9, 116.4).
        selectLatLng = new LatLng(doubles.get(1), doubles.get(0));
        mapUtil = new MapUtil();
        mapUtil.init(mapView, this);
        if (polygonList != null && polygonList.size() != 0) {
            for (int i = 0; i < polygonList.size(); i++)
                mapUtil.setPolygon((List) polygonList.get(i));
        }
        mapUtil.setOnGeocodeSearchListener(this);
        // Enabled at first; isCan later switches it to whatever MapUtil reports.
        tv_select.setEnabled(true);
        tv_address.setText(selectAddress);
        // Runs 1400 ms later and does nothing unless "Local" was a two-element list.
        new Handler().postDelayed(()->{
            if (doubles == null || doubles.size() != 2)
                return;
            // Pick-up ignores the passed point and uses the location cached in AppCache, always
            // geocoding it; drop-off uses the passed point and geocodes only when no address was
            // passed.
            if (type == 0) {
                com.dratetix.passenger.model.LatLng latLng = AppCache.getLocation(InterCityLocationAct.this);
                mapUtil.selectLocation(new LatLng(latLng.getLat(), latLng.getLng()));
                mapUtil.jumpPointPolygonList(InterCityLocationAct.this, new LatLng(latLng.getLat(), latLng.getLng()), listList, type);
                mapUtil.getAddress(latLng.getLat(), latLng.getLng());
                isCan();
            } else {
                mapUtil.selectLocation(new LatLng(doubles.get(1), doubles.get(0)));
                mapUtil.jumpPointPolygonList(InterCityLocationAct.this, new LatLng(doubles.get(1), doubles.get(0)), listList, type);
                if (StringUtils.isEmpty(selectAddress))
                    mapUtil.getAddress(doubles.get(1), doubles.get(0));
            }
        },1400);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map lifecycle is forwarded, and onDestroy clears MapUtil.
        mapUtil.onResume();
    }

    @Override
    public void onGeoAddressListener(LatLng latLng, String cityName, String district, String address) {
        // Each geocoded point is first checked against the polygons, then isCan updates the
        // button, and only then do the point and the address become the selection.
        mapUtil.jumpPointPolygonList(InterCityLocationAct.this, latLng, listList, type);
        isCan();
        selectLatLng = latLng;
        tv_address.setText(address);
        selectAddress=address;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapUtil.clear();
    }

    public void toSelectClick(View view) {
        // An empty address blocks returning a result.
        if (TextUtils.isEmpty(selectAddress)) {
            showToast("上车位置名称不能为空");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LatLon", selectLatLng);
        bundle.putString("Address", selectAddress);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void toQueryClick(View view) {
        // The search screen gets the current point, the type, the selected city and the intercity
        // flag, and answers with request code 1003.
        getExtras().putInt("TAG", type);
        getExtras().putString("Address", "");
        getExtras().putDouble("lat", selectLatLng.latitude);
        getExtras().putDouble("lon", selectLatLng.longitude);
        getExtras().putInt("index", 0);
        getExtras().putBoolean("isInterCity",true);
        getExtras().putString("selectedCity",selectedCity);
        startActivityForResult(SearchAddressAct.class, 1003);
    }

    private void isCan() {
        // The select button's enabled state mirrors MapUtil.isCan().
        if (mapUtil.isCan()) {
            tv_select.setEnabled(true);
        } else {
            tv_select.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries a PoiItem under "Addr"; its title becomes the address and its
        // coordinates the selection, which is moved to on the map and checked against the
        // polygons.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            PoiItem poiItems = data.getExtras().getParcelable("Addr");
            tv_address.setText(poiItems.getTitle());
            selectAddress=poiItems.getTitle();
            selectLatLng = new LatLng(poiItems.getLatLonPoint().getLatitude(), poiItems.getLatLonPoint().getLongitude());
            mapUtil.selectLocation(new LatLng(poiItems.getLatLonPoint().getLatitude(), poiItems.getLatLonPoint().getLongitude()));
            mapUtil.jumpPointPolygonList(InterCityLocationAct.this, selectLatLng, listList, type);
        }

    }

    @Override
    public void onBack(View view) {
        finish();
    }
}
