/*
 * Lets the passenger turn auto-sharing on or off for each emergency contact, set the sharing time
 * window and the overall switch, and hands the window and switch back to the caller. On start it
 * loads the contacts and the saved window and switch state from the account service. Tapping a
 * contact flips that contact's flag on the server and reloads the list. The popup and the switch
 * change only the fields startTime, endTime and openFlag, and both back routes pack those into a
 * TravelSafeModel returned as RESULT_OK.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.adapter.SelectContactAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.model.TravelSafeModel;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.view.popup.TimePartPopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 行程安全
 */

public class TravelSafeAct extends TFBaseActivity implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener{

    @ViewInject(click = "toManagerContactClick", id = R.id.rl_manager_contact)
    private RelativeLayout rl_manager_contact;
    @ViewInject(id = R.id.lv_contact)
    private NoScrollListView lv_contact;
    @ViewInject(id = R.id.switch_traffic)
    private Switch switch_traffic;
    @ViewInject(id = R.id.tv_share_time)
    private TextView tv_share_time;
    @ViewInject(click = "toSelectTimeClick",id = R.id.ll_share_time)
    private LinearLayout ll_share_time;
    @ViewInject(id = R.id.pop_layout)
    private LinearLayout pop_layout;

    private SelectContactAdapter contactAdapter;
    /**
     * Mirrors the switch and is written only in onCheckedChanged, so it follows both user toggles
     * and the server value applied through setChecked.
     */
    private boolean openFlag;
    /**
     * Filled by the server response or the popup; until one of them supplies values, these stay
     * null and back() returns nulls.
     */
    private String startTime;
    private String endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_travel_safe;
    }

    @Override
    protected void initData() {
        setTitleName("行程安全");
        contactAdapter = new SelectContactAdapter(this);
        lv_contact.setAdapter(contactAdapter);
        lv_contact.setOnItemClickListener(this);

        // The listener is registered before the config request, so when the response calls
        // setChecked and the state changes, openFlag picks up the server value; registered later,
        // openFlag would stay false while the switch showed on.
        switch_traffic.setOnCheckedChangeListener(this);
        getAllContacts();
        getAutoShareConfigt();
    }

    //获取自动分享时间段
    private void getAutoShareConfigt(){
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getAutoShareConfigt("",new ActionCallbackListener<TravelSafeModel>(){

            @Override
            public void onSuccess(TravelSafeModel data) {
                //赋值
                startTime = data.getAutoShareStart();
                // The window is kept in fields so the popup opens on the current values and back()
                // can return them.
                endTime = data.getAutoShareEnd();
                switch_traffic.setChecked(data.isAutoSwitch());
                tv_share_time.setText(data.getAutoShareStart()+" - "+data.getAutoShareEnd());

            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    //选择分享时间段
    public void toSelectTimeClick(View view){
        // The popup is seeded with the current window; the fields change only inside the callback
        // below, so the stored window is replaced only when the popup reports a choice.
        TimePartPopup popup = new TimePartPopup(this, startTime, endTime);
        popup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnSelectShopCallBack((start_time, end_time) -> {
            startTime = start_time;
            endTime = end_time;
            tv_share_time.setText(startTime + "-" + endTime);
        });
    }

    public void toManagerContactClick(View view){
        // Request code 1001 is the one onActivityResult matches to reload the contacts.
        startActivityForResult(UrgentContactAct.class, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. UrgentContactAct sets no result in its own code, so
        // its return is not RESULT_OK, and reloading regardless still shows contacts added or
        // edited there.
        if (requestCode == 1001) {
            getAllContacts();
        }
    }

    //联系人列表item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, so the model is exactly the row that was
        // tapped.
        ContactModel model = contactAdapter.getList().get(position);
        addContact(model);

    }
    /**
     * Sends the tapped contact to addEmergencyContact with id, name and telNo unchanged and
     * autoSwitch inverted; for example, a contact with autoSwitch true is sent with false.
     */
    private void addContact(ContactModel model){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("autoSwitch", !model.isAutoSwitch());
        hashMap.put("id", model.getId());
        hashMap.put("name", model.getName());
        hashMap.put("telNo", model.getTelNo());
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.addEmergencyContact(JSON.toJSONString(hashMap),new ActionCallbackListener<ReturnEntity>(){

            @Override
            public void onSuccess(ReturnEntity data) {
                //刷新列表
                getAllContacts();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }
    private void getAllContacts(){
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getAllContacts("",new ActionCallbackListener<ReturnEntity>() {

            @Override
            public void onSuccess(ReturnEntity data) {
                // A null response leaves the current rows untouched.
                if(data == null) return;
                // Clearing first makes the fetched list replace the old rows instead of adding to
                // them.
                contactAdapter.clearData();
                // contactList arrives as JSON array text and is parsed into ContactModel objects
                // here.
                List<ContactModel> contacts = JSON.parseArray(data.getContactList(),ContactModel.class);
                contactAdapter.setData(contacts);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    //开关状态
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        openFlag = isChecked;
    }

    @Override
    public void onBack(View view) {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that back() can set the result before finishing; passing it
        // to super would close the screen without the settings.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both back routes end here, so the caller always receives RESULT_OK with the current window
     * and switch state under the "Model" extra, even when nothing was changed.
     */
    private void back(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TravelSafeModel model = new TravelSafeModel();
        model.setAutoShareStart(startTime);
        model.setAutoShareEnd(endTime);
        model.setAutoSwitch(openFlag);
        bundle.putSerializable("Model", model);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
