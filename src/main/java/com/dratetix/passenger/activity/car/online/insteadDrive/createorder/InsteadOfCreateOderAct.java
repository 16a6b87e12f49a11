/*
 * Confirms a car or driver request before an order is sent. The start and end points arrive in the
 * launching Intent, a route is planned between them, and the route's distance and time feed a
 * price estimate whose options fill the picker for the current type. The navigation callbacks, the
 * estimate callback and user taps all write shared fields: the price list, the selected options,
 * the comma-joined serviceProjects, expMileage and expTime, and the passenger and time choices.
 * toCreateOrder reads all of these when it builds the order request, so expMileage and expTime
 * stay zero until the route callback has run. For the DAIJIA type, InsteadOfDrivingView replaces
 * the car picker and calls back into this screen to choose a passenger and create the order.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.createorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.car.adapter.QuickCarAdapter;
import com.dratetix.passenger.activity.car.adapter.ZhuancheAdapter;
import com.dratetix.passenger.activity.car.online.ExpCostDetailsActivity;
import com.dratetix.passenger.activity.car.online.OrderActivity;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.InsteadDriveOrderActivity;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.model.CarModel;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.ServicePriceModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.NoScrollGridView;
import com.dratetix.passenger.view.dialog.InputDialog;
import com.dratetix.passenger.view.popup.SelectCarPopup;
import com.dratetix.passenger.view.popup.TaxiPopup;
import com.dratetix.passenger.view.popup.TimePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建订单页面
 */

