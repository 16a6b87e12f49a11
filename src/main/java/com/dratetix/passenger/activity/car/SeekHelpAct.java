/*
 * Shows a grid of emergency help options. Picking one opens a popup whose selection opens the
 * phone dialer and sends an alarm report. initData reads the position and order id from the
 * extras, fills the grid from AppConstant.getSeekHelpList and loads the user's emergency contacts.
 * Positions 0 and 1 dial fixed numbers, and any other position dials the chosen contact. Position
 * 2 with no contacts instead offers to open UrgentContactAct, and returning from it (request 1001)
 * reloads the contacts. insertPolice sends lat, lon and orderId before each dial.
 */
package com.dratetix.passenger.activity.car;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.adapter.SeekHelpAdapter;
import com.dratetix.passenger.activity.common.UrgentContactAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.model.TravelSafeModel;
import com.dratetix.passenger.view.NoScrollGridView;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.popup.SeekHelpPopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:紧急求助
 */
public class SeekHelpAct extends TFBaseActivity implements SeekHelpAdapter.onItemClick {

    @ViewInject(id = R.id.gridview)
    private NoScrollGridView gridview;
    @ViewInject(id = R.id.pop_layout)
    private LinearLayout pop_layout;

    private SeekHelpAdapter adapter;
    private double lat;
    private double lon;
    private String orderId;
    /**
     * Null until getAllContacts succeeds. The popup receives it for every position, even when it
     * is still null.
     */
    private List<ContactModel> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seek_help;
    }

    @Override
    protected void initData() {
        setTitleName("紧急求助");
        lat = getIntent().getExtras().getDouble("lat");
        lon = getIntent().getExtras().getDouble("lon");
        orderId = getIntent().getExtras().getString("orderId");
        adapter = new SeekHelpAdapter(this, AppConstant.getSeekHelpList(this));
        gridview.setAdapter(adapter);
        adapter.setOnItemClick(this);
        getAllContacts();
    }

    private void getAllContacts() {
        // The contactList field of the response is JSON text and is parsed into ContactModel
        // items. A failure leaves list unchanged and only shows a toast.
        new AccountImpl(this).getAllContacts("", new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity allCons) {
                if (allCons != null) {
                    list = JSON.parseArray(allCons.getContactList(), ContactModel.class);
                }
            }

            @Override
            public void onFailure(String errorCode) {
                showToast(errorCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contacts are reloaded on any result code from request 1001, because the user may or may
        // not have added someone.
        if (requestCode == 1001) {
            getAllContacts();
        }
    }

    @Override
    public void OnItemClickListener(int position) {
        // Only the contacts option checks whether list is empty. Confirming the dialog opens
        // UrgentContactAct under request 1001, and the popup is not shown.
        if (position == 2) {//紧急联系人
            if (list == null || list.size() == 0) {
                final TwoButtonDialog dialog = new TwoButtonDialog(this);
                dialog.setTitleText("提示");
                dialog.setMsgText("暂无联系人，是否前往添加？");
                dialog.setOkButton("确定");
                dialog.setCancelButton("取消");
                dialog.show();
                dialog.setDialogInterface(() -> startActivityForResult(UrgentContactAct.class, 1001));
                return;
            }
        }

        SeekHelpPopup popup = new SeekHelpPopup(this, position, list);
        popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The grid adapter is reset each time the popup closes.
        popup.setOnDismissListener(() -> adapter.reSetData());
        // i is the row chosen in the popup and is only used for contacts. For example, at position
        // 2 with i 0, the URI is tel: followed by the first contact's number. ACTION_DIAL only
        // opens the dialer and does not place the call.
        popup.setOnSelectShopCallBack(i -> {
            String url = "";
            if (position == 0) {
                url = "tel:110";
            } else if (position == 1) {
                url = "tel:120";
            } else {
                url = "tel:" + list.get(i).getTelNo();
            }
            // The report starts asynchronously before the dialer opens. Its success is ignored and
            // a failure only shows a toast.
            insertPolice();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        });
    }

    /**
     * 报警信息发送
     */
    private void insertPolice() {
        // Sent as a JSON object with keys lat, lon and orderId. Coordinates are 0 if the launching
        // extras lacked them.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("orderId", orderId);

        new AccountImpl(this).insertPolice(JSON.toJSONString(map), new ActionCallbackListener<TravelSafeModel>() {
            @Override
            public void onSuccess(TravelSafeModel model) {

            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
