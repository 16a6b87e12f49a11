/*
 * Edits an emergency contact. The launching intent must carry extras with a ContactModel under
 * "Model", because addContact sends that model's id; the fields are prefilled only when the model
 * has a phone number. The name and phone can be typed, or picked from the system contacts picker,
 * whose chosen row is read through the ContentResolver. The confirm action validates both fields
 * and submits them; on success the screen returns RESULT_OK and finishes.
 */
package com.dratetix.passenger.activity.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.ContactModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 紧急联系人添加/修改
 */
public class AddContactAct extends TFBaseActivity {
    @ViewInject(id = R.id.ed_name)
    private EditText ed_name;
    @ViewInject(id = R.id.ed_phone)
    private EditText ed_phone;

    @ViewInject(id = R.id.tv_toast)
    private TextView tv_toast;
    @ViewInject(id = R.id.tv_history_title)
    private TextView tv_history_title;
    @ViewInject(click = "toContactClick",id = R.id.tv_contacts)
    private TextView tv_contacts;

    private ContactModel model;
    private final static int REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE = 1000;

    @Override
    protected void initData() {
        setTitleName("紧急联系人", "确定");

        // getIntent().getExtras() is dereferenced directly, so this screen expects to be started
        // with extras.
        model = (ContactModel) getIntent().getExtras().getSerializable("Model");

        tv_history_title.setVisibility(View.GONE);
        tv_toast.setVisibility(View.GONE);

        if (model != null && !TextUtils.isEmpty(model.getTelNo())) {
            ed_name.setText(model.getName());
            ed_phone.setText(model.getTelNo());
        }
    }

    /**
     * Handles the title bar's right action ("确定"). The name must be non-empty and the phone
     * exactly 11 characters, so "1380013800" (10 characters) is rejected.
     */
    public void onRight(View v) {
        if (TextUtils.isEmpty(ed_name.getText().toString())) {
            showToast("请输入正确联系人名称");
        } else if (TextUtils.isEmpty(ed_phone.getText().toString())||ed_phone.getText().toString().length()!=11) {
            showToast("请输入正确联系人电话");
        } else {
            addContact();
        }
    }

    private void addContact() {
        Map<String, Object> map = new HashMap<>();
        // Each save sends autoSwitch as false together with the existing contact id.
        map.put("autoSwitch", false);
        map.put("id", model.getId());
        map.put("name", ed_name.getText().toString());
        map.put("telNo", ed_phone.getText().toString());

        new AccountImpl(this).addEmergencyContact(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    //去通讯录选择好友
    public void toContactClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a cancelled pick returns no data, and the data != null test
        // is what skips it.
        if (requestCode == REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE && data != null) {
            String[] contact = getPhoneContacts(data.getData());
            if (contact != null) {
                String mName = contact[0];
                String mPhoneNumber = contact[1];
                ed_name.setText(mName);
                ed_phone.setText(mPhoneNumber);
            }
        }
    }

    // 获取联系人
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
//        得到ContentResolver对象
        ContentResolver cr = getContentResolver();
//        取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Removes the +86 prefix and all spaces, so "+86 138 0013 8000" becomes "13800138000",
            // which is 11 digits and passes the length check in onRight.
            contact[1] = cursor.getString(numberFieldColumnIndex).replaceAll("\\+86","").replaceAll(" ","");
            cursor.close();
            return contact;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Returns null when the query gives no row, and the caller then leaves both fields
            // unchanged.
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_passenger;
    }
}