public class InsteadOfCreateOderAct extends TFBaseActivity implements MapNaviUtil.onMapNaviAllPoints, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ZhuancheAdapter.onItemClick, QuickCarAdapter.onCostDetailCallBack, InsteadOfDrivingView.InsteadOfDrivingCallback {
    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    @ViewInject(click = "toCarTypeClick", id = R.id.tv_change_carType)
    private TextView tv_change_carType;
    @ViewInject(id = R.id.gv_kuaiche)
    private NoScrollGridView gv_kuaiche;
    @ViewInject(click = "toStartTimeClick", id = R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(click = "toThankFreeClick", id = R.id.tv_thank_free)
    private TextView tv_thank_free;
    @ViewInject(click = "toSelectPassengerClick", id = R.id.tv_select_passenger)
    private TextView tv_select_passenger;
    @ViewInject(id = R.id.ll_taxi)
    private LinearLayout ll_taxi;
    @ViewInject(id = R.id.im_taxi)
    private ImageView im_taxi;
    @ViewInject(id = R.id.cb_dabiao)
    private CheckBox cb_dabiao;
    @ViewInject(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(id = R.id.tv_desc_name)
    private TextView tv_desc_name;
    @ViewInject(id = R.id.tv_main_name)
    private TextView tv_main_name;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;
    @ViewInject(id = R.id.ll_choice_car)
    private LinearLayout ll_choice_car;
    /**
     * Shown only for the DAIJIA type, in place of ll_choice_car. Its measured height is passed to
     * drawLine when the route is drawn for that type.
     */
    @ViewInject(id = R.id.insteadOfDriving)
    private InsteadOfDrivingView insteadOfDrivingView;
    @ViewInject(click = "toCreateOrderClick", id = R.id.ll_create_order)
    private LinearLayout ll_create_order;

    private MapUtil mapUtil;
    /**
     * Sent as dabiaoFlag only for type "CZC": 1 while cb_dabiao is unchecked, 2 while it is
     * checked.
     */
    private int dabiaoFlag = 1;
    private String notes;
    private String thankFree;
    /**
     * Value picked in TimePopup, or null for an immediate trip. When set, the current year is put
     * before it and ":00" after it, both for the order's appointmentTime and for the cost-detail
     * startTime.
     */
    private String startTime;
    private String startWeek;
    private String passengerName;
    private String passengerPhone;
    private String startAddress;
    private String endAddress;
    /**
     * Kept in a field so the asynchronous near-car callback labels the most recently requested
     * start point.
     */
    private NaviLatLng naviLatLngStart;
    /**
     * Price options from the latest getExpCost response. The whole list is replaced on each
     * response, and SelectCarPopup and setQuickCarList read it.
     */
    private List<ServicePriceModel> list = new ArrayList<>();
    /**
     * Options merged into the first quick-car entry. getOnKeyCarData sets it to the first two
     * prices, and SelectCarPopup can replace it with any selection.
     */
    private List<ServicePriceModel> selectList = new ArrayList<>();
    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String type;
    private String locDesc;
    private ZhuancheAdapter adapter;
    private QuickCarAdapter quickCarAdapter;
    private MapNaviUtil mapNaviUtil;
    private AMapLocation location;
    /**
     * Route distance and time from the navigation callback. They are reused, unchanged, in the
     * cost-detail and order requests.
     */
    private int expMileage;
    private int expTime;
    /**
     * Selected option names joined with "+", shown in tv_desc_name.
     */
    private String onKeyCarName = "";
    /**
     * Picture URL from the estimate response, used only for the combined first quick-car entry.
     */
    private String allPic;
    /**
     * Service project ids sent with the order. It holds one id, or a comma-separated list when the
     * combined entry is active. Every branch that changes the selection rewrites it.
     */
    private String serviceProjects = "";
    /**
     * Created on first use and then reused, so its listener is attached only once.
     */
    private InputDialog inputDialog;
    /**
     * Read from the Intent and sent as jsjFlag only for type "JSJ", shifted up by one.
     */
    private int jsjType;
    private CarImpl carImpl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_order;
    }

    @Override
    protected void initData() {
        // getExtras() must be non-null here, because every field is read from it without a check.
        startLat = getIntent().getExtras().getDouble("startLat");
        startLon = getIntent().getExtras().getDouble("startLon");
        endLat = getIntent().getExtras().getDouble("endtLat");
        endLon = getIntent().getExtras().getDouble("endLon");
        startAddress = getIntent().getExtras().getString("startAddress");
        endAddress = getIntent().getExtras().getString("endAddress");
        // type must be present: every later branch calls equals on it directly.
        type = getIntent().getExtras().getString("Type");

        if (type.equals(CarType.DAIJIA.getNameEn())) {
            setTitleName("确认呼叫");
        } else {
            setTitleName("确认用车");
        }

        jsjType = getIntent().getExtras().getInt("JSJ_TYPE");
        carImpl = new CarImpl(this);
        // The map view needs its lifecycle onCreate before MapUtil configures it.
        mapView.onCreate(savedInstanceState);
        mapUtil = new MapUtil();
        mapUtil.init(mapView, this);
        mapUtil.setOnMapClickListener(null);
        mapNaviUtil = new MapNaviUtil();
        // Starts route planning between the two points. Results come back through the
        // onMapNaviAllPoints callbacks registered on the next line.
        mapNaviUtil.initNavi(this, new LatLng(startLat, startLon), new LatLng(endLat, endLon));
        mapNaviUtil.setOnMapNaviAllPoints(this);

        quickCarAdapter = new QuickCarAdapter(this);
        quickCarAdapter.setOnCostDetailCallBack(this);
        gv_kuaiche.setAdapter(quickCarAdapter);
        gv_kuaiche.setOnItemClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Chooses the visible panel and labels before the adapters are attached. The adapters
        // start from the empty list until the estimate arrives.
        showViewForType();
        cb_dabiao.setOnCheckedChangeListener(this);
        adapter = new ZhuancheAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(this);
    }

    /**
     * Requests nearby cars around the given point and draws them on the map. It then labels the
     * start marker: DAIJIA gets distance and time text, and other types get the server's marker
     * text.
     */
    private void drawStartPoint(final String serviceType, NaviLatLng naviLatLngStart) {
        Map maps = new HashMap();
        // Updated before the request, so a late response still labels the point from the latest
        // call.
        this.naviLatLngStart = naviLatLngStart;
        maps.put("city", TFApplication.getInstance().getLocalCity());
        maps.put("district", TFApplication.getInstance().getLocalDistrict());
        maps.put("latitude", naviLatLngStart.getLatitude());
        maps.put("longitude", naviLatLngStart.getLongitude());
        maps.put("serviceType", serviceType);
        carImpl.getNearCar(JSON.toJSONString(maps), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // A null response leaves the map and the marker unchanged.
                if (data != null) {
                    List<CarModel> carList = JSON.parseArray(data.getCarList(), CarModel.class);
                    mapUtil.drawNearByCar(InsteadOfCreateOderAct.this, carList, serviceType);
                    if (serviceType.equals(CarType.DAIJIA.getNameEn())) {
                        setDjLocDesc(data, InsteadOfCreateOderAct.this.naviLatLngStart);
                    } else {
                        locDesc = data.getIndexMarkertext();
                        setStartMarkInfo(new SpannableString(locDesc), InsteadOfCreateOderAct.this.naviLatLngStart);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    private void setStartMarkInfo(final SpannableString locDesc, final NaviLatLng naviLatLng) {
        // The marker text is applied 500 ms later instead of immediately. Each call queues its own
        // delayed update.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
                mapUtil.setStartMarkInfo(InsteadOfCreateOderAct.this, latLng, locDesc);
            }
        }, 500);
    }

    /**
     * Builds the start-marker label from the nearest driver's distance and time in the response.
     */
    private void setDjLocDesc(ReturnEntity data, NaviLatLng naviLatLngStart) {
        float nearDistance = data.getNearDistance();
        int nearTime = data.getNearTime();
        // A negative distance or time produces an empty label instead of numbers.
        if (nearDistance < 0 || nearTime < 0) {
            locDesc = "";
            setStartMarkInfo(new SpannableString(locDesc), naviLatLngStart);
        } else {
            String nearDistanceStr = nearDistance + "";
            String nearTimeStr = nearTime + "";
            locDesc = "最近司机" + nearDistanceStr + "公里 " + nearTimeStr + "分钟";
            SpannableString spannableString = new SpannableString(locDesc);
            // The label is assembled from fixed words around the two numbers. The first span
            // colours the text between the first two fixed words, which is the distance. The
            // second starts one character past the distance unit to skip the space and ends before
            // the minutes word, so it colours only the minutes. For a distance of 1.5 and a time
            // of 3, the spans cover "1.5" and "3".
            spannableString.setSpan(new ForegroundColorSpan(0xFF00C0A6), locDesc.indexOf("司机") + "司机".length(), locDesc.indexOf("公里"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xFFFFA114), locDesc.indexOf("公里") + "公里".length() + 1, locDesc.indexOf("分钟"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setStartMarkInfo(spannableString, naviLatLngStart);
        }
    }

    /**
     * The car picker is shown by default. Only DAIJIA swaps it for insteadOfDrivingView. Any type
     * not listed keeps the layout's defaults.
     */
    private void showViewForType() {
        insteadOfDrivingView.setVisibility(View.GONE);
        ll_choice_car.setVisibility(View.VISIBLE);
        // "CZC" shows the taxi row and turns tv_change_carType into the note entry that
        // toCarTypeClick handles.
        if (type.equals("CZC")) {
            tv_main_name.setText("呼叫出租车");
            tv_desc_name.setVisibility(View.GONE);
            tv_change_carType.setText("捎话>");
            ll_taxi.setVisibility(View.VISIBLE);
        } else if (type.equals("ZC") || type.equals("JSJ")) {
            tv_main_name.setText("呼叫专车");
            tv_desc_name.setText("");
            tv_desc_name.setVisibility(View.GONE);
            tv_change_carType.setVisibility(View.GONE);
            tv_thank_free.setVisibility(View.GONE);
        } else if (type.equals("KC")) {
            tv_main_name.setText("确认呼叫");
            tv_desc_name.setText("快车+出租车");
            tv_change_carType.setVisibility(View.VISIBLE);
            tv_thank_free.setVisibility(View.GONE);
        } else if (type.equals(CarType.DAIJIA.getNameEn())) {
            insteadOfDrivingView.setVisibility(View.VISIBLE);
            ll_choice_car.setVisibility(View.GONE);
            insteadOfDrivingView.setInsteadOfDrivingCallback(this);
            insteadOfDrivingView.setStartAddress(startAddress);
            insteadOfDrivingView.setEndAddress(endAddress);
        }
    }

    /**
     * Asks for price estimates for the planned route, then fills the widget that matches the type.
     */
    private void getExpCost(int distance, int time) {
        String types = type;
        // "KC" is requested as "ALL", so the response lists every option for the quick-car grid.
        // Its callback branches on "ALL", not on "KC".
        if (type.equals("KC")) {
            types = "ALL";
        }
        final String finalTypes = types;
        Map map = new HashMap();
        map.put("startTime", DateUtils.getCurrentTimeSecond());
        map.put("serviceType", types);
        map.put("expMileage", distance);
        map.put("expTime", time);
        map.put("city", TFApplication.getInstance().getLocalCity());
        map.put("district", TFApplication.getInstance().getLocalDistrict());
        LogUtil.e("PARAMS", JSON.toJSONString(map));

        carImpl.getExpCost(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                if (data == null) {
                    return;
                }
                allPic = data.getAllPic();
                // Replaces the shared list, so a later SelectCarPopup or setQuickCarList call sees
                // these prices.
                list = JSON.parseArray(data.getServicePriceList(), ServicePriceModel.class);
                if (finalTypes.equals("ALL")) {
                    // The grid is filled once here and once more in getOnKeyName. The second build
                    // uses the freshly chosen selectList as the source of the combined entry's
                    // price.
                    quickCarAdapter.setData(setQuickCarList(list));
                    getOnKeyCarData(list);
                    getOnKeyName();
                } else if (finalTypes.equals("ZC") || finalTypes.equals("JSJ")) {
                    adapter.setServicePriceModels(list);
                    // serviceProjects defaults to the first option, matching the adapter's initial
                    // selection only if that is index 0.
                    if (list.size() > 0) {
                        serviceProjects = list.get(0).getServiceProject() + "";
                    }
                } else if (finalTypes.equals("CZC")) {
                    if (list.size() > 0) {
                        ImageUtil.loadCarImg(list.get(0).getServiceProjectPic(), im_taxi);
                        serviceProjects = list.get(0).getServiceProject() + "";
                    }

                } else if (finalTypes.equals(CarType.DAIJIA.getNameEn())) {
                    if (list.size() > 0) {
                        serviceProjects = list.get(0).getServiceProject() + "";
                    }
                    insteadOfDrivingView.setServicePriceDetails(list);
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
                // A failed estimate shows the message, then closes the screen after a delay,
                // because no order can be priced.
                delayFinish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void delayFinish() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                removeMessages(0);
                finish();
            }
        }.sendEmptyMessageDelayed(0, 3500);
    }

    @Override
    public void onNaviAllPointSucceedCallBack(final List<NaviLatLng> naviLatLngList) {
        if (type.equals(CarType.DAIJIA.getNameEn())) {
            // The line is drawn 20 ms later. The panel height passed to drawLine is read when that
            // message runs, not when the route arrives.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mapUtil.drawLine(naviLatLngList, 1, false, insteadOfDrivingView.getMeasuredHeight());
                }
            }.sendEmptyMessageDelayed(0, 20);

            // An empty or null point list skips the near-driver lookup, though the delayed draw is
            // still queued.
            if (naviLatLngList != null && naviLatLngList.size() > 0) {
                drawStartPoint(type, naviLatLngList.get(0));
            }

        } else {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mapUtil.drawLine(naviLatLngList, 0, true, ll_choice_car.getMeasuredHeight());
                }
            }.sendEmptyMessageDelayed(0, 20);
        }
    }

