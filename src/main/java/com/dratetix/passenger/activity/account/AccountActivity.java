/*
 * Profile editing screen. initData loads the account through AccountImpl.getUserInfo, fills the
 * phone, nickname, gender, job and note fields, and keeps the returned AccountModel as the state
 * shared by the later steps. Picking a picture goes through ImagePopup with request code 188;
 * onActivityResult uploads the first picked item, and the returned URL is shown and stored in that
 * model. Gender is chosen through GenderPopup and held only as the text of tv_account_gender.
 * toCommitClick builds a JSON map from the fields and the stored header, and a successful update
 * closes the screen with RESULT_OK.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.popup.GenderPopup;
import com.dratetix.passenger.view.popup.ImagePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivity extends TFBaseActivity {

    @ViewInject(id = R.id.ed_nick)
    private EditText ed_nick;
    @ViewInject(id = R.id.ll_heat, click = "toSelectImageClick")
    private LinearLayout ll_heat;
    @ViewInject(id = R.id.iv_headimg)
    private CircleImageView iv_headimg;
    @ViewInject(id = R.id.ll_account_phone)
    private LinearLayout ll_account_phone;
    @ViewInject(id = R.id.tv_account_phone)
    private TextView tv_account_phone;
    @ViewInject(id = R.id.ll_account_gender, click = "toSelectGenderClick")
    private LinearLayout ll_account_gender;
    @ViewInject(id = R.id.tv_account_gender)
    private TextView tv_account_gender;
    @ViewInject(id = R.id.tv_commit, click = "toCommitClick")
    private TextView tv_commit;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;//pop
    @ViewInject(id = R.id.ed_job)
    private EditText ed_job;
    @ViewInject(id = R.id.ed_account_signNote)
    private EditText ed_account_signNote;

    /**
     * Created once in initData and reused for every request made from this screen.
     */
    private AccountImpl accountImpl;
    /**
     * Holds the loaded profile and the latest uploaded header URL; the header sent on save comes
     * from here, not from the image view.
     */
    private AccountModel accountModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initData() {
        setTitleName("个人中心");
        accountImpl = new AccountImpl(this);
        getAccountMsg();
    }

    private void getAccountMsg() {
        accountImpl.getUserInfo(new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel response) {
                // uploadFile and toCommitClick need accountModel: until this load succeeds, an
                // uploaded picture is not kept and saving does nothing.
                accountModel = response;
                bindDataToView(response);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    private void uploadFile(String path) {
        accountImpl.uploadFile(path, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity response) {
                // The image is reloaded only for a non-empty URL, but the model is updated either
                // way, so an empty URL clears any earlier header in accountModel and toCommitClick
                // then leaves userHeader out.
                if (!TextUtils.isEmpty(response.getFileUrl())) {
                    ImageUtil.loadHeat(response.getFileUrl(), iv_headimg);
                }
                if (accountModel != null) {
                    accountModel.setUserHeader(response.getFileUrl());
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    private void updateUserDetailInfo(String params) {
        accountImpl.updateUserDetailInfo(params, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                showToast("修改成功");
                // RESULT_OK tells the calling screen that the profile changed before this one
                // finishes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    private void bindDataToView(AccountModel model) {
        if (!TextUtils.isEmpty(model.getUserHeader())) {
            ImageUtil.loadHeat(model.getUserHeader(), iv_headimg);
        }
        tv_account_phone.setText(FormatUtil.splitNumber(model.getUsername()));
        ed_nick.setText(TextUtils.isEmpty(model.getNickname()) ? "" : model.getNickname());
        // Any gender value other than 2, including an unset 0, is shown as 男, and toCommitClick
        // maps that text back to 1, so saving turns an unset gender into 1.
        tv_account_gender.setText(model.getGender() == 2 ? "女" : "男");
        ed_job.setText(TextUtils.isEmpty(model.getJob()) ? "" : model.getJob());
        ed_account_signNote.setText(!TextUtils.isEmpty(model.getSignNote()) ? model.getSignNote() : "");
    }

    public void toSelectImageClick(View view) {
        // The same 188 is checked in onActivityResult to recognise the picker's result.
        ImagePopup imagePopup = new ImagePopup(this, 188);
        imagePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void toSelectGenderClick(View v) {
        // The current label text is handed to the popup, and its callback only rewrites that
        // label; nothing reaches the server until toCommitClick.
        GenderPopup genderPopup = new GenderPopup(this,tv_account_gender.getText().toString());
        genderPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        genderPopup.setOnSelectShopCallBack(new GenderPopup.onSelectShopCallBack() {
            @Override
            public void onSelectCallback(String title) {
                tv_account_gender.setText(title);
            }
        });
    }

    public void toCommitClick(View v) {
        if (accountModel == null) {
            return;
        }
        String userHeader = accountModel.getUserHeader();
        Map<String, Object> extra = new HashMap<>();
        // Gender is sent as 1 when the label reads 男 and as 2 for any other text.
        extra.put("gender", tv_account_gender.getText().toString().equals("男") ? 1 : 2);
        extra.put("job", ed_job.getText().toString());
        extra.put("nickname", ed_nick.getText().toString());
        extra.put("signNote", ed_account_signNote.getText().toString());
        // userHeader is omitted when no header is known, so the update never carries an empty
        // header value.
        if (!TextUtils.isEmpty(userHeader)) {
            extra.put("userHeader", userHeader);
        }
        updateUserDetailInfo(JSON.toJSONString(extra));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188 && resultCode == RESULT_OK) {
            //得到当前的对象的结果
            List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is uploaded, and its compressed path is used rather
            // than the original one.
            uploadFile(localMedia.get(0).getCompressPath());
        }
    }
}
