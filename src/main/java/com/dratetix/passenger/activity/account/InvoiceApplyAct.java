/*
 * Collects an invoice request for the orders passed in by the caller and submits it. The
 * "invoiceIds" and "amount" extras fix which orders are invoiced and for what sum. The radio group
 * switches between a company and a personal title; this shows or hides the tax-number row and
 * decides which keys onSubmit sends. onSubmit checks each required field in form order and builds
 * a JSON map for applyInvoice, and a successful request sets RESULT_OK and closes the screen. The
 * city starts as the app's local city and can be replaced through CityActivity.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.common.CityActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class InvoiceApplyAct extends TFBaseActivity {

    @ViewInject(id = R.id.et_invoice_header)
    private EditText et_invoice_header;//发票抬头
    @ViewInject(id = R.id.rb1)
    private RadioButton rb1;
    @ViewInject(id = R.id.rb2)
    private RadioButton rb2;
    @ViewInject(id = R.id.rg)
    private RadioGroup rg;
    @ViewInject(id = R.id.ll_tax_num)
    private LinearLayout ll_tax_num;
    @ViewInject(id = R.id.et_tax_num)
    private EditText et_tax_num;//税号
    @ViewInject(id = R.id.v_tax_num)
    private View v_tax_num;
    @ViewInject(id = R.id.et_invoice_content)
    private EditText et_invoice_content;//发票内容
    @ViewInject(id = R.id.et_receiver)
    private EditText et_receiver;//收件人
    @ViewInject(id = R.id.et_phone)
    private EditText et_phone;//联系电话
    @ViewInject(id = R.id.et_email)
    private EditText et_email;//电子邮箱
    @ViewInject(id = R.id.tv_city, click = "toSelectCityClick")
    private TextView tv_city;//配送地区所在城区
    @ViewInject(id = R.id.tv_rmb)
    private TextView tv_rmb;//金额
    @ViewInject(id = R.id.et_address)
    private EditText et_address;//配送地区
    @ViewInject(id = R.id.tv_submit, click = "onSubmit")
    private TextView tv_submit;
    /**
     * Typed as the AccountAction interface, with an AccountImpl behind it.
     */
    private AccountAction accountAction;

    /**
     * Starts as true, so until the radio group reports a change the form counts as a company title
     * and a tax number is required.
     */
    private boolean isCompany = true;//true 公司:否则个人
    private String invoiceIds;//开发票的订单id
    private String amount;//开发票的金额


    @Override
    protected void initData() {
        setTitleName("开具发票申请");
        accountAction = new AccountImpl(mActivity);
        // Both extras are read as strings. The amount is shown in tv_rmb, and onSubmit later reads
        // it back from that view.
        invoiceIds = getIntent().getExtras().getString("invoiceIds");
        amount = getIntent().getExtras().getString("amount");

        tv_rmb.setText(""+amount);

        // The default delivery city is the app's current local city.
        tv_city.setText(TFApplication.getInstance().getLocalCity());

        //单选按钮点击事件
        rg.setOnCheckedChangeListener((group, checkedId) -> {
                //获取选中项的位置
                int radioButtonId = group.indexOfChild(group.findViewById(checkedId));
                // The checked button's index among the group's children decides the type: index 0
                // means company, and any other index means personal.
                if (radioButtonId==0){
                    isCompany=true;
                }else{
                    isCompany=false;
                }

                if (isCompany){
                    ll_tax_num.setVisibility(View.VISIBLE);
                    v_tax_num.setVisibility(View.VISIBLE);
                }else{
                    ll_tax_num.setVisibility(View.GONE);
                    v_tax_num.setVisibility(View.GONE);
                    // Switching to personal clears the title field, so a company name typed
                    // earlier is not sent as the personal title.
                    et_invoice_header.setText("");
                }
            });

    }

    /**
     * Fields are checked in this order: title, tax number (company only), content, receiver,
     * phone, email and detailed address. The first empty one gets a toast, and nothing is sent.
     * The city text is not checked.
     */
    public void onSubmit(View v) {
        String header = et_invoice_header.getText().toString().trim();
        if (StringUtils.isEmpty(header)) {
            showToast("请填写发票抬头");
            return;
        }
        // Stays "" for a personal title, and in that case it is never put in the map.
        String taxNum = "";//税号
        if (isCompany) {
            taxNum = et_tax_num.getText().toString().trim();
            if (StringUtils.isEmpty(taxNum)) {
                showToast("请填写税号");
                return;
            }
        }
        String content = et_invoice_content.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast("请填写发票内容");
            return;
        }

        String addressee = et_receiver.getText().toString().trim();
        if (StringUtils.isEmpty(addressee)) {
            showToast("请填写收件人");
            return;
        }
        String contactPhone = et_phone.getText().toString().trim();
        if (StringUtils.isEmpty(contactPhone)) {
            showToast("请填写联系电话");
            return;
        }
        String emailAddress = et_email.getText().toString().trim();
        if (StringUtils.isEmpty(emailAddress)) {
            showToast("请填写电子邮箱");
            return;
        }
        String area = tv_city.getText().toString().trim();
        // The amount sent is the trimmed text shown in tv_rmb.
        amount = tv_rmb.getText().toString().trim();
        String mailAddress = et_address.getText().toString().trim();
        if (StringUtils.isEmpty(mailAddress)) {
            showToast("请填写详细地址");
            return;
        }

        Map<String, Object> invoiceInfo = new HashMap<>();
        invoiceInfo.put("company_title", header);//抬头
        invoiceInfo.put("addressee", addressee);//收件人
        invoiceInfo.put("contact_phone", contactPhone);//联系电话
        invoiceInfo.put("email_address", emailAddress);//电子邮箱
        invoiceInfo.put("invoice_amount", amount);//开票金额
        invoiceInfo.put("invoice_content", content);//发票内容
        invoiceInfo.put("mail_address", mailAddress);//配送地址
        invoiceInfo.put("nationName", area);//配送地区所在城区
        invoiceInfo.put("orderIds", invoiceIds);//订单id
        // A company request adds taxpayer_number and title_type "0". A personal request sends only
        // title_type "1", with no taxpayer_number key.
        if (isCompany) {
            invoiceInfo.put("taxpayer_number", taxNum);//税号
            invoiceInfo.put("title_type", "0");//0公司1个人
        } else {
            invoiceInfo.put("title_type", "1");//0公司1个人
        }
        // uid is the current user's id, read from AppCache.
        invoiceInfo.put("uid", AppCache.getUserId(mActivity));//用户id

        String jsonString = JSON.toJSONString(invoiceInfo);
        applyInvoice(jsonString);
    }

    private void applyInvoice(String jsonString) {
        accountAction.applyInvoice(jsonString, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                showToast("申请开票成功");
                // RESULT_OK tells the launching screen that the invoice request was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorEvent) {
                // On failure the form stays filled, so the user can submit again.
                showToast(errorEvent);
            }
        });
    }


    public void toSelectCityClick(View v) {
        // Uses the base class's startActivityForResult(Class, int) helper; request code 1001 ties
        // the returned city to onActivityResult below.
        startActivityForResult(CityActivity.class, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // CityActivity returns the chosen name under "selectName". Any other result code
            // leaves the current city unchanged.
            tv_city.setText(data.getExtras().getString("selectName"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_apply;
    }
}