    @Override
    public void onNaviAllPointFailedCallBack() {
        showToast("路径规划失败");
    }

    @Override
    public void onNaviAllLengthAndTimeLatLng(int distance, int time, NaviLatLng naviLatLng) {
        expMileage = distance;
        expTime = time;
        getExpCost(distance, time);
    }

    /**
     * Builds the quick-car grid data: a combined first entry, then a copy of the first option
     * named as the single choice, if one exists. The result has one or two entries.
     */
    private List<ServicePriceModel> setQuickCarList(List<ServicePriceModel> list) {
        List<ServicePriceModel> quickList = new ArrayList<>();
        ServicePriceModel one = new ServicePriceModel();
        // The combined entry takes its price, project and billing rule from the first chosen
        // option. If nothing is chosen, it uses the first price in the list. With both lists
        // empty, it carries only the picture and the fixed name.
        if (selectList.size() > 0) {
            one.setPriceStr(selectList.get(0).getPriceStr());
            one.setServiceProject(selectList.get(0).getServiceProject());
            one.setBillingRuleId(selectList.get(0).getBillingRuleId());
        } else if (!list.isEmpty()) {
            one.setPriceStr(list.get(0).getPriceStr());
            one.setServiceProject(list.get(0).getServiceProject());
            one.setBillingRuleId(list.get(0).getBillingRuleId());
        }

        one.setServiceProjectPic(allPic);
        one.setServiceProjectName("一键叫车");
        quickList.add(one);
        // Only the first matching option is copied. The loop stops at the first match, so
        // duplicates are ignored.
        for (ServicePriceModel option : list) {
            if (option.getServiceProjectName().equals("快车")) {
                ServicePriceModel two = new ServicePriceModel();
                two.setPriceStr(option.getPriceStr());
                two.setBillingRuleId(option.getBillingRuleId());
                two.setServiceProjectName(option.getServiceProjectName());
                two.setServiceProjectPic(option.getServiceProjectPic());
                two.setServiceProject(option.getServiceProject());
                two.setMaxDiscountStr(option.getMaxDiscountStr());
                quickList.add(two);
                break;
            }
        }
        return quickList;
    }

