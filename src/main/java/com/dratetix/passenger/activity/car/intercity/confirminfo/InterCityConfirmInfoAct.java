/*
 * Drives the intercity booking confirmation screen. It reads the trip endpoints from the launching
 * intent, asks InterPresenter for the line serving them, and fills a summary panel with fare,
 * time, distance and remarks. Each bottom panel (passenger count, seat choice, time, remark, thank
 * fee) reports back through a callback that changes one field such as cost, tankFee or mark and
 * then redraws the summary with updateDefaultData. Once the line result arrives, OrderPresenter
 * draws the route on the map. On proceeding, toScheduling copies the collected state into the
 * extras bundle and opens the driver class list with request 1003, and a successful result from it
 * closes this screen too.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.car.intercity.InterDriverClassListAct;
import com.dratetix.passenger.activity.car.intercity.InterUtil;
import com.dratetix.passenger.activity.car.online.CreateOderAct;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.OrderPresenter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.InterLineModel;
import com.dratetix.passenger.model.InterNoteModel;
import com.dratetix.passenger.model.InterRemarkBean;
import com.dratetix.passenger.model.KeyValueModel;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.util.DateUtils;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.viewinject.ViewInject;
import com.yalantis.ucrop.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every panel and presenter callback interface itself, so each bottom view and both
 * presenters call straight back into this activity, and most booking fields change inside those
 * callbacks.
 */
public class InterCityConfirmInfoAct extends TFBaseActivity implements OrderPresenter.OrderPresenterCallBack, InterCarpoolingView.CallBack, InterMarkView.CallBack, InterDefaultView.CallBack, InterCharterCarView.CallBack, InterChoiceTimeView.CallBack, InterEmptyView.CallBack,InterPresenter.CallBack,InterTankFeeView.CallBack {
    @ViewInject(id = R.id.inter_mapView)
    private MapView inter_mapView;
    @ViewInject(id = R.id.interDefaultView)
    private InterDefaultView interDefaultView;
    @ViewInject(id = R.id.interEmptyView)
    private InterEmptyView interEmptyView;
    @ViewInject(id = R.id.interChoicePersonView)
    private InterCarpoolingView interCarpoolingView;
    @ViewInject(id = R.id.interMarkView)
    private InterMarkView interMarkView;
    @ViewInject(id = R.id.interCharterCarView)
    private InterCharterCarView interCharterCarView;
    @ViewInject(id = R.id.interChoiceTimeView)
    private InterChoiceTimeView interChoiceTimeView;
    @ViewInject(id = R.id.interThankView)
    private InterTankFeeView interThankView;

    private OrderPresenter orderPresenter;
    private InterPresenter interPresenter;
    /**
     * Last line returned by InterPresenter; it is null until gainLine fires, and toScheduling,
     * confirmTravelInfo and toPriceDetail read it.
     */
    private InterLineModel interLineModel;

