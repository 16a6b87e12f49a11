/*
 * Shows the intercity booking screen: a start and end address, a departure time, a choice between
 * carpooling and chartering, hot routes and a list of unfinished trips. initData builds the tab
 * bar and adapters, loads hot routes once and fills the start point from the launch intent, while
 * onResume reloads unfinished trips every time the screen comes back. Address, route and order
 * screens are opened for a result, and onActivityResult writes their answers into the shared start
 * and end fields. Choosing another tab, pressing back or finishing an order returns an "Index"
 * extra to the caller and closes this screen.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.ScannerPageAct;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.adapter.HotLineAdapter;
import com.dratetix.passenger.activity.car.adapter.TravellingAdapter;
import com.dratetix.passenger.activity.car.intercity.confirminfo.InterCityConfirmInfoAct;
import com.dratetix.passenger.activity.common.LoginActivity;
import com.dratetix.passenger.base.NavigatorAdapter;
import com.dratetix.passenger.base.NavigatorUtil;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.model.LineModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.view.popup.DatePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 城际
 */

public class InterCityActivity extends TFBaseActivity implements NavigatorAdapter.onNavigationSelcetCallBack, HotLineAdapter.onSelectLineClick, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.magic_indicator)
    private MagicIndicator magicIndicator;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;
    @ViewInject(id = R.id.tv_start_address, click = "toStartAddressClick")
    private TextView tv_start_address;
    @ViewInject(id = R.id.tv_end_address, click = "toEndAddressClick")
    private TextView tv_end_address;
    @ViewInject(id = R.id.tv_start_time, click = "toSelectTimeClick")
    private TextView tv_start_time;
    @ViewInject(id = R.id.lv_hot_line)
    private NoScrollListView lv_hot_line;

    @ViewInject(id = R.id.ll_unfinish)
    private LinearLayout ll_unfinish;

    @ViewInject(id = R.id.tv_unfinish_title)
    private TextView tv_unfinish_title;
    @ViewInject(id = R.id.lv_unfinish_line)
    private NoScrollListView lv_unfinish_line;

    @ViewInject(id = R.id.inter_city_scroll)
    private ScrollView inter_city_scroll;

    @ViewInject(id = R.id.tv_search_line, click = "toSearchLineClick")
    private TextView tv_search_line;

    @ViewInject(id = R.id.im_change, click = "toChangeAddressClick")
    private ImageView im_change;

    @ViewInject(id = R.id.tv_carpooling, click = "click_carpooling")
    private TextView tv_carpooling;

    @ViewInject(id = R.id.tv_charter_a_car, click = "click_charter_a_car")
    private TextView tv_charter_a_car;


    /**
     * Request codes that tell onActivityResult which screen answered: 1001 and 1002 for the
     * address search, 1003 for screens whose RESULT_OK closes this one, and 1004 for new orders
     * and payment, whose RESULT_OK resets the form.
     */
    private final int REQUEST_CODE_FINISH = 1003;
    private final int REQUEST_CODE_START_ADDRESS = 1001;
    private final int REQUEST_CODE_END_ADDRESS = 1002;
    private final int REQUEST_CODE_INTER_NEW = 1004;

    /**
     * Start and end state is kept here rather than in the views: the labels show only a place
     * title, while these fields hold the full "area - snippet - title" detail and the coordinates
     * that toCreateOrderAct sends on.
     */
    private String startAddrDetail;
    private String endAddrDetail;
    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String startAddress;
    private String endAddress;

    private HotLineAdapter hotLineAdapter;
    private TravellingAdapter travellingAdapter;
    private CarImpl interCityImpl;
    private List<CarType> mTitleDataList = null;

    /**
     * The start label taken from the launch intent, kept separately so it can be saved and
     * restored across recreation.
     */
    private String intentDataStartAddress = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inter_city;
    }

    @Override
    protected void initData() {
        // The order of the steps below matters: the navigator must exist before the indicator is
        // moved to the intercity tab, and the adapters must be attached before getHotLines and
        // getUnFinishOrder deliver data into them.
        setInterCityTitleName(getString(R.string.intercity));

        initNaviator();
        // Both calls move the indicator to the intercity tab at scroll offset 0, so the tab bar
        // opens highlighting this screen's own tab rather than index 0.
        magicIndicator.onPageSelected(CarType.CHENGJI.getIndex());
        magicIndicator.onPageScrolled(CarType.CHENGJI.getIndex(), 0, 0);

        interCityImpl = new CarImpl(this);
        hotLineAdapter = new HotLineAdapter(this);
        hotLineAdapter.setOnSelectLineClick(this);
        travellingAdapter = new TravellingAdapter(this);
        lv_unfinish_line.setAdapter(travellingAdapter);
        lv_unfinish_line.setOnItemClickListener(this);
        lv_hot_line.setAdapter(hotLineAdapter);
        tv_start_time.setText(DateUtils.getCurrentTime());
        getHotLines();
        // Carpooling is selected by default, so an order placed without touching the toggles is
        // sent with currentInterType "2".
        changeSelect(true);
        getIntenetData();
        inter_city_scroll.scrollTo(0, 0);
    }

    /**
     * The intent must carry extras, since both getExtras() calls are dereferenced without a check.
     * When no "location" parcel is present, the coordinates and detail keep whatever they held
     * before; after the reset in onActivityResult that means 0 and null.
     */
    private void getIntenetData() {
        Bundle bundle = getIntent().getExtras();
        AMapLocation amapLocation = bundle.getParcelable("location");
        if (amapLocation != null) {
            this.startAddrDetail = amapLocation.getAddress();
            this.startLat = amapLocation.getLatitude();
            this.startLon = amapLocation.getLongitude();
        }
        intentDataStartAddress = getIntent().getExtras().getString("startAddress");
        tv_start_address.setText(intentDataStartAddress);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            intentDataStartAddress = savedInstanceState.getString("startAddress");
            tv_start_address.setText(intentDataStartAddress);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key is written before super runs, so it is in the bundle the framework saves.
        savedInstanceState.putString("startAddress", intentDataStartAddress);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void initNaviator() {
        // The tab titles come from the service categories cached for this app, and the adapter
        // starts with index 0 selected.
        mTitleDataList = NavigatorUtil.gainInstance().gainCarTypeByType(NavigatorUtil.NavigatorType.COMMON, AppCache.getServiceCategory(this)).getCarType();
        CommonNavigator commonNavigator = new CommonNavigator(this);
        NavigatorAdapter adapter = new NavigatorAdapter(mTitleDataList, 0);
        adapter.setOnNavigationSelcetCallBack(this);
        commonNavigator.setAdapter(adapter);
        // With fewer than MAX_SHOW_NUM tabs, adjust mode stretches them to share the bar's width;
        // with that many or more, they keep their own width and the bar scrolls.
        if (mTitleDataList.size() < NavigatorAdapter.MAX_SHOW_NUM) {
            commonNavigator.setAdjustMode(true);
        } else {
            commonNavigator.setAdjustMode(false);
        }

        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 2));
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the unfinished-trip panel reflects orders made or
        // paid on other screens.
        super.onResume();
        getUnFinishOrder();
    }

    public void toSelectTimeClick(View view) {
        // The popup opens on the currently shown time and writes the chosen date straight back
        // into the same label.
        DatePopup dialog = new DatePopup(InterCityActivity.this, tv_start_time.getText().toString());
        dialog.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dialog.setOnSelectShopCallBack(date -> tv_start_time.setText(date));
    }


    /**
     * TAG 0 marks the search as being for the start point. The current label and coordinates are
     * sent so the search can start from them. Users who are not logged in are sent to login
     * instead, and nothing changes here.
     */
    public void toStartAddressClick(View view) {
        getExtras().putInt("TAG", 0);
        getExtras().putString("Address", tv_start_address.getText().toString());
        getExtras().putDouble("lat", startLat);
        getExtras().putDouble("lon", startLon);
        getExtras().putInt("index", 0);
        if (isLogin()) {
            startActivityForResult(SearchAddressAct.class, REQUEST_CODE_START_ADDRESS);
        } else {
            startActivity(LoginActivity.class);


        }
    }


    public void toEndAddressClick(View view) {
        // TAG 1 marks the end point; its answer arrives under REQUEST_CODE_END_ADDRESS.
        getExtras().putInt("TAG", 1);
        getExtras().putString("Address", tv_end_address.getText().toString());
        getExtras().putDouble("lat", endLat);
        getExtras().putDouble("lon", endLon);
        getExtras().putInt("index", 0);
        if (isLogin()) {
            startActivityForResult(SearchAddressAct.class, REQUEST_CODE_END_ADDRESS);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    /**
     * The checks compare label text only. Two different points with the same title, for example
     * both "Station", are rejected as identical, and a set label with coordinates still at 0
     * passes.
     */
    private void toCreateOrderAct() {
        if (TextUtils.isEmpty(tv_start_address.getText().toString())) {
            showToast("请输入起点");
            return;
        }
        if (TextUtils.isEmpty(tv_end_address.getText().toString())) {
            showToast("请输入目的地");
            return;
        }
        if (String.valueOf(tv_end_address.getText()).equals(String.valueOf(tv_start_address.getText()))) {
            showToast("目的地和起点一致");
            return;
        }
        getExtras().putDouble("startLat", startLat);
        getExtras().putDouble("startLon", startLon);
        getExtras().putDouble("endtLat", endLat);
        getExtras().putDouble("endLon", endLon);
        getExtras().putSerializable("startAddress", tv_start_address.getText().toString());
        getExtras().putSerializable("endAddress", tv_end_address.getText().toString());
        getExtras().putSerializable("startAddrDetail", startAddrDetail);
        getExtras().putSerializable("endAddrDetail", endAddrDetail);
        // JSJ_TYPE is read from and written back into the same bundle, so it carries through
        // whatever value is already there, or 0 when the key is absent.
        getExtras().putInt("JSJ_TYPE", getExtras().getInt("JSJ_TYPE"));

        // The value is "2" for carpooling and "1" for chartering, taken from the toggle state set
        // by changeSelect.
        getExtras().putString("currentInterType", is_carpooling ? "2" : "1");

        startActivityForResult(InterCityConfirmInfoAct.class, REQUEST_CODE_INTER_NEW);

    }

    public void toSearchLineClick(View view) {
        toCreateOrderAct();
    }

    /**
     * 待处理行程
     */
    private void getUnFinishOrder() {
        // When the response has no order list, nothing is touched and the panel keeps its previous
        // visibility and rows. For a list of 3 trips, the panel is shown and titled with "(3)";
        // for an empty list, it is hidden and the adapter is emptied.
        interCityImpl.getUnFinishOrderList(0, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                if (data.getOrderList() != null) {
                    List<DriverClassModel> List = JSON.parseArray(data.getOrderList(), DriverClassModel.class);
                    if (List != null && List.size() != 0) {
                        ll_unfinish.setVisibility(View.VISIBLE);
                        tv_unfinish_title.setText("待处理行程(" + List.size() + ")");
                    } else {
                        ll_unfinish.setVisibility(View.GONE);
                    }
                    travellingAdapter.clearData();
                    travellingAdapter.setData(List);
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }


    /**
     * 获取热门路线
     */
    private void getHotLines() {
        // The hot-route query uses the city and district stored on the application object, so the
        // routes follow the last known location rather than the chosen start address.
        interCityImpl.getHotLine(TFApplication.getInstance().getLocalCity(), TFApplication.getInstance().getLocalDistrict(), 0, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                if (data != null) {
                    List<LineModel> list = JSON.parseArray(data.getLineList(), LineModel.class);
                    hotLineAdapter.setData(list);
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    @Override
    public void onNavigationSelectListener(int index) {
        // Selecting the intercity tab itself does nothing. Any other tab hands its index back to
        // the caller with RESULT_OK and closes this screen, so the caller can switch to that
        // service.
        if (index != CarType.CHENGJI.getIndex()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("Index", index);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key does not simply close the screen: it reports Index 0 with RESULT_OK first,
        // so the caller always gets a result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("Index", 0);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    public void onSelectLineCallBack(LineModel lineModel) {
        // The selected line goes on as "Model" under REQUEST_CODE_FINISH, so a RESULT_OK from the
        // class list closes this screen too.
        getExtras().putSerializable("Model", lineModel);
        startActivityForResult(DriverClassListAct.class, REQUEST_CODE_FINISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_START_ADDRESS && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                PoiItem addressItem = data.getExtras().getParcelable("Addr");
                startAddrDetail = addressItem.getAdName() + " - " + addressItem.getSnippet() + " - " + addressItem.getTitle();
                this.tv_start_address.setText(addressItem.getTitle());
                startLat = addressItem.getLatLonPoint().getLatitude();
                startLon = addressItem.getLatLonPoint().getLongitude();
            }
        } else if (requestCode == REQUEST_CODE_END_ADDRESS) {
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                PoiItem addressItem = data.getExtras().getParcelable("Addr");
                endAddrDetail = addressItem.getAdName() + " - " + addressItem.getSnippet() + " - " + addressItem.getTitle();
                tv_end_address.setText(addressItem.getTitle());
                endLat = addressItem.getLatLonPoint().getLatitude();
                endLon = addressItem.getLatLonPoint().getLongitude();
            } else {
                tv_end_address.setText("");
            }
        } else if (requestCode == REQUEST_CODE_FINISH && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("Index", 0);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_CODE_INTER_NEW && resultCode == RESULT_OK) {
            // After a new order or a payment screen returns, the start goes back to the launch
            // point and address, and the end is cleared, labels and points alike.
            startAddrDetail = endAddrDetail = null;
            startLat = startLon = endLat = endLon = 0;
            getIntenetData();
            tv_end_address.setText("");
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into the adapter's list, so the rows must come
        // from that same list.
        DriverClassModel orderModel = travellingAdapter.getList().get(position);
        // Orders with status 1 or 90 open the payment screen under REQUEST_CODE_INTER_NEW, so a
        // RESULT_OK there resets the form. Every other status opens the trip details under
        // REQUEST_CODE_FINISH, which closes this screen on RESULT_OK.
        if (orderModel.getPoolingOrderStatus() == 1 || orderModel.getPoolingOrderStatus() == 90) {
            // 跳转到待支付页面
            getExtras().putString("OderId", orderModel.getOrderId());
            startActivityForResult(AwaitPayActivity.class, REQUEST_CODE_INTER_NEW);
        } else {
            //城际的行程详情
            getExtras().putString("OderId", orderModel.getOrderId());
            startActivityForResult(InterOrderActivity.class, REQUEST_CODE_FINISH);
        }
    }

    /**
     * Opens the scanner screen. No result is awaited and no state here is changed.
     */
    public void onRight(View view) {
        startActivity(ScannerPageAct.class);
    }

    public void toChangeAddressClick(View view) {
        // Swaps the labels and the coordinates together so each point keeps its own position.
        // startAddrDetail and endAddrDetail are swapped with them.
        String endAddressText = String.valueOf(tv_end_address.getText());
        String startAddressText = String.valueOf(tv_start_address.getText());
        // The startAddress and endAddress fields get the swapped labels here, but no method shown
        // reads them; the order flow takes its labels from the TextViews.
        startAddress = endAddressText;
        endAddress = startAddressText;
        tv_start_address.setText(endAddressText);
        tv_end_address.setText(endAddress);
        double temp_startLat = startLat;
        double temp_startLon = startLon;
        double temp_endLat = endLat;
        double temp_endLon = endLon;

        endLat = temp_startLat;
        endLon = temp_startLon;
        startLon = temp_endLon;
        startLat = temp_endLat;
        String temp_startAddrDetail = startAddrDetail;
        startAddrDetail = endAddrDetail;
        endAddrDetail = temp_startAddrDetail;
    }

    //拼车
    //包车租车
    private boolean is_carpooling = true;

    public void click_carpooling(View view) {
        changeSelect(true);
    }

    public void click_charter_a_car(View view) {
        changeSelect(false);
    }

    /**
     * The field and both views' selected state always change together, so exactly one toggle shows
     * as selected and it matches the mode that will be sent.
     */
    private void changeSelect(boolean is_carpooling) {
        this.is_carpooling = is_carpooling;
        tv_carpooling.setSelected(is_carpooling);
        tv_charter_a_car.setSelected(!is_carpooling);
    }
}