    /**
     * Resets selectList to at most the first two price options. A list of one gives a one-item
     * selection, and a null list keeps the previous selection.
     */
    private void getOnKeyCarData(List<ServicePriceModel> list) {
        if (list == null) {
            return;
        }
        selectList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i < 2) {
                selectList.add(list.get(i));
            }
        }
    }

    /**
     * Recomputes the combined entry's label and serviceProjects from selectList, then rebuilds the
     * grid. An empty selection returns early and keeps the old values.
     */
    private void getOnKeyName() {
        if (selectList.size() == 0) {
            return;
        }
        onKeyCarName = "";
        serviceProjects = "";
        for (int i = 0; i < selectList.size(); i++) {
            onKeyCarName += selectList.get(i).getServiceProjectName() + "+";
            serviceProjects += selectList.get(i).getServiceProject() + ",";
        }

        // Each loop pass adds a trailing separator, so the last character is cut off. For projects
        // 1 and 2, "1,2," becomes "1,2". Both strings have at least one separator here because
        // selectList is non-empty.
        onKeyCarName = onKeyCarName.substring(0, onKeyCarName.length() - 1);
        serviceProjects = serviceProjects.substring(0, serviceProjects.length() - 1);
        tv_desc_name.setText(onKeyCarName);

        // Rebuilds from the shared list, so the combined entry reflects the new selection.
        quickCarAdapter.clearData();
        quickCarAdapter.setData(setQuickCarList(list));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == quickCarAdapter.getSelectIndex()) {
            billingRule(quickCarAdapter.getList().get(i));
            return;
        }
        quickCarAdapter.setSelectIndex(i);
        // Index 0 is the combined entry. Reselecting it restores the joined serviceProjects and
        // the combined labels.
        if (i == 0) {
            tv_change_carType.setVisibility(View.VISIBLE);
            tv_desc_name.setVisibility(View.VISIBLE);
            tv_main_name.setText("确认呼叫");
            getOnKeyName();
        } else {
            // Any other entry means a single option, so serviceProjects becomes just that one id.
            serviceProjects = "";
            serviceProjects += quickCarAdapter.getList().get(i).getServiceProject() + "";
            tv_change_carType.setVisibility(View.GONE);
            tv_desc_name.setVisibility((View.GONE));
            tv_main_name.setText("呼叫快车");
            tv_desc_name.setText("");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapUtil.clear();
    }

    public void toStartTimeClick(View v) {
        // The popup starts from the current choice. An empty result clears both time fields, which
        // switches the order back to immediate.
        TimePopup timePopup = new TimePopup(this, startTime, startWeek);
        timePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        timePopup.setOnSelectShopCallBack((time, week, title) -> {
            if (TextUtils.isEmpty(time)) {
                startTime = null;
                startWeek = null;
                tv_start_time.setText("出发时间>");
            } else {
                startTime = time;
                startWeek = week;
                tv_start_time.setText(title + ">");
            }
        });
    }

    /**
     * For "CZC" the link edits a free-text note. For the other types it opens the option chooser
     * over the current prices.
     */
    public void toCarTypeClick(View v) {
        if (type.equals("CZC")) {
            TaxiPopup taxiPopup = new TaxiPopup(this);
            taxiPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            taxiPopup.setOnSelectShopCallBack(s -> {
                if (TextUtils.isEmpty(s)) {
                    notes = "";
                    tv_change_carType.setText("捎话>");
                } else {
                    notes = s;
                    tv_change_carType.setText(s + ">");
                }
            });
        } else {
            SelectCarPopup selectCarPopup = new SelectCarPopup(this, list, selectList);
            selectCarPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            selectCarPopup.setOnSelectCarCallBack(new SelectCarPopup.onSelectCarCallBack() {
                @Override
                public void onSelectCallback(List<ServicePriceModel> selectedList) {
                    // The chooser's result replaces the selection wholesale. getOnKeyName then
                    // relabels the combined entry and rebuilds serviceProjects and the grid.
                    selectList = selectedList;
                    getOnKeyName();
                }
            });
        }
    }

    public void toThankFreeClick(View v) {
        showInputDialog();
    }

    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new InputDialog(mActivity);
            inputDialog.setInputDialogInterface(new InputDialog.InputDialogInterface() {
                @Override
                public void OkListener(String s) {
                    tv_thank_free.setText(s + "元");
                    thankFree = s;
                }

                @Override
                public void CancelListener() {

                }
            });
        }
        inputDialog.show();
    }

    public void toSelectPassengerClick(View v) {
        toSelectPassenger(type);
    }

    public void toCreateOrderClick(View v) {
        toCreateOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            String phone = "代人叫车 >";
            // No result data clears the chosen passenger, so the next order is sent without
            // substitution fields.
            if (data == null || data.getExtras() == null) {
                tv_select_passenger.setText("代人叫车 >");
                insteadOfDrivingView.setPassengerPhone(phone);
                passengerName = null;
                passengerPhone = null;
                return;
            }
            passengerPhone = data.getExtras().getString("Phone");
            passengerName = data.getExtras().getString("Name");
            // The label falls back to the default text when no phone came back, even though the
            // name may still be stored.
            if (!TextUtils.isEmpty(passengerPhone)) {
                phone = passengerPhone + " >";
            }

            // DAIJIA shows the phone inside insteadOfDrivingView. Other types show it in
            // tv_select_passenger.
            if (type.equals(CarType.DAIJIA.getNameEn())) {
                insteadOfDrivingView.setPassengerPhone(phone);

            } else {
                tv_select_passenger.setText(phone);
            }
        } else if (requestCode == 1002) {
            // Closing here removes this confirmation screen once the created order's page has
            // returned.
            finish();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Keeps dabiaoFlag in step with the checkbox, for use in the "CZC" order.
        dabiaoFlag = b ? 2 : 1;
    }

    @Override
    public void onItemClick(int index, ServicePriceModel servicePriceModel) {
        if (index == adapter.getSelectIndex()) {
            billingRule(adapter.getServicePriceModels().get(index));
            return;
        }
        adapter.setSelectIndex(index);
        serviceProjects = servicePriceModel.getServiceProject() + "";

    }

    @Override
    public void onCostDetailClick(ServicePriceModel servicePriceModel) {
        getExpCostDetail(servicePriceModel);
    }

    /**
     * 计费规则
     */
    private void billingRule(ServicePriceModel servicePriceModel) {
        // Fetches the billing-rule page URL for one option and opens it in the web view with a
        // fixed title.
        Map map = new HashMap();
        map.put("billingRuleId", servicePriceModel.getBillingRuleId());
        map.put("serviceProject", servicePriceModel.getServiceProject());
        new AccountImpl(this).showBillingRuleUrl(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                getExtras().putString("title", "计费规则");
                getExtras().putString("url", data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * Requests the cost breakdown for one option, using the stored route figures and either the
     * chosen time or the current time, and opens the details screen with the result.
     */
    private void getExpCostDetail(ServicePriceModel servicePriceModel) {
        Map map = new HashMap();
        map.put("billingRuleId", servicePriceModel.getBillingRuleId());
        map.put("serviceProject", servicePriceModel.getServiceProject());
        map.put("expMileage", expMileage);
        map.put("expTime", expTime);
        if (!TextUtils.isEmpty(startTime)) {
            map.put("startTime", DateUtils.getYear() + "-" + startTime + ":00");
        } else {
            map.put("startTime", DateUtils.getCurrentTimeSecond());
        }
        new AccountImpl(this).getExpCostDetail(JSON.toJSONString(map), new ActionCallbackListener<CostModel>() {
            @Override
            public void onSuccess(CostModel data) {
                getExtras().putSerializable("Model", data);
                startActivity(ExpCostDetailsActivity.class);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void toSelectPassenger(String type) {
        getExtras().putString("Name", passengerName);
        getExtras().putString("Phone", passengerPhone);
        if (type.equals(CarType.DAIJIA.getNameEn())) {
            getExtras().putString("pageTitle", getString(R.string.substitute_driver));
        }
        startActivityForResult(AddPassengerAct.class, 1001);
    }

    @Override
    public void toCreateOrder() {
        Map map = new HashMap();
        // A chosen start time makes a scheduled order (appointmentType 2). Without one, the order
        // is immediate (1).
        if (!TextUtils.isEmpty(startTime)) {
            map.put("appointmentTime", DateUtils.getYear() + "-" + startTime + ":00");
            map.put("appointmentType", 2);
        } else {
            map.put("appointmentType", 1);
        }
        map.put("city", TFApplication.getInstance().getLocalCity());
        map.put("district", TFApplication.getInstance().getLocalDistrict());
        map.put("expMileage", expMileage);
        map.put("expTime", expTime);
        if (type.equals("JSJ")) {
            // jsjType is shifted up by one, so 0 is sent as 1.
            map.put("jsjFlag", jsjType + 1);
        }
        if (type.equals("CZC")) {
            // Note, dabiaoFlag and tip are sent only for "CZC". The tip stays null unless the
            // input dialog was confirmed.
            map.put("notes", notes);
            map.put("dabiaoFlag", dabiaoFlag);
            map.put("tipAmount", thankFree);
        }
        map.put("pickupAddress", startAddress);
        map.put("pickupLocationLat", startLat);
        map.put("pickupLocationLon", startLon);
        map.put("sendAddress", endAddress);
        map.put("sendLocationLat", endLat);
        map.put("sendLocationLon", endLon);
        // The substitution fields depend only on the phone. With a phone and no name, the name is
        // sent as null.
        if (TextUtils.isEmpty(passengerPhone)) {
            map.put("substitutionFlagStr", 0);
        } else {
            map.put("substitutionFlagStr", 1);
            map.put("substitutionRealname", passengerName);
            map.put("substitutionUsername", passengerPhone);
        }
        // Holds whatever the last selection path wrote. It stays empty if no price response or tap
        // has set it.
        map.put("serviceProjects", serviceProjects);
        LogUtil.e("PARAMS", JSON.toJSONString(map));
        carImpl.createOnlineOrder(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The order id goes into the shared extras under the key "OderId" before the order
                // page starts.
                getExtras().putString("OderId", data.getOrderId());
                if (type.equals(CarType.DAIJIA.getNameEn())) {
                    startActivityForResult(InsteadDriveOrderActivity.class, 1002);
                } else {
                    startActivityForResult(OrderActivity.class, 1002);
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override
    public void clickLocation(AMapLocation aMapLocation, boolean isStart) {
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        mapUtil.showMapLocation(latLng);
        if (isStart) {
            startLat = latLng.latitude;
            startLon = latLng.longitude;
            mapNaviUtil.initNavi(this, latLng, new LatLng(endLat, endLon));
        }
    }
}