    /**
     * Trip kind from the launching intent; confirmTravelInfo treats "2" as carpooling and any
     * other value as a seat choice.
     */
    private String currentInterType;
    private String startAddress;
    private String endAddress;
    private String passengerName;
    private String passengerPhone;
    private double startLat, startLon, endLat, endLon;
    /**
     * Base fare as a decimal string, without the thank fee. setBottomData sets it from the line,
     * and the seat or passenger-count choice replaces it. updateDefaultData, toScheduling and
     * toPriceDetail parse it, so it must hold a number before they run.
     */
    private String cost;
    private String expKiloStr;
    private String expMinuteStr;
    private String couponDeductionPrice;
    private String inter_explain;
    /**
     * Remark text from the mark panel; it starts empty rather than null.
     */
    private String mark = "";
    /**
     * start_time is the raw start value passed on as searchStartTime, and showStartTime is the
     * label shown in the summary; clickTimeConfirm sets both.
     */
    private String start_time,showStartTime;
    /**
     * Five- and seven-seat totals (trip price plus pick-up and drop-off amounts) for seat-priced
     * lines; tankFee is the thank fee added on top of cost in the displayed total and in
     * totalPrice.
     */
    private double basicCostFive, basicCostSeven, tankFee;
    private List<InterRemarkBean> interRemarkBeans;
    private String lineName;
    private boolean is5Person;
    private String lineId;
    /**
     * Passenger count for a carpool; it starts at 1, so the per-person split in toScheduling
     * divides by one until the count panel reports a value.
     */
    private int carpoolingNum = 1;
    /**
     * Whether the picked time is a range; it is reset to false whenever a new line arrives and is
     * sent on as needRange 1 or 0.
     */
    private boolean needRange;
    /**
     * Milliseconds in a day: 1000*60*60*24 = 86,400,000, which still fits in int before widening
     * to long; it is doubled for the day after tomorrow.
     */
    private final long ONE_DAY=1000*60*60*24;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inter_creat_order;
    }

    @Override
    protected void initData() {
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes 0.0
        // rather than failing; the intent's extras themselves must be non-null.
        Intent intent = getIntent();
        startLat = intent.getExtras().getDouble("startLat");
        startLon = intent.getExtras().getDouble("startLon");
        // The extra key is spelled "endtLat" here and where this screen passes it on, so reading
        // and writing stay in step; renaming one side alone would lose the end latitude.
        endLat = intent.getExtras().getDouble("endtLat");
        endLon = intent.getExtras().getDouble("endLon");
        startAddress = intent.getExtras().getString("startAddress");
        endAddress = intent.getExtras().getString("endAddress");
        currentInterType = intent.getExtras().getString("currentInterType");
        setTitleName(getString(R.string.make_appointment));
        // The presenter gets this activity through a WeakReference, so it does not keep it alive
        // on its own.
        interPresenter = new InterPresenter(this,new WeakReference<>(this));
        orderPresenter = new OrderPresenter(this);
        orderPresenter.setNeedInitNavi(true);
        // setData uses both presenters, so it runs only after they are built.
        setData();

    }


    private void setData() {
        // The map view gets its onCreate call before setMapData hands it to OrderPresenter.
        inter_mapView.onCreate(savedInstanceState);
        // Callbacks are registered before the line request goes out, so every panel can report
        // back from the start.
        interDefaultView.setCallBack(this);
        interEmptyView.setInterEmptyCallBack(this);
        interCharterCarView.setCallBack(this);
        interCarpoolingView.setCallBack(this);
        interChoiceTimeView.setCallBack(this);
        interThankView.setCallBack(this);
        interMarkView.setCallBack(this);
        // The line found for these endpoints comes back through gainLine, which passes it to
        // setBottomData.
        interPresenter.getLineByAddress(startAddress, startLat, startLon, currentInterType, endAddress, endLat, endLon);
        // Cached remark choices are tried first; server notes are requested only when the cache is
        // empty, and they arrive in getPoolingNotes.
        interRemarkBeans = interMarkView.gainCacheMark();
        if (interRemarkBeans.size()==0) {
            interPresenter.getPoolingNotes();
        }
    }


    /**
     * Builds an OrderModel holding only the service type and the two endpoints and asks
     * OrderPresenter for the route; the empty panel hosts the map overlay when no line was found.
     */
    private void setMapData(boolean isEmpty) {
        OrderModel orderModel = new OrderModel();
        orderModel.setServiceType(CarType.CHENGJI.getNameEn());
        List<Double> startPoint = new ArrayList<>();
        // Points are stored longitude first, then latitude.
        startPoint.add(startLon);
        startPoint.add(startLat);
        orderModel.setStartLocation(startPoint);
        List<Double> endPonit = new ArrayList<>();
        endPonit.add(endLon);
        endPonit.add(endLat);
        orderModel.setEndLocation(endPonit);
        orderPresenter.initMapView(inter_mapView, isEmpty ? interEmptyView : interDefaultView);
        orderPresenter.getNavPointList(orderModel);
    }


    /**
     * Applies a line result. An empty lineId means no line serves the trip, so the empty panel
     * replaces the summary and the fare fields keep their old values; the map is set up in either
     * case.
     */
    private void setBottomData(InterLineModel interLineModel) {
        this.interLineModel = interLineModel;
        boolean isEmpty = TextUtils.isEmpty(interLineModel.getLineId());
        interEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        interDefaultView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        needRange=false;
        if (!isEmpty) {
            // poolingType "1" prices by seat count. Example: a five-seat price of 100, pick-up 10
            // and drop-off 5 give basicCostFive 115, which becomes the starting cost, with
            // is5Person set to true.
            if (interLineModel.getPoolingType().equals("1")) {
                inter_explain = "";
                is5Person = true;
                basicCostFive = interLineModel.getPriceForFiveSeats() +
                        interLineModel.getPickUpAmountForFiveSeats() + interLineModel.getSendAmountForFiveSeats();
                basicCostSeven = interLineModel.getPriceForSevenSeats() +
                        interLineModel.getPickUpAmountForSevenSeats() + interLineModel.getSendAmountForSevenSeats();
                // A negative seven-seat total is shown and charged as 0.0.
                if (basicCostSeven < 0.0) {
                    basicCostSeven = 0.0;
                }
                cost = String.valueOf(basicCostFive);
            } else {
                inter_explain = "";
                // Other pooling types use one per-line total for a single passenger, clamped at
                // zero; clickConfirmPerson later multiplies it by the passenger count.
                double total = interLineModel.getPrice() +
                        interLineModel.getPickUpAmount() + interLineModel.getSendAmount();
                cost = String.valueOf(total < 0.0 ? 0.0 : total);
            }
            expKiloStr = String.valueOf(interLineModel.getExpKilo());
            expMinuteStr = String.valueOf(interLineModel.getExpMinute());
            lineId = interLineModel.getLineId();
            lineName = interLineModel.getLineName();
            couponDeductionPrice = interLineModel.getMaxDiscountStr();
            // The summary fields refresh only when a line exists.
            updateDefaultData();
        }
        setMapData(isEmpty);
    }

    /**
     * Redraws the whole summary from the fields, and each confirm callback ends here. The shown
     * fare is cost plus the thank fee: for example, cost "115.0" with tankFee 5 shows 120 after
     * FormatUtil.formatDecimal.
     */
    private void updateDefaultData() {
        double realCost = Double.parseDouble(cost) + getThankFee();
        interDefaultView.setCost(FormatUtil.formatDecimal(String.valueOf(realCost)));
        interDefaultView.setCouponDeductionPrice(couponDeductionPrice);
        interDefaultView.setInterExplain(inter_explain, currentInterType);
        interDefaultView.setInterTime(showStartTime);
        interDefaultView.setTankFee(tankFee);
        interDefaultView.setExpKilo(expKiloStr);
        interDefaultView.setExpMinute(expMinuteStr);
        interDefaultView.updateRemarkInfo(mark);
        interDefaultView.setLineId(lineId);
        interDefaultView.setLineName(lineName);

    }

    /**
     * Carpool count confirmed: cost becomes the per-passenger line total times the count, for
     * example (100 + 10 + 5) * 3 = 345.0, and the explanation text shows the count.
     */
    @Override
    public void clickConfirmPerson() {
        interCarpoolingView.disMissView();
        inter_explain = String.format(getString(R.string.inter_pinche), String.valueOf(interCarpoolingView.getCurrentNum())) ;
        carpoolingNum = interCarpoolingView.getCurrentNum();
        cost = String.valueOf((interLineModel.getPrice() + interLineModel.getPickUpAmount() + interLineModel.getSendAmount()) * carpoolingNum);
        updateDefaultData();
    }

    /**
     * Loads the current remark list into the panel before showing it; clickRemark shows the panel
     * without reloading it.
     */
    @Override
    public void toAddMark() {
        interMarkView.setMarkData(interRemarkBeans);
        interMarkView.showView();
    }

    private double getThankFee() {
        return tankFee;
    }


    /**
     * Turns the chosen time label into a dated one for the next screen. Labels with the word for
     * today, tomorrow or the day after lose everything up to and including the first 天, and the
     * MM-dd date at an offset of 0, 1 or 2 days goes in front; for example, "明天08:00" becomes
     * tomorrow's date, a space, then "08:00". Other labels are split at the first '-': InterUtil
     * converts the part before it with pattern MM-dd HH:mm, and the '-' tail is appended back.
     */
    private String dealShowTime(String showTime){
        if (showTime.contains("今天")) {
            String subTime = showTime.substring(showTime.indexOf("天")+1, showTime.length());
            return DateUtils.getTime("MM-dd", 0).concat(" ").concat(subTime);
        } else if (showTime.contains("明天")) {
            String subTime = showTime.substring(showTime.indexOf("天")+1, showTime.length());
            return DateUtils.getTime("MM-dd", ONE_DAY).concat(" ").concat(subTime);
        }  else if (showTime.contains("后天")) {
            String subTime = showTime.substring(showTime.indexOf("天")+1, showTime.length());
            return DateUtils.getTime("MM-dd", ONE_DAY*2).concat(" ").concat(subTime);
        } else {
            String showEndTime="";
            if(showTime.contains("-")){
                showEndTime = showTime.substring(showTime.indexOf("-"), showTime.length());
                showTime= showTime.substring(0, showTime.indexOf("-"));
            }
            LogUtil.i(TAG,"showTime "+showTime);
           return InterUtil.getInstance().getStartTime(showTime,"MM-dd HH:mm").concat(showEndTime);
        }

    }

    /**
     * Proceeds only once the agreement has been read; otherwise a toast asks for it. Values for
     * InterDriverClassListAct go into the bundle from getExtras() before the start call.
     */
    @Override
    public void toScheduling(boolean hasRead) {

        if (hasRead) {
            // carSeats is 5 when is5Person is set, else 7.
            getExtras().putInt("carSeats", is5Person ? 5 : 7);
            String showTime=interDefaultView.getShowTime();
            getExtras().putInt("needRange",needRange?1:0);
            getExtras().putInt("personNum", carpoolingNum);
            getExtras().putString("poolingType", interLineModel.getPoolingType());
            getExtras().putString("lineId", lineId);
            getExtras().putString("showTime",dealShowTime(showTime));
            // start_time stays empty until clickTimeConfirm runs, so the label shown in the
            // summary is used instead.
            if (TextUtils.isEmpty(start_time)) {
                start_time = showTime;
            }
            // Same relative-day rewrite as dealShowTime but without the '-' split, so a label that
            // names no relative day is passed on unchanged.
            if (start_time.contains("今天")) {
                String subTime = start_time.substring(start_time.indexOf("天")+1, start_time.length());
                start_time = DateUtils.getTime("MM-dd", 0).concat(" ").concat(subTime);
            } else if (start_time.contains("明天")) {
                String subTime = start_time.substring(start_time.indexOf("天")+1, start_time.length());
                start_time = DateUtils.getTime("MM-dd", ONE_DAY).concat(" ").concat(subTime);
            } else if (start_time.contains("后天")) {
                String subTime = start_time.substring(start_time.indexOf("天")+1, start_time.length());
                start_time = DateUtils.getTime("MM-dd", ONE_DAY*2).concat(" ").concat(subTime);
            }
            getExtras().putString("searchStartTime", start_time);
            getExtras().putString("start_address", startAddress);
            getExtras().putString("end_address", endAddress);
            getExtras().putString("order_distance", expKiloStr);
            getExtras().putString("order_minute", expMinuteStr);
            getExtras().putString("remark", mark);

            // realCost holds only the thank fee here, not the fare.
            double realCost = getThankFee();
            // Seat-priced lines send the seven-seat total plus the thank fee; other lines send the
            // per-passenger fare, for example cost 345.0 over 3 passengers gives 115.
            if(interLineModel.getPoolingType().equals("1")){
               getExtras().putString("totalSevenPrice",FormatUtil.formatDecimal(String.valueOf(basicCostSeven + realCost)));
            }else{
                getExtras().putString("singleCarpoolPrice",FormatUtil.formatDecimal(String.valueOf(Double.parseDouble(cost)/carpoolingNum)));
            }

            // totalPrice is the chosen fare plus the thank fee for both kinds of line.
            getExtras().putString("totalPrice", FormatUtil.formatDecimal(String.valueOf(Double.parseDouble(cost) + realCost)));
            //抄送参数
            getExtras().putDouble("startLat", startLat);
            getExtras().putDouble("startLon", startLon);
            getExtras().putDouble("endtLat", endLat);
            getExtras().putDouble("endLon", endLon);
            // The detail addresses are read straight from the launching intent and forwarded as
            // they are.
            getExtras().putString("endAddrDetail",getIntent().getExtras().getString("endAddrDetail"));
            getExtras().putString("startAddrDetail",getIntent().getExtras().getString("startAddrDetail"));
            getExtras().putString("substitutionRealname", passengerName);
            getExtras().putString("substitutionUsername", passengerPhone);
            // The flag is "1" when AddPassengerAct returned a phone, else "0".
            getExtras().putString("substitutionFlagStr", TextUtils.isEmpty(passengerPhone)?"0":"1");
            getExtras().putDouble("tankFee",realCost);
            // Request code 1003 is matched in onActivityResult, which finishes this screen on
            // RESULT_OK.
            startActivityForResult(InterDriverClassListAct.class, 1003);
        } else {
            showToast("请先阅读用车协议");
        }
    }

    @Override
    public void clickArgument() {
        getStaticUrl(10, "用车协议");
    }

    /**
     * Pre-fills the thank-fee panel only when a fee is already set, so a zero fee leaves the
     * panel's own defaults.
     */
    @Override
    public void clickThankFee() {
        if (tankFee!=0.0) {
            interThankView.setData(tankFee);
        }
        interThankView.showView();
    }

    /**
     * Opens the panel for the trip kind: a carpool count for type "2", otherwise a seat choice
     * with both seat totals and the line's pictures. interLineModel must already be set.
     */
    private void confirmTravelInfo() {
        if (currentInterType.equals("2")) {
            interCarpoolingView.setCurrentNum(carpoolingNum);
            interCarpoolingView.showView();
        } else {
            interCharterCarView.setData(String.valueOf(basicCostFive), String.valueOf(basicCostSeven), is5Person, interLineModel.getPicForFiveSeats(), interLineModel.getPicForSevenSeats());
            interCharterCarView.showView();
        }
    }


    /**
     * Passes the current substitute passenger in extras; the reply comes back under request 1001.
     */
    @Override
    public void clickCarHailing() {

        Bundle bundle = getExtras();
        bundle.putString("Name", passengerName);
        bundle.putString("Phone", passengerPhone);
        startActivityForResult(AddPassengerAct.class, 1001);
    }

    @Override
    public void clickInterTime() {
        interChoiceTimeView.setData();
        interChoiceTimeView.showView();
    }

    @Override
    public void clickRemark() {
        interMarkView.showView();
    }

    /**
     * Asks for confirmation before opening the dialer; ACTION_DIAL only fills in the staff number
     * and does not place the call.
     */
    @Override
    public void contactServer() {

        TwoButtonDialog dialog = new TwoButtonDialog(InterCityConfirmInfoAct.this);
        dialog.setTitleText("是否拨打客服电话");
        dialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        dialog.setOkButton("拨打");
        dialog.setCancelButton("取消");
        dialog.show();
        dialog.setDialogInterface(() -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber()));
            startActivity(intent);
        });
    }

    /**
     * Stores the confirmed remark and redraws, so updateRemarkInfo shows the new text.
     */
    @Override
    public void clickConfirm(String mark) {
        interMarkView.disMissView();
        this.mark = mark;
        updateDefaultData();
    }

    /**
     * Supplies the screen width to panels that ask for it through their callback.
     */
    @Override
    public int getScreenWidth() {
        return ScreenUtils.getScreenWidth(this);
    }


    /**
     * Time panel result: needRange, the display label and the raw start are stored together, so
     * toScheduling sends a matching set.
     */
    @Override
    public void clickTimeConfirm(boolean needRange,String showStartTime,String startTime) {
        this.needRange=needRange;
        interChoiceTimeView.disMissView();
        start_time = startTime;
        this.showStartTime=showStartTime;
        updateDefaultData();
    }

    /**
     * Leaves intercity booking for an express-car order with the same endpoints; the "endtLat" key
     * matches the one initData reads.
     */
    @Override
    public void toQuick() {
        getExtras().putDouble("startLat", startLat);
        getExtras().putDouble("startLon", startLon);
        getExtras().putDouble("endtLat", endLat);
        getExtras().putDouble("endLon", endLon);
        getExtras().putString("startAddress", startAddress);
        getExtras().putString("endAddress", endAddress);
        getExtras().putString("Type", CarType.KUAICHE.getNameEn());
        getExtras().putInt("JSJ_TYPE", getExtras().getInt("JSJ_TYPE"));
        startActivity(CreateOderAct.class);
    }

    /**
     * Request 1001 is handled whatever the result code. Extras set the passenger and the label,
     * using the default label when the name is empty, and no extras clear both. Request 1003 with
     * RESULT_OK returns Index 0 to the caller and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {

            if (data != null && data.getExtras() != null) {
                passengerPhone = data.getExtras().getString("Phone");
                passengerName = data.getExtras().getString("Name");
                interDefaultView.setCarHailing(TextUtils.isEmpty(passengerName) ? "代人叫车 >" : passengerName + " >");
            } else {
                interDefaultView.setCarHailing("");
                passengerName=null;
                passengerPhone=null;
            }

        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("Index", 0);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void clickexplain() {
        confirmTravelInfo();
    }

    /**
     * InterPresenter delivers the line found for the trip here.
     */
    @Override
    public void gainLine(InterLineModel interLineModel) {
        setBottomData(interLineModel);
    }


    /**
     * Server notes replace the remark list only when a model arrives; a null keeps the cached
     * list.
     */
    @Override
    public void getPoolingNotes(InterNoteModel model) {
        if (model!=null) {
            interRemarkBeans = interMarkView.getRemarkData(model);
        }
    }

    /**
     * Seat choice: cost switches to the five- or seven-seat total, and the explanation string
     * follows is5Person.
     */
    @Override
    public void clickCharterCarConfirm(boolean is5Person) {
        interCharterCarView.disMissView();
        if (is5Person) {
            cost = String.valueOf(basicCostFive);
        } else {
            cost = String.valueOf(basicCostSeven);
        }
        this.is5Person = is5Person;
        inter_explain =getString( is5Person ? R.string.inter_default_baoche : R.string.inter_seven_baoche) ;
        updateDefaultData();
    }

    /**
     * OrderPresenter callbacks that this screen leaves empty.
     */
    @Override
    public void onNaviAllLengthAndTimeLatLng(int length, int time, NaviLatLng naviLatLng) {}

    @Override
    public void cancelOrderResult(boolean cancelResult) {}

    @Override
    public void getExpCost(boolean costResult, String cost, ReturnEntity entity) {}

    @Override
    public void setShowFlag(boolean showFlag) {}

    @Override
    public void bindDataForView(OrderModel orderModel) {}

    /**
     * Back closes one open panel per press, checked in this order; the activity itself closes only
     * when no panel is shown.
     */
    @Override
    public void onBackPressed() {
        if (interChoiceTimeView.isShown()) {
            interChoiceTimeView.disMissView();
        } else if (interMarkView.isShown()) {
            interMarkView.disMissView();
        } else if (interCharterCarView.isShown()) {
            interCharterCarView.disMissView();
        } else if (interCarpoolingView.isShown()) {
            interCarpoolingView.disMissView();
        } else if (interThankView.isShown()) {
            interThankView.disMissView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Persists the remark choices through saveMark on every stop; setData reads cached marks with
     * gainCacheMark.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (interMarkView!=null) {
            interMarkView.saveMark();
        }
    }

    /**
     * Releases both presenters after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        orderPresenter.onDestroy();
        interPresenter.destory();
    }

    /**
     * Appends one fee row and returns the same list, creating the list first when it is null;
     * callers reassign the result, so either case works.
     */
    private List<KeyValueModel> gainFeeList(List<KeyValueModel> costModelList, String note, String moneyStr) {
        if (costModelList == null) {
            costModelList = new ArrayList<>();
        }
        KeyValueModel keyValueModel = new KeyValueModel();
        keyValueModel.setCostNote(note);
        keyValueModel.setCostMoneyStr(moneyStr);
        costModelList.add(keyValueModel);
        return costModelList;
    }


    /**
     * Builds the price breakdown for InterCostDetailsActivity. Rows follow the same choice as
     * cost: seat-priced lines list the chosen seat's trip, pick-up and drop-off amounts, and other
     * lines list each amount times carpoolingNum, for example 100*3, 10*3 and 5*3. A thank-fee row
     * is added in both cases, and the order amount is cost plus the fee.
     */
    @Override
    public void toPriceDetail() {
        CostModel costModel = new CostModel();
        costModel.setServiceStr(getString(R.string.intercity));
        costModel.setDateStr(interDefaultView.getShowTime());
        // This local cost shadows the field; this.cost is the unformatted base fare.
        String cost = FormatUtil.formatDecimal(String.valueOf(Double.parseDouble(this.cost)));
        double fee = getThankFee();
        if (fee != 0.0) {
            cost = FormatUtil.formatDecimal(String.valueOf(Double.parseDouble(this.cost)+ fee));
        }
        costModel.setExpFlag(0);
        List<KeyValueModel> costModelList = new ArrayList<>();
        if (interLineModel.getPoolingType().equals("1")) {
            if (is5Person) {
                costModelList = gainFeeList(costModelList, "车程费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPriceForFiveSeats())) + getString(R.string.element));
                costModelList = gainFeeList(costModelList, "接乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPickUpAmountForFiveSeats())) + getString(R.string.element));
                costModelList = gainFeeList(costModelList, "送乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getSendAmountForFiveSeats())) + getString(R.string.element));
            } else {
                costModelList = gainFeeList(costModelList, "车程费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPriceForSevenSeats())) + getString(R.string.element));
                costModelList = gainFeeList(costModelList, "接乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPickUpAmountForSevenSeats())) + getString(R.string.element));
                costModelList = gainFeeList(costModelList, "送乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getSendAmountForSevenSeats())) + getString(R.string.element));
            }
        } else {
            costModelList = gainFeeList(costModelList, "车程费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPrice()*carpoolingNum)) + getString(R.string.element));
            costModelList = gainFeeList(costModelList, "接乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getPickUpAmount()*carpoolingNum)) + getString(R.string.element));
            costModelList = gainFeeList(costModelList, "送乘费", FormatUtil.formatDecimal(String.valueOf(interLineModel.getSendAmount()*carpoolingNum)) + getString(R.string.element));
        }
        costModelList = gainFeeList(costModelList, "感谢费", FormatUtil.formatDecimal(String.valueOf(getThankFee())) + getString(R.string.element));
        List<String> costListList = new ArrayList<>();
        // Each row is turned into a JSON string with fastjson, since CostModel carries the rows as
        // strings.
        for (int k = 0; k < costModelList.size(); k++) {
            costListList.add(String.valueOf(JSON.toJSON(costModelList.get(k))));
        }
        costModel.setCostListList(costListList);
        costModel.setOrderAmount(cost + getString(R.string.element));
        getExtras().putSerializable("CostModel", costModel);
        startActivity(InterCostDetailsActivity.class);
    }



    /**
     * Panel result for the thank fee: -0.0 compares equal to 0.0 and is stored as 0.0, any other
     * value is kept as given, and then the summary total is redrawn.
     */
    @Override
    public void clickThankFee(double fee) {
        interThankView.disMissView();
        if(0.0==fee){
            tankFee=0.0;
        }else{
            tankFee = fee;
        }
        updateDefaultData();
    }

}
