/*
 * Lists the passenger's emergency contacts and opens AddContactAct under request code 1001, either
 * with a blank ContactModel to add a new contact or with the tapped contact to edit it. The list
 * is fetched from the account service on start. It is fetched again only when AddContactAct
 * returns RESULT_OK, so backing out of that screen without a result leaves the list as it was.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.adapter.ContactAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.List;

/**
 * @Description: 管理紧急联系人
 */

public class UrgentContactAct extends TFBaseActivity implements AdapterView.OnItemClickListener{

    @ViewInject(click = "toAddContactClick", id = R.id.rl_add_contact)
    private RelativeLayout rl_add_contact;
    @ViewInject(id = R.id.lv_contact)
    private NoScrollListView lv_contact;

    private ContactAdapter contactAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_urgent_contact;
    }

    @Override
    protected void initData() {
        setTitleName("紧急联系人");
        contactAdapter = new ContactAdapter(this);
        lv_contact.setAdapter(contactAdapter);
        lv_contact.setOnItemClickListener(this);
        getAllContacts();
    }

    //添加联系人
    public void toAddContactClick(View view){
        // Adding and editing open the same screen under the same "Model" key; here the model is a
        // new, empty ContactModel instead of an existing one.
        ContactModel model = new ContactModel();
        getExtras().putSerializable("Model", model);
        // Request code 1001 is the one onActivityResult checks before reloading.
        startActivityForResult(AddContactAct.class,1001);
    }

    private void getAllContacts(){
        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.getAllContacts("",new ActionCallbackListener<ReturnEntity>(){

            @Override
            public void onSuccess(ReturnEntity data) {
                // A null response keeps the rows already shown.
                if(data == null) return;
                // Clearing first makes the fetched list replace the old rows instead of adding to
                // them.
                contactAdapter.clearData();
                // contactList is JSON array text parsed into ContactModel objects.
                List<ContactModel> contacts = JSON.parseArray(data.getContactList(),ContactModel.class);
                contactAdapter.setData(contacts);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    //联系人列表item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, so the contact passed on is exactly the
        // tapped row.
        ContactModel model = contactAdapter.getList().get(position);
        getExtras().putSerializable("Model", model);
        startActivityForResult(AddContactAct.class,1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK, so returning without a result triggers no request.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            //返回成功，刷新数据
            getAllContacts();
        }
    }
}
