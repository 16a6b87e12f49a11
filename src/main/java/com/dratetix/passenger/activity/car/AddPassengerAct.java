/*
 * Screen for entering the name and mobile number of the person a car is called for, prefilled from
 * the extras "Name" and "Phone". The fields can also be filled from the system contact picker or
 * by tapping an entry of a history list. That history is a JSON array of "name-phone" strings kept
 * in AppCache, newest first. Confirming checks the phone, moves the entry to the front, saves the
 * history and returns Name and Phone with RESULT_OK. The back key also returns RESULT_OK, with
 * both values empty.
 */
package com.dratetix.passenger.activity.car;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.adapter.ContactAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.util.RegexUtils;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加乘车人
 *
 */
public class AddPassengerAct extends TFBaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.ed_name)
    private EditText ed_name;
    @ViewInject(id = R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(click = "toContactClick", id = R.id.tv_contacts)
    private TextView tv_contacts;
    @ViewInject(id = R.id.lv_history)
    private ListView lv_history;
    @ViewInject(id = R.id.tv_history_title)
    private TextView tv_history_title;

    /**
     * Request code matched in onActivityResult to recognise the contact picker's result.
     */
    private final static int REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE = 1000;
    private ContactAdapter contactAdapter;
    /**
     * In-memory history; replaced by the parsed cache in initData, then changed and saved by
     * addHistory.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_passenger;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Assumes the launching intent carries extras; "pageTitle" overrides the default title.
        if (bundle.containsKey("pageTitle"))
            setTitleName(bundle.getString("pageTitle"), "确定");
        else
            setTitleName("代人叫车", "确定");
        ed_name.setText(getIntent().getExtras().getString("Name"));
        ed_phone.setText(getIntent().getExtras().getString("Phone"));
        String listJsonStr = AppCache.getHistoryContact(this);
        contactAdapter = new ContactAdapter(this);
        lv_history.setAdapter(contactAdapter);
        lv_history.setOnItemClickListener(this);
        // With no saved history the header is hidden and the list stays the initial empty one, so
        // addHistory starts a new history.
        if (!TextUtils.isEmpty(listJsonStr)) {
            list = JSON.parseArray(listJsonStr, String.class);
            contactAdapter.setData(list);
            tv_history_title.setVisibility(View.VISIBLE);
        } else {
            tv_history_title.setVisibility(View.GONE);
        }
    }

    /**
     * Picks from phone rows, so the returned URI points at a single number row that
     * getPhoneContacts can read.
     */
    public void toContactClick(View view) {
        Intent contact = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contact, REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 通讯录返回结果
        if (requestCode == REQUEST_CODE_FOR_SINGLE_CUNTRACT_ONE) {
            // Only data is checked, not resultCode; null data or an unreadable row leaves both
            // fields unchanged.
            if (data != null) {
                String[] phoneData = getPhoneContacts(data.getData());
                if (phoneData != null) {
                    String name = phoneData[0];
                    String mobile = phoneData[1];
                    ed_name.setText(name);
                    ed_phone.setText(mobile);
                }
            }
        }

    }

    /**
     * Only the phone is validated; an empty name is still saved, as an entry such as "-" followed
     * by the number.
     */
    public void onRight(View view) {
        if (!RegexUtils.isMobileNum(ed_phone.getText().toString())) {
            showToast("请输入正确的联系人手机号");
            return;
        }
        // The "-" joined form is what onItemClick splits back into name and phone.
        addHistory(ed_name.getText().toString() + "-" + ed_phone.getText().toString());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Name", ed_name.getText().toString());
        bundle.putString("Phone", ed_phone.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not cancel: the caller gets RESULT_OK with empty Name and Phone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("Name", "");
            bundle.putString("Phone", "");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes at most one equal entry, then puts the item first, so choosing "A-1" again moves it
     * to the top without a duplicate. The break is needed because removing inside a for-each would
     * make the next iteration throw ConcurrentModificationException. The whole list is saved after
     * every call.
     */
    private void addHistory(String item) {
        for (String s : list) {
            if (s.equals(item)) {
                list.remove(s);
                break;
            }
        }
        list.add(0, item);
        AppCache.savHistoryContact(this, JSON.toJSONString(list));
    }

    /**
     * 从通讯录获取电话姓名
     *
     * @param uri
     * @return
     */
    private String[] getPhoneContacts(Uri uri) {
        // Index 0 holds the display name, index 1 the cleaned number.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // 取得联系人姓名
                int nameFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                contact[0] = cursor.getString(nameFieldColumnIndex);
                // 取得电话号码
                int numberFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(numberFieldColumnIndex);
                // Strips every "+86" and every space, e.g. "+86 123 4567" becomes "1234567".
                contact[1] = number.replaceAll("\\+86", "").replaceAll(" ", "");
                cursor.close();
                return contact;
            }
            // A cursor with no rows is closed and null returned, which the caller skips.
            cursor.close();
            return null;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = contactAdapter.getList().get(position);
        if (!TextUtils.isEmpty(item)) {
            String[] itemSplit = item.split("-");
            // Only entries that split into exactly two parts refill the fields, so a name that
            // itself contains "-" gives more parts and is ignored.
            if (itemSplit.length == 2) {
                ed_name.setText(itemSplit[0]);
                ed_phone.setText(itemSplit[1]);
            }
        }
    }
}
