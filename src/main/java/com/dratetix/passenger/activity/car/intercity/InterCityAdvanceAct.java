/*
 * Shows a booking form for one intercity driver class and submits it as an order. initData reads
 * the class id and line type from the intent, and getDriverClassDetails loads a DriverClassModel
 * that bindDataToView spreads over the views. Picking an address, a contact or the payment step
 * goes through startActivityForResult, and onActivityResult routes each result by request code:
 * 1001 contact, 1002 pickup, 1003 drop-off, 1004 payment. Much of the state lives in view text and
 * tags rather than fields: address tags mark a chosen address, fee tags hold per-person fees, and
 * the toggle buttons' tags hold their selected and enabled flags. setTotalFree parses these back
 * after each change, and toCommitClick serializes a map with fastjson for CarImpl.createOrder.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.AddPassengerAct;
import com.dratetix.passenger.activity.car.InterCityLocationAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.view.dialog.PassengerDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.popup.DriverNumPopup;
import com.dratetix.passenger.view.popup.SeatPopup;
import com.dratetix.passenger.viewinject.ViewInject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the remark checkbox uses this class as its OnCheckedChangeListener; the agreement checkbox
 * gets its own anonymous listener in initData.
 */
public class InterCityAdvanceAct extends TFBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(id = R.id.tv_startTimeStr)
    private TextView tv_startTimeStr;

    @ViewInject(id = R.id.tv_transportTypeStr)
    private TextView tv_transportTypeStr;

    @ViewInject(id = R.id.iv_arrow_start_addr)
    ImageView iv_arrow_start_addr;

    @ViewInject(id = R.id.tv_start_address, click = "toStartAddressClick")
    private TextView tv_start_address;

    @ViewInject(id = R.id.iv_arrow_end_addr)
    ImageView iv_arrow_end_addr;

    @ViewInject(id = R.id.tv_end_address, click = "toEndAddressClick")
    private TextView tv_end_address;

    @ViewInject(id = R.id.tv_useableSeatNum)
    private TextView tv_useableSeatNum;

    @ViewInject(id = R.id.btn_pinche, click = "clickPinChe")
    Button btn_pinche;

    @ViewInject(id = R.id.btn_baoche, click = "clickBaoChe")
    Button btn_baoche;

    @ViewInject(id = R.id.linear_chengchezuowei, click = "toSelectSeatClick")
    private LinearLayout linear_chengchezuowei;

    @ViewInject(id = R.id.pop_layout)
    private LinearLayout pop_layout;

    @ViewInject(id = R.id.tv_select_seat)
    private TextView tv_select_seat;

    @ViewInject(id = R.id.tv_car_free_jiecheng)
    TextView tv_car_free_jiecheng;

    @ViewInject(id = R.id.tv_car_free_songcheng)
    TextView tv_car_free_songcheng;

    @ViewInject(id = R.id.tv_select_passenger, click = "toSelectPassengerClick")
    private TextView tv_select_passenger;

    @ViewInject(id = R.id.tv_passenger)
    private TextView tv_passenger;

    @ViewInject(id = R.id.ll_passenger, click = "toContactClick")
    private LinearLayout ll_passenger;

    @ViewInject(id = R.id.tv_car_free)
    private TextView tv_car_free;

    @ViewInject(id = R.id.tv_think_free)
    private TextView tv_think_free;

    @ViewInject(id = R.id.tv_total_free)
    private TextView tv_total_free;

    @ViewInject(id = R.id.cb_remark)
    private CheckBox cb_remark;

    @ViewInject(id = R.id.ll_remark)
    private LinearLayout ll_remark;

    @ViewInject(id = R.id.cb_agment)
    private CheckBox cb_agment;

    @ViewInject(id = R.id.tv_car_agment, click = "toCarAgrmentClick")
    private TextView tv_car_agment;

    @ViewInject(id = R.id.tv_buy_agrenmt, click = "toBuyAgrementClick")
    private TextView tv_buy_agrenmt;

    @ViewInject(id = R.id.tv_tuikuanAgrment, click = "toTuiKuanClick")
    private TextView tv_tuikuanAgrment;

    @ViewInject(id = R.id.tv_contact_service, click = "toContactServiceClick")
    private TextView tv_contact_service;

    @ViewInject(id = R.id.tv_resrvenow, click = "toCommitClick")
    private TextView tv_resrvenow;

    @ViewInject(id = R.id.tv_renshu)
    private TextView tv_renshu;

    @ViewInject(id = R.id.flowLayout)
    private TagFlowLayout flowLayout;

    private TagAdapter tagAdapter;
    /**
     * Usable seat ids from the model, handed to SeatPopup; setNoteTagList's parameter of the same
     * name hides this field inside that method.
     */
    private List<String> list;

    /**
     * lineType is sent with every details request and is set to "2" by clickPinChe and "1" by
     * clickBaoChe. selectSeats holds the ids returned by SeatPopup, and notices is the
     * comma-joined text of the selected note tags. A non-empty phone, set from AddPassengerAct,
     * turns the order into a booking made for someone else.
     */
    private String lineType, driverClassId, selectSeats = "", name, phone, notices = "";
    /**
     * Null until the user picks a point in InterCityLocationAct; while null, toCommitClick falls
     * back to the station location in the model.
     */
    private LatLng startLatLng, endLatLng;
    /**
     * Null until the first details response arrives, and most click handlers return early while it
     * is null.
     */
    private DriverClassModel model;
    private CarImpl interCityImpl;

    @ViewInject(id = R.id.im_change, click = "toChangeAddressClick")
    private ImageView im_change;

    @ViewInject(id = R.id.ed_thank_free)
    private EditText ed_thank_free;
    /**
     * maxNumb caps the passenger popup at the usable seat count; carSeat is passed to SeatPopup.
     */
    private int maxNumb, carSeat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intercity_advance;
    }

    @Override
    protected void initData() {
        setTitleName("立即预定");
        // The "Model" extra carries the driver class id as a string, not a model object.
        this.driverClassId = getIntent().getExtras().getString("Model");
        this.lineType = getIntent().getExtras().getString("LineType");
        this.interCityImpl = new CarImpl(this);
        this.cb_remark.setOnCheckedChangeListener(this);
        getDriverClassDetails();
        // The reserve button is enabled only while the agreement box is checked; toCommitClick
        // does not check the box itself, so this listener is the only gate.
        this.cb_agment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_resrvenow.setBackgroundResource(R.drawable.btn_login);
                    tv_resrvenow.setEnabled(true);
                } else {
                    tv_resrvenow.setBackgroundResource(R.drawable.shape_login);
                    tv_resrvenow.setEnabled(false);
                }
            }
        });
        this.ed_thank_free.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the raw tip text into tv_think_free with the currency suffix, because
                // setTotalFree reads the tip from that view and not from the EditText.
                tv_think_free.setText(s.toString() + "元");
                setTotalFree();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Loads the class details for the current driverClassId and lineType. On success it stores the
     * model and rebinds every view, so this is also the refresh path after switching between
     * pooled and chartered. On failure it closes the screen and shows the error.
     */
    private void getDriverClassDetails() {
        interCityImpl.getDriverClassDetails(
                driverClassId,
                lineType,
                new ActionCallbackListener<DriverClassModel>() {
                    @Override
                    public void onSuccess(DriverClassModel model) {
                        InterCityAdvanceAct.this.model = model;
                        bindDataToView();
                    }

                    @Override
                    public void onFailure(String errorEvent) {
                        finish();
                        showToast(errorEvent);
                    }
                }
        );
    }

    private void bindDataToView() {
        if (model == null) return;

        // An arrow is shown only when the matching choose flag is non-zero, the same test that
        // makes toStartAddressClick and toEndAddressClick return early.
        iv_arrow_start_addr.setVisibility(model.getChooseStartAddressFlag() == 0 ? View.INVISIBLE : View.VISIBLE);
        iv_arrow_end_addr.setVisibility(model.getChooseEndAddressFlag() == 0 ? View.INVISIBLE : View.VISIBLE);

        tv_startTimeStr.setText(model.getStartTimeStr());
        tv_transportTypeStr.setText(model.getTransportTypeStr());

        // A non-empty station address sets the view's tag, so the order can be committed without
        // the user picking a point.
        setTvStartAddr(model.getStartStationAddress());
        setTvEndAddr(model.getEndStationAddress());

        tv_useableSeatNum.setText(model.getUseableSeatNum() + "个");

        setNoteTagList(model.getNoteList());
        // The usable seat count becomes the most passengers DriverNumPopup will offer.
        maxNumb = model.getUseableSeatNum();
        list = model.getUseableSeats();
        carSeat = model.getCarSeat();
        // A chooseSeatType of 2 hides the seat row, so no seat selection is made and selectSeats
        // stays as it was.
        if (model.getChooseSeatType() == 2)
            linear_chengchezuowei.setVisibility(View.GONE);

        // Routing the model's amounts through these setters stores them as per-person fees in the
        // view tags and recomputes the total.
        setFreeJieCheng(model.getPickupAmount());

        setFreeSongCheng(model.getSendAmount());

        // poolingType 1: 包车
        if (model.getPoolingType() == 1) {
            tv_car_free.setText(model.getAllSeatPrice() + "元");
            setTotalFree();
            tv_renshu.setText("包车");
            tv_select_seat.setText("已选" + model.getUseableSeatNum() + "个座位");
            setBaoCheBtnState(true, true);
            setPinCheBtnState(false, model.getChangePoolingType() == 1);
        } else {
            // Pooled ride defaults to one passenger, so the remaining seats shown are the usable
            // count minus one.
            tv_renshu.setText("1人");
            tv_useableSeatNum.setText((model.getUseableSeatNum() - 1) + "个");
            if (model != null) {
                // Multiplying by 1.0 makes the text a double, for example a price of 50 gives
                // "50.0元"; setTotalFree later parses that text back.
                tv_car_free.setText((1.0 * model.getPrice()) + "元");
                setTotalFree();
            }

            // The seat label follows the tag that toSelectSeatClick sets and clickPinChe clears,
            // so a rebind keeps the "selected" text after the user has picked seats.
            Object tag = tv_select_seat.getTag();
            if (tag == null || StringUtils.isEmpty(tag.toString())) {
                tv_select_seat.setText("请选择座位");
            } else {
                tv_select_seat.setText("座位已选择");
            }
            setPinCheBtnState(true, true);
            setBaoCheBtnState(false, model.getChangePoolingType() == 1);
        }
    }

    private void setNoteTagList(List<String> list) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each note renders through the flowlayout item layout as a TextView showing the note
        // string.
        flowLayout.setAdapter(tagAdapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.flowlayout, flowLayout, false);
                tv.setText(s);
                return tv;
            }

        });

        // Rebuilds notices from scratch on every selection change by joining the chosen notes and
        // trimming the trailing comma. For example, positions {0, 2} of [a, b, c] give "a,c", and
        // an empty selection gives "". Here list is the note-list parameter, not the seat field.
        flowLayout.setOnSelectListener(selectPosSet -> {
            notices = "";
            for (Integer i : selectPosSet) {
                notices += (list.get(i) + ",");
            }

            if (notices.length() > 0)
                notices = notices.substring(0, notices.length() - 1);
            else
                notices = "";
        });
    }

    /**
     * Allowed only when the start address may be changed. Passes TYPE 0, the allowed area list,
     * the station location, the current address and the city name (empty when absent) to
     * InterCityLocationAct; the pick returns under request code 1002.
     */
    public void toStartAddressClick(View view) {
        if (model == null) return;
        if (model.getChooseStartAddressFlag() == 0)
            return;
        getExtras().putInt("TYPE", 0);
        getExtras().putSerializable("LatLonList", (Serializable) model.getStartAreaListList());
        getExtras().putSerializable("Local", (Serializable) model.getStartStationLocation());
        getExtras().putString("Addr", model.getStartStationAddress());
        String cityName = "";
        if (!TextUtils.isEmpty(model.getStartCityName())) {
            cityName = model.getStartCityName();
        }
        getExtras().putString("cityName", cityName);
        startActivityForResult(InterCityLocationAct.class, 1002);
    }

    /**
     * Mirror of toStartAddressClick for the drop-off point, with TYPE 1 and request code 1003.
     */
    public void toEndAddressClick(View view) {
        if (model == null) return;
        if (model.getChooseEndAddressFlag() == 0)
            return;

        getExtras().putInt("TYPE", 1);
        getExtras().putSerializable("LatLonList", (Serializable) model.getEndAreaListList());
        getExtras().putSerializable("Local", (Serializable) model.getEndStationLocation());
        getExtras().putString("Addr", model.getEndStationAddress());
        String cityName = "";
        if (!TextUtils.isEmpty(model.getEndCityName())) {
            cityName = model.getEndCityName();
        }
        getExtras().putString("cityName", cityName);
        startActivityForResult(InterCityLocationAct.class, 1003);
    }

    /**
     * Passes the current contact so AddPassengerAct can show it; the result returns under 1001.
     */
    public void toContactClick(View view) {
        getExtras().putString("Name", name);
        getExtras().putString("Phone", phone);
        startActivityForResult(AddPassengerAct.class, 1001);
    }

    /**
     * Passenger count applies only to pooled rides. After a pick, people is updated and the fees
     * are reapplied from their tags, so the fee texts scale with the count. Remaining seats become
     * usable minus people, and the fare becomes people times price; for example, 3 passengers at
     * 40 gives "120.0元".
     */
    public void toSelectPassengerClick(View view) {
        if (model == null) return;
        if (model.getPoolingType() == 1) return;

        DriverNumPopup popup = new DriverNumPopup(this, maxNumb);
        popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnSelectShopCallBack((personCount) -> {
            tv_renshu.setText(personCount + "人");
            people = Integer.parseInt(personCount);
            setFreeJieCheng(tv_car_free_jiecheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_jiecheng.getTag().toString()));
            setFreeSongCheng(tv_car_free_songcheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_songcheng.getTag().toString()));

            tv_useableSeatNum.setText((model.getUseableSeatNum() - people) + "个");
            if (model != null) {
                tv_car_free.setText((people * model.getPrice()) + "元");
                setTotalFree();
            }
        });
    }

    /**
     * The seat popup needs the passenger count, which is parsed from tv_renshu by stripping the
     * suffix, so "3人" gives 3. The previous selectSeats is passed in, and a non-empty tag marks
     * the seats as chosen for bindDataToView.
     */
    public void toSelectSeatClick(View view) {
        if (model == null) return;
        if (model.getPoolingType() == 1) return;

        if (TextUtils.isEmpty(tv_renshu.getText().toString().replace("人", "")))
            showToast("请先选择乘车人数");
        else {
            SeatPopup popup = new SeatPopup(this, (model.getPrice() + "元"), selectSeats, carSeat, list, Integer.parseInt(tv_renshu.getText().toString().replace("人", "")));
            popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popup.setOnSelectShopCallBack(selectSeatIds -> {
                selectSeats = selectSeatIds;
                tv_select_seat.setText("座位已选择");
                tv_select_seat.setTag("座位已选择");
            });
        }
    }

    public void toCommitClick(View view) {
        // A non-null tag, set only by setTvStartAddr or setTvEndAddr, is the only address check.
        if (tv_start_address.getTag() == null || tv_end_address.getTag() == null) {
            showToast("请选择上下车地址");
        } else {
            String numb = tv_renshu.getText().toString();
            String numb2 = numb.replace("人", "");
            Map<String, Object> param = new HashMap<>();
            param.put("driverClassId", model.getDriverClassId());
            // Chartered orders send personNum 0. Pooled orders send the count as text, for example
            // "2" from "2人", and stop with a toast when it is empty.
            if (model.getPoolingType() == 1)
                param.put("personNum", 0);
            else {
                if (TextUtils.isEmpty(numb2)) {
                    showToast("请选择乘车人数");
                    return;
                } else
                    param.put("personNum", numb2);
            }
            param.put("seats", selectSeats);
            param.put("poolingType", model.getPoolingType());
            param.put("notes", notices);
            // Both tags are known to be non-null here, so the address text is always sent.
            param.put("pickupAddress", tv_start_address.getTag() == null ? "" : tv_start_address.getText().toString());
            param.put("sendAddress", tv_end_address.getTag() == null ? "" : tv_end_address.getText().toString());

            // Station location lists are read with longitude at index 0 and latitude at index 1.
            if (startLatLng == null) {
                param.put("pickupLocationLat", model.getStartStationLocation().get(1));
                param.put("pickupLocationLon", model.getStartStationLocation().get(0));
            } else {
                param.put("pickupLocationLat", startLatLng.latitude);
                param.put("pickupLocationLon", startLatLng.longitude);
            }

            if (endLatLng == null) {
                param.put("sendLocationLat", model.getEndStationLocation().get(1));
                param.put("sendLocationLon", model.getEndStationLocation().get(0));
            } else {
                param.put("sendLocationLat", endLatLng.latitude);
                param.put("sendLocationLon", endLatLng.longitude);
            }

            // An empty phone sends flag 0; otherwise flag 1 plus the name and phone from
            // AddPassengerAct.
            if (TextUtils.isEmpty(phone)) {
                param.put("substitutionFlagStr", 0);
            } else {
                param.put("substitutionFlagStr", 1);
                param.put("substitutionRealname", name);
                param.put("substitutionUsername", phone);
            }

            // The tip is sent as the raw EditText text, which may be empty.
            param.put("tipAmount", ed_thank_free.getText().toString());
            LogUtil.e("PARAM", JSON.toJSONString(param));
            interCityImpl.createOrder(
                    JSON.toJSONString(param),
                    new ActionCallbackListener<ReturnEntity>() {
                        @Override
                        public void onSuccess(ReturnEntity data) {
                            // If AppCache.getPassenger returns false, PassengerDialog is shown
                            // first and the payment screen opens only when it finishes. Both paths
                            // pass the order id under "OderId" with request code 1004.
                            if (!AppCache.getPassenger(InterCityAdvanceAct.this)) {
                                showPassengerDialog(data);
                            } else {
                                getExtras().putString("OderId", data.getOrderId());
                                startActivityForResult(AwaitPayActivity.class, 1004);
                            }
                        }

                        @Override
                        public void onFailure(String errorEvent) {
                            showToast(errorEvent);
                        }
                    }
            );

        }
    }

    private void showPassengerDialog(ReturnEntity data) {
        // Skips the dialog when the activity is already finishing.
        if (isFinishing()) return;
        PassengerDialog dialog = new PassengerDialog(this);
        dialog.show();

        dialog.setOnFinishedListener(data1 -> {
            getExtras().putString("OderId", data.getOrderId());
            startActivityForResult(AwaitPayActivity.class, 1004);
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The remark section is shown only while cb_remark is checked.
        if (isChecked) {
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
    }

    /**
     * Multiplies the per-person fees and the pooled fare. It starts at 1, is set by the passenger
     * popup and is reset to 1 by clickBaoChe.
     */
    int people = 1;

    /**
     * Recomputes the total from view text and tags: fare plus tip plus pickup fee times people
     * plus drop-off fee times people. For example, fare "80.0元", tip "5", pickup tag 10, no
     * drop-off and people 2 give 80 + 5 + 20 + 0 = 105, formatted by FormatUtil.formatDecimal. It
     * returns without updating when the fare or tip text is empty.
     */
    private void setTotalFree() {
        if (TextUtils.isEmpty(this.tv_car_free.getText().toString())) return;
        if (TextUtils.isEmpty(this.tv_think_free.getText().toString())) return;

        double free = Double.parseDouble(this.tv_car_free.getText().toString().replace("元", ""));
        String thinkFreeStr = this.tv_think_free.getText().toString().replace("元", "");
        // The tip field becomes just "元" when cleared, or ".元" while a decimal is begun; both
        // count as 0.
        double thinkFree = StringUtils.isEmpty(thinkFreeStr) || ".".equals(thinkFreeStr) ? 0.0 : Double.parseDouble(thinkFreeStr);
        String pickupFeeStr = this.tv_car_free_jiecheng.getTag() == null ? "" : this.tv_car_free_jiecheng.getTag().toString();
        double pickupFee = StringUtils.isEmpty(pickupFeeStr) ? 0.0 : Double.parseDouble(pickupFeeStr);
        String dropOffFeeStr = this.tv_car_free_songcheng.getTag() == null ? "" : this.tv_car_free_songcheng.getTag().toString();
        double dropOffFee = StringUtils.isEmpty(dropOffFeeStr) ? 0.0 : Double.parseDouble(dropOffFeeStr);
        String totalFree = FormatUtil.formatDecimal(String.valueOf(free + thinkFree + pickupFee * people + dropOffFee * people));
        this.tv_total_free.setText(totalFree + "元");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled pick leaves the earlier address,
        // location and fee as they were.
        if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
            name = data.getExtras().getString("Name");
            phone = data.getExtras().getString("Phone");
            tv_passenger.setText(name + "   " + phone);
        } else if ((requestCode == 1002) && (resultCode == RESULT_OK)) {
            // The picked point is stored before the fee request because both that request and
            // toCommitClick read it.
            this.startLatLng = data.getExtras().getParcelable("LatLon");
            setTvStartAddr(data.getExtras().getString("Address"));
            /**
             * 用户选择地址回调后，请求金额。
             * driverClassId:	已选的 班次id
             * lat: 		已选的 上车点 的纬度
             * lon: 		已选的 上车点 的经度
             * poolingType:	已选的 拼车类型
             */
            getPoolingAreaAmount(driverClassId, startLatLng.latitude + "", startLatLng.longitude + "", model.getPoolingType() + "", 1);
        } else if ((requestCode == 1003) && (resultCode == RESULT_OK)) {
            this.endLatLng = data.getExtras().getParcelable("LatLon");
            setTvEndAddr(data.getExtras().getString("Address"));
            /**
             * 用户选择地址回调后，请求金额。
             * driverClassId:	已选的 班次id
             * lat: 		已选的 下车点 的纬度
             * lon: 		已选的 下车点 的经度
             * poolingType:	已选的 拼车类型
             */
            getPoolingAreaAmount(driverClassId, endLatLng.latitude + "", endLatLng.longitude + "", model.getPoolingType() + "", 2);
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            // Passes success up to the caller and closes the booking screen once payment returns
            // OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * @param searchType    1-上车点  2-下车点
     */
    private void getPoolingAreaAmount(String driverClassId, String lat, String lon, String poolingType, int searchType) {
        // Asks for the extra fee for the picked point. searchType 1 sends the returned price to
        // the pickup fee and 2 to the drop-off fee, each as a per-person amount; any other value
        // is ignored.
        Map<String, Object> param = new HashMap<>();
        param.put("driverClassId", driverClassId);
        param.put("lat", lat);
        param.put("lon", lon);
        param.put("poolingType", poolingType);
        param.put("searchType", searchType);
        new CarImpl(InterCityAdvanceAct.this).getPoolingAreaAmount(
                JSON.toJSONString(param),
                new ActionCallbackListener<ReturnEntity>() {
                    @Override
                    public void onSuccess(ReturnEntity returnEntity) {
                        switch (searchType) {
                            case 1:
                                setFreeJieCheng(returnEntity.getPrice());
                                break;
                            case 2:
                                setFreeSongCheng(returnEntity.getPrice());
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent) {
                        showToast(errorEvent);
                    }
                }
        );
    }

    /**
     * The text shows people times money while the tag keeps the unit amount, so setTotalFree
     * multiplies by people only once. For example, money 15 and people 2 give "30.0元" with tag
     * 15.0.
     */
    private void setFreeJieCheng(double money) {
        tv_car_free_jiecheng.setText(people * money + "元");
        tv_car_free_jiecheng.setTag(money);
        setTotalFree();
    }

    /**
     * Drop-off counterpart of setFreeJieCheng, with the same text and tag split.
     */
    private void setFreeSongCheng(double money) {
        tv_car_free_songcheng.setText(people * money + "元");
        tv_car_free_songcheng.setTag(money);
        setTotalFree();
    }

    public void toCarAgrmentClick(View view) {
        // Each agreement link passes a numeric page type and a title to getStaticUrl.
        getStaticUrl(10, "用车协议");
    }

    public void toBuyAgrementClick(View view) {
        getStaticUrl(8, "购票须知");
    }

    public void toTuiKuanClick(View view) {
        getStaticUrl(9, " 退款须知");
    }

    public void toContactServiceClick(View view) {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText("是否拨打客服电话");
        dialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        dialog.setOkButton("拨打");
        dialog.setCancelButton("取消");
        dialog.show();
        // ACTION_DIAL opens the dialer with the staff number filled in and does not place the call
        // itself.
        dialog.setDialogInterface(() -> startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber()))));
    }

    public void clickPinChe(View view) {
        // The tags read here are written by setPinCheBtnState and setBaoCheBtnState, which
        // bindDataToView calls after each successful load. A click does nothing when pooled is
        // already selected or disabled.
        if (Boolean.parseBoolean(btn_pinche.getTag(R.id.tag_key_is_selected).toString())) return;

        if (Boolean.parseBoolean(btn_pinche.getTag(R.id.tag_key_enable).toString())) {
            setPinCheBtnState(true, true);
            setBaoCheBtnState(false, Boolean.parseBoolean(btn_baoche.getTag(R.id.tag_key_enable).toString()));

            // Switching to pooled clears the chosen seats and their tag, then reloads the details.
            // The fees are reapplied at once with the current people, before the new details
            // arrive.
            lineType = "2";
            // 重新设置后，删除之前的数据
            this.selectSeats = "";
            tv_select_seat.setText("请选择座位");
            tv_select_seat.setTag("");
            getDriverClassDetails();

            setFreeJieCheng(tv_car_free_jiecheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_jiecheng.getTag().toString()));
            setFreeSongCheng(tv_car_free_songcheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_songcheng.getTag().toString()));
        }
    }

    public void clickBaoChe(View view) {
        if (Boolean.parseBoolean(btn_baoche.getTag(R.id.tag_key_is_selected).toString())) return;

        // Switching to chartered reloads the details under lineType "1" and rescales the fees with
        // people reset to 1; the seat selection is left as it was.
        if (Boolean.parseBoolean(btn_baoche.getTag(R.id.tag_key_enable).toString())) {
            lineType = "1";
            setBaoCheBtnState(true, true);
            setPinCheBtnState(false, Boolean.parseBoolean(btn_pinche.getTag(R.id.tag_key_enable).toString()));
            getDriverClassDetails();
            //选择包车之后，不需要乘车人，直接以一个人计算。
            people = 1;
            setFreeJieCheng(tv_car_free_jiecheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_jiecheng.getTag().toString()));
            setFreeSongCheng(tv_car_free_songcheng.getTag() == null ? 0 : Double.parseDouble(tv_car_free_songcheng.getTag().toString()));
        }
    }

    /**
     * Draws three states: selected, enabled but unselected, and disabled. Selected wins over
     * enable, and both flags are kept as tags for the click handlers.
     */
    private void setPinCheBtnState(boolean isSelect, boolean enable) {
        btn_pinche.setTag(R.id.tag_key_is_selected, isSelect);
        btn_pinche.setTag(R.id.tag_key_enable, enable);
        if (isSelect) {
            btn_pinche.setBackground(getDrawable(R.mipmap.btn_left_on));
            btn_pinche.setTextColor(Color.parseColor("#ffffff"));
        } else if (enable) {
            btn_pinche.setBackground(getDrawable(R.mipmap.btn_left_off));
            btn_pinche.setTextColor(Color.parseColor("#f89505"));
        } else {
            btn_pinche.setBackground(getDrawable(R.mipmap.btn_left_gray));
            btn_pinche.setTextColor(Color.parseColor("#b3b3b3"));
        }
    }

    /**
     * Right-hand counterpart of setPinCheBtnState for the chartered button, with the same three
     * states and tags.
     */
    private void setBaoCheBtnState(boolean isSelect, boolean enable) {
        btn_baoche.setTag(R.id.tag_key_is_selected, isSelect);
        btn_baoche.setTag(R.id.tag_key_enable, enable);
        if (isSelect) {
            btn_baoche.setBackground(getDrawable(R.mipmap.btn_right_on));
            btn_baoche.setTextColor(Color.parseColor("#ffffff"));
        } else if (enable) {
            btn_baoche.setBackground(getDrawable(R.mipmap.btn_right_off));
            btn_baoche.setTextColor(Color.parseColor("#f89505"));
        } else {
            btn_baoche.setBackground(getDrawable(R.mipmap.btn_right_gray));
            btn_baoche.setTextColor(Color.parseColor("#b3b3b3"));
        }
    }

    private void setTvStartAddr(String text) {
        // Empty text shows a grey placeholder and clears the tag, which blocks commit; any real
        // address sets the tag to 1.
        if (StringUtils.isEmpty(text)) {
            tv_start_address.setText("请选择上车地点");
            tv_start_address.setTextColor(Color.parseColor("#b1b1b1"));
            tv_start_address.setTag(null);
        } else {
            tv_start_address.setText(text);
            tv_start_address.setTextColor(Color.parseColor("#000000"));
            tv_start_address.setTag(1);
        }
    }

    private void setTvEndAddr(String text) {
        // Same rule as setTvStartAddr for the drop-off address view.
        if (StringUtils.isEmpty(text)) {
            tv_end_address.setText("请选择下车地点");
            tv_end_address.setTextColor(Color.parseColor("#b1b1b1"));
            tv_end_address.setTag(null);
        } else {
            tv_end_address.setText(text);
            tv_end_address.setTextColor(Color.parseColor("#000000"));
            tv_end_address.setTag(1);
        }
    }
}
