/*
 * Shows the ride-confirmation screen: it plans the route between the start and end points passed
 * in the Intent, fetches price estimates for that route, and lets the user choose a service, time,
 * notes, tip and passenger before placing the order. The route callback supplies distance and
 * time, and these trigger the price request. Its response fills either the grid adapter (type
 * "KC") or the horizontal recycler adapter ("ZC"/"JSJ"), or loads the taxi image ("CZC"). The map
 * line is drawn only once both the route points and a price response have arrived. User choices
 * build up in fields, and toCreateOrderClick combines them into the order request; when
 * OrderActivity returns RESULT_OK, this screen closes as well.
 */
package com.dratetix.passenger.activity.car.online;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.car.adapter.QuickCarAdapter;
import com.dratetix.passenger.activity.car.adapter.ZhuancheAdapter;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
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
 * Serves as the listener for route-planning results, taps on grid items, the meter checkbox,
 * recycler item taps and cost-detail taps, so all those callbacks write into the same shared
 * fields.
 */
public class CreateOderAct extends TFBaseActivity implements MapNaviUtil.onMapNaviAllPoints,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, ZhuancheAdapter.onItemClick,
        QuickCarAdapter.onCostDetailCallBack {

    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    @ViewInject(id = R.id.ll_choice_car)
    private ViewGroup ll_choice_car;
    @ViewInject(id = R.id.ll_taxi)
    private LinearLayout ll_taxi;
    @ViewInject(id = R.id.tv_main_name)
    private TextView tv_main_name;
    @ViewInject(id = R.id.tv_desc_name)
    private TextView tv_desc_name;
    @ViewInject(id = R.id.im_taxi)
    private ImageView im_taxi;
    @ViewInject(id = R.id.cb_dabiao)
    private CheckBox cb_dabiao;
    @ViewInject(id = R.id.gv_kuaiche)
    private NoScrollGridView gv_kuaiche;
    @ViewInject(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;
    /**
     * The click attribute matches the name of a public handler method further down
     * (toStartTimeClick and the others), so each pair must be renamed together.
     */
    @ViewInject(click = "toStartTimeClick", id = R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(click = "toCarTypeClick", id = R.id.tv_change_carType)
    private TextView tv_change_carType;
    @ViewInject(click = "toThankFreeClick", id = R.id.tv_thank_free)
    private TextView tv_thank_free;
    @ViewInject(click = "toSelectPassengerClick", id = R.id.tv_select_passenger)
    private TextView tv_select_passenger;
    @ViewInject(click = "toCreateOrderClick", id = R.id.ll_create_order)
    private LinearLayout ll_create_order;


    private CarImpl carImpl;
    /**
     * Compared against "KC", "ZC", "JSJ" and "CZC" to pick the layout, the price request branch
     * and the order fields; it must not be null, because every check calls equals on it.
     */
    private String type;
    private QuickCarAdapter quickCarAdapter;
    private ZhuancheAdapter adapter;

    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String startAddress;
    private String endAddress;
    /**
     * Both values are filled only by onNaviAllLengthAndTimeLatLng; while both are still zero,
     * toCreateOrderClick refuses to place an order.
     */
    private int expMileage;
    private int expTime;
    private MapUtil mapUtil;
    private MapNaviUtil mapNaviUtil;
    /**
     * Set to 1 when the checkbox is unchecked and 2 when it is checked; it is sent only for taxi
     * orders.
     */
    private int dabiaoFlag = 1;
    private int jsjType;

    private String allPic;//一键叫车显示的图片
    /**
     * Replaced by each price response; selectList holds the services that make up the combined
     * "一键叫车" entry, first filled from the first two prices and later replaced by the popup
     * selection.
     */
    private List<ServicePriceModel> list = new ArrayList<>();
    private List<ServicePriceModel> selectList = new ArrayList<>();
    private String onKeyCarName = "";//快车类型需要的，一键叫车需要显示的名称
    /**
     * Also holds a single project id when one specific service is chosen in the grid or recycler;
     * it is sent as the order's serviceProjects.
     */
    private String serviceProjects = "";//一键叫车id集合逗号分割
    /**
     * Together with naviLatLngList, this gates drawLine so that the route is drawn only after the
     * price request has finished, whether it succeeded or failed.
     */
    private boolean expCostDataGet = false;
    private List<NaviLatLng> naviLatLngList = null;

    /**
     * A null or empty startTime means an immediate ride; otherwise the selected time is turned
     * into an appointment time by adding the year before it and ":00" after it.
     */
    private String startTime, startWeek, notes, thankFree;//notes是的士车的备注信息
    private String passengerName, passengerPhone;
    private InputDialog inputDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_order;
    }

    @Override
    protected void initData() {
        // The launching Intent must carry extras, because each read below calls getExtras() on it
        // without a null check.
        setTitleName("确认用车");
        startLat = getIntent().getExtras().getDouble("startLat");
        startLon = getIntent().getExtras().getDouble("startLon");
        endLat = getIntent().getExtras().getDouble("endtLat");
        endLon = getIntent().getExtras().getDouble("endLon");
        startAddress = getIntent().getExtras().getString("startAddress");
        endAddress = getIntent().getExtras().getString("endAddress");
        type = getIntent().getExtras().getString("Type");//KC快车 ZC专车 CZC出租车
        jsjType = getIntent().getExtras().getInt("JSJ_TYPE");

        carImpl = new CarImpl(this);
        // The AMap MapView must receive onCreate before mapUtil.init starts using it.
        mapView.onCreate(savedInstanceState);
        mapUtil = new MapUtil();
        mapUtil.init(mapView, this);
        mapUtil.setOnMapClickListener(null);

        mapNaviUtil = new MapNaviUtil();
        // Starts route planning from start to end; the results come back later through the three
        // MapNaviUtil callbacks on this activity.
        mapNaviUtil.initNavi(this, new LatLng(startLat, startLon), new LatLng(endLat, endLon));
        mapNaviUtil.setOnMapNaviAllPoints(this);

        quickCarAdapter = new QuickCarAdapter(this);
        quickCarAdapter.setOnCostDetailCallBack(this);
        gv_kuaiche.setAdapter(quickCarAdapter);
        gv_kuaiche.setOnItemClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        showViewForType();
        cb_dabiao.setOnCheckedChangeListener(this);

        adapter = new ZhuancheAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(this);
    }

    /**
     * Configures the header for the service type; a type outside the four known values leaves the
     * layout unchanged.
     */
    private void showViewForType() {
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
        }
    }

    /**
     * For "KC" it requests the "ALL" service type, so the grid can offer both the combined entry
     * and a single "快车" entry; the other types are sent as they are.
     */
    private void getExpCost(int expMileage, int expTime) {
        String type = this.type;
        if (type.equals("KC")) {
            type = "ALL";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", DateUtils.getCurrentTimeSecond());
        params.put("serviceType", type);
        params.put("expMileage", expMileage);
        params.put("expTime", expTime);
        params.put("city", TFApplication.getInstance().getLocalCity());
        params.put("district", TFApplication.getInstance().getLocalDistrict());
        LogUtil.e("PARAMS", JSON.toJSONString(params));
        // Cleared before the request, so a drawLine call triggered by the route callback waits for
        // this response.
        expCostDataGet = false;
        final String finalTypes = type;
        carImpl.getExpCost(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                if (data != null) {
                    allPic = data.getAllPic();
                    // The ZC branch passes the new list to the adapter explicitly, because list is
                    // reassigned here and no longer points to the instance the adapter was built
                    // with.
                    list = JSON.parseArray(data.getServicePriceList(), ServicePriceModel.class);
                    if (finalTypes.equals("ALL")) {
                        quickCarAdapter.setData(setQuickCarList(list));
                        getOnKeyCarData(list);
                        getOnKeyName();
                    } else if (finalTypes.equals("ZC") || finalTypes.equals("JSJ")) {
                        adapter.setServicePriceModels(list);
                        // An empty price list leaves serviceProjects unchanged.
                        if (list.size() > 0) {
                            serviceProjects = list.get(0).getServiceProject() + "";
                        }
                    } else if (finalTypes.equals("CZC")) {
                        if (list.size() > 0) {
                            ImageUtil.loadCarImg(list.get(0).getServiceProjectPic(),
                                    im_taxi);
                            serviceProjects = list.get(0).getServiceProject() + "";
                        }
                    }
                }
                // Set on success and on failure alike, so the route line is still drawn when
                // pricing fails.
                expCostDataGet = true;
                drawLine();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                expCostDataGet = true;
                drawLine();
                // After a failure, the screen closes by itself 3.5 seconds after the toast is
                // shown.
                delayFinish();
            }
        });
    }

    /**
     * Schedules finish() on a one-off Handler by posting message 0 after 3500 ms.
     */
    private void delayFinish() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                removeMessages(0);
                finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, 3500);
    }

    /**
     * Whichever arrives second, the route points or the price response, performs the drawing; the
     * line is drawn after a 20 ms post, using the choice panel's measured height at that moment.
     */
    private void drawLine() {
        if (naviLatLngList != null && expCostDataGet) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mapUtil.drawLine(naviLatLngList, 0, true, ll_choice_car.getMeasuredHeight());
                }
            };
            handler.sendEmptyMessageDelayed(0, 20);
        }
    }

    @Override
    public void onNaviAllPointSucceedCallBack(List<NaviLatLng> naviLatLngList) {
        this.naviLatLngList = naviLatLngList;
        drawLine();
    }

    @Override
    public void onNaviAllPointFailedCallBack() {
        showToast("路径规划失败");
    }

    /**
     * This is the only caller of getExpCost, so prices are requested once the route's length and
     * time are known.
     */
    @Override
    public void onNaviAllLengthAndTimeLatLng(int allLength, int allTime, NaviLatLng latLng) {
        this.expMileage = allLength;
        this.expTime = allTime;
        getExpCost(allLength, allTime);
    }

    /**
     * Builds the grid data: entry 0 is the combined "一键叫车" item, which takes its price, project
     * and billing rule from the first selected service, or from list's first item when nothing is
     * selected; then at most one "快车" item follows. Example: list [快车, 出租车] with no selection
     * gives two entries, and the combined one shows the 快车 price. It needs either a selection or a
     * non-empty list.
     */
    private List<ServicePriceModel> setQuickCarList(List<ServicePriceModel> list) {
        List<ServicePriceModel> quickCarList = new ArrayList<>();
        ServicePriceModel st = new ServicePriceModel();
        if (selectList.size() > 0) {
            st.setPriceStr(selectList.get(0).getPriceStr());
            st.setServiceProject(selectList.get(0).getServiceProject());
            st.setBillingRuleId(selectList.get(0).getBillingRuleId());
        } else {
            st.setPriceStr(list.get(0).getPriceStr());
            st.setServiceProject(list.get(0).getServiceProject());
            st.setBillingRuleId(list.get(0).getBillingRuleId());
        }
        st.setServiceProjectPic(allPic);
        st.setServiceProjectName("一键叫车");
        quickCarList.add(st);
        for (ServicePriceModel model : list) {
            if (model.getServiceProjectName().equals("快车")) {
                ServicePriceModel sr = new ServicePriceModel();
                sr.setPriceStr(model.getPriceStr());
                sr.setBillingRuleId(model.getBillingRuleId());
                sr.setServiceProjectName(model.getServiceProjectName());
                sr.setServiceProjectPic(model.getServiceProjectPic());
                sr.setServiceProject(model.getServiceProject());
                sr.setMaxDiscountStr(model.getMaxDiscountStr());
                quickCarList.add(sr);
                break;
            }
        }
        return quickCarList;
    }

    /**
     * Appends at most the first two price entries to selectList.
     */
    private void getOnKeyCarData(List<ServicePriceModel> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (i < 2)
                selectList.add(list.get(i));
        }
    }

    /**
     * Joins the selected names with "+" and the ids with ",", then cuts off the trailing
     * separator. Example: 快车 with id 1 and 出租车 with id 2 give "快车+出租车" and "1,2". The early return
     * on an empty selection keeps substring from receiving -1. The grid is then rebuilt so that
     * entry 0 reflects the current first selection.
     */
    private void getOnKeyName() {
        if (selectList.size() == 0) return;
        onKeyCarName = "";
        serviceProjects = "";
        for (int i = 0; i < selectList.size(); i++) {
            onKeyCarName = onKeyCarName + selectList.get(i).getServiceProjectName() + "+";
            serviceProjects = serviceProjects + selectList.get(i).getServiceProject() + ",";
        }
        onKeyCarName = onKeyCarName.substring(0, onKeyCarName.length() - 1);
        serviceProjects = serviceProjects.substring(0, serviceProjects.length() - 1);
        tv_desc_name.setText(onKeyCarName);
        quickCarAdapter.clearData();
        quickCarAdapter.setData(setQuickCarList(list));
    }

    /**
     * A tap on the already-selected item opens its billing rule instead of reselecting it.
     * Position 0 restores the combined ids and header, and any other position sends only that
     * service's project id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == quickCarAdapter.getSelectIndex()) {
            billingRule(quickCarAdapter.getList().get(position));
            return;
        }
        quickCarAdapter.setSelectIndex(position);
        if (position == 0) {
            tv_change_carType.setVisibility(View.VISIBLE);
            tv_desc_name.setVisibility(View.VISIBLE);
            tv_main_name.setText("确认呼叫");
            getOnKeyName();
        } else {
            serviceProjects = "";
            serviceProjects = serviceProjects + quickCarAdapter.getList().get(position).getServiceProject();
            tv_change_carType.setVisibility(View.GONE);
            tv_desc_name.setVisibility(View.GONE);
            tv_main_name.setText("呼叫快车");
            tv_desc_name.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapUtil.clear();
    }

    /**
     * When the popup returns an empty time, the time is reset to an immediate ride and the default
     * label comes back.
     */
    public void toStartTimeClick(View v) {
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
     * For a taxi this button edits the notes for the driver; for other types it opens the car
     * selection with the full price list and the current selection. The returned selection
     * replaces selectList and recomputes the combined name and ids.
     */
    public void toCarTypeClick(View v) {
        if (type.equals("CZC")) {
            TaxiPopup popup = new TaxiPopup(this);
            popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popup.setOnSelectShopCallBack(tvNotes -> {
                if (TextUtils.isEmpty(tvNotes)) {
                    notes = "";
                    tv_change_carType.setText("捎话>");
                } else {
                    notes = tvNotes;
                    tv_change_carType.setText(tvNotes + ">");
                }
            });
        } else {
            SelectCarPopup popup = new SelectCarPopup(this, list, selectList);
            popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popup.setOnSelectCarCallBack(list -> {
                selectList = list;
                getOnKeyName();
            });
        }
    }

    public void toThankFreeClick(View v) {
        showInputDialog();
    }

    /**
     * The dialog is created once and reused. OK stores the entered text as the tip and shows it
     * with "元"; Cancel keeps the previous tip.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new InputDialog(mActivity);
            inputDialog.setInputDialogInterface(new InputDialog.InputDialogInterface() {
                @Override
                public void OkListener(String str) {
                    tv_thank_free.setText(str + "元");
                    thankFree = str;
                }

                @Override
                public void CancelListener() {

                }
            });
        }
        inputDialog.show();
    }

    /**
     * Passes the current proxy passenger to AddPassengerAct so it can prefill them; the result
     * returns under request code 1001.
     */
    public void toSelectPassengerClick(View v) {
        getExtras().putString("Name", passengerName);
        getExtras().putString("Phone", passengerPhone);
        startActivityForResult(AddPassengerAct.class, 1001);
    }

    /**
     * If both values are zero, no route result has arrived. appointmentType 2 sends an appointment
     * time, and 1 means an immediate ride.
     */
    public void toCreateOrderClick(View v) {
        if (expTime == 0 && expMileage == 0) {
            showToast("路径规划失败，请返回重试");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(startTime)) {
            params.put("appointmentTime", DateUtils.getYear() + "-" + startTime + ":00");
            params.put("appointmentType", 2);
        } else {
            params.put("appointmentType", 1);
        }
        params.put("city", TFApplication.getInstance().getLocalCity());
        params.put("district", TFApplication.getInstance().getLocalDistrict());
        params.put("expMileage", expMileage);
        params.put("expTime", expTime);
        // jsjFlag is the Intent's JSJ_TYPE plus one; for example, 0 is sent as 1.
        if (type.equals("JSJ")) {
            params.put("jsjFlag", jsjType + 1);
        }
        // These taxi-only fields are sent even if never set, so notes and tipAmount may be null.
        if (type.equals("CZC")) {
            params.put("notes", notes);
            params.put("dabiaoFlag", dabiaoFlag);
            params.put("tipAmount", thankFree);
        }
        params.put("pickupAddress", startAddress);
        params.put("pickupLocationLat", startLat);
        params.put("pickupLocationLon", startLon);
        params.put("sendAddress", endAddress);
        params.put("sendLocationLat", endLat);
        params.put("sendLocationLon", endLon);
        // Whether the order is booked for someone else depends only on whether a passenger phone
        // is present.
        if (TextUtils.isEmpty(passengerPhone)) {
            params.put("substitutionFlagStr", 0);//0为自己，1为代叫车
        } else {
            params.put("substitutionFlagStr", 1);
            params.put("substitutionRealname", passengerName);
            params.put("substitutionUsername", passengerPhone);
        }
        params.put("serviceProjects", serviceProjects);
        LogUtil.e("PARAMS", JSON.toJSONString(params));
        carImpl.createOnlineOrder(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The created order id goes to OrderActivity under the key "OderId"; its result
                // returns under request code 1002.
                getExtras().putString("OderId", data.getOrderId());
                startActivityForResult(OrderActivity.class, 1002);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data or extras clears the proxy passenger, so the order is booked for
        // the user again.
        if (requestCode == 1001) {
            if (data == null || data.getExtras() == null) {
                tv_select_passenger.setText("代人叫车 >");
                passengerName = null;
                passengerPhone = null;
            } else {
                passengerPhone = data.getExtras().getString("Phone");
                passengerName = data.getExtras().getString("Name");
                tv_select_passenger.setText(TextUtils.isEmpty(passengerPhone) ? "代人叫车 >" : passengerPhone + " >");
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK)
                finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dabiaoFlag = isChecked ? 2 : 1;
    }

    /**
     * The recycler counterpart of the grid handler: tapping the already-selected card opens its
     * billing rule, and a new selection sends only that card's project id.
     */
    @Override
    public void onItemClick(int position, ServicePriceModel servicePriceModel) {
        if (position == adapter.getSelectIndex()) {
            billingRule(adapter.getServicePriceModels().get(position));
            return;
        }
        adapter.setSelectIndex(position);
        serviceProjects = "";
        serviceProjects = serviceProjects + servicePriceModel.getServiceProject();
    }

    @Override
    public void onCostDetailClick(ServicePriceModel servicePriceModel) {
        getExpCostDetail(servicePriceModel);
    }

    /**
     * Requests the billing-rule page URL for the given billing rule and project, then opens it in
     * WebViewActivity titled "计费规则"; a failure only shows a toast.
     */
    private void billingRule(ServicePriceModel model) {
        Map<String, Object> params = new HashMap<>();
        params.put("billingRuleId", model.getBillingRuleId());
        params.put("serviceProject", model.getServiceProject());
        AccountImpl impl = new AccountImpl(this);
        impl.showBillingRuleUrl(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                getExtras().putString("title", "计费规则");
                getExtras().putString("url", data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Requests the estimate breakdown for the route's distance and time at the appointment time,
     * or at the current time when none is chosen, and opens ExpCostDetailsActivity with the
     * result. A failure is ignored without a message.
     */
    private void getExpCostDetail(ServicePriceModel model) {
        Map<String, Object> params = new HashMap<>();
        params.put("billingRuleId", model.getBillingRuleId());
        params.put("serviceProject", model.getServiceProject());
        params.put("expMileage", expMileage);
        params.put("expTime", expTime);
        if (!TextUtils.isEmpty(startTime))
            params.put("startTime", DateUtils.getYear() + "-" + startTime + ":00");
        else
            params.put("startTime", DateUtils.getCurrentTimeSecond());
        AccountImpl impl = new AccountImpl(this);
        impl.getExpCostDetail(JSON.toJSONString(params), new ActionCallbackListener<CostModel>() {
            @Override
            public void onSuccess(CostModel model) {
                getExtras().putSerializable("Model", model);
                startActivity(ExpCostDetailsActivity.class);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
