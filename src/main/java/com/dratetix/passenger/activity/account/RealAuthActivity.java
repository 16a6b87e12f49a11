/*
 * Runs the real-name verification form: a name, an ID number and photos of both sides of the ID
 * card are checked, the photos are uploaded one after the other, and the result is submitted for
 * review. Each image view's tag carries its state. The integer sentinel set in initData (0 for the
 * front, 1 for the back) means no picture, and any other value is a local path or a server URL.
 * toCommitClick starts a callback chain through uploadFile to submitUserReview. Meanwhile
 * getUserAuthStatus loads the earlier record in the background and fills only the sides still at
 * their sentinel.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dratetix.passenger.util.AES;
import com.dratetix.passenger.util.RegexUtils;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.popup.ImagePopup;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：实名认证
 */

public class RealAuthActivity extends TFBaseActivity {

    @ViewInject(id = R.id.ed_pass_name)
    private EditText ed_pass_name;
    @ViewInject(id = R.id.ed_pass_number)
    private EditText ed_pass_number;
    @ViewInject(click = "toIdCardUpClick", id = R.id.im_card_up)
    private ImageView im_card_up;
    @ViewInject(click = "toIdCardBeiClick", id = R.id.im_card_bei)
    private ImageView im_card_bei;
    @ViewInject(id = R.id.tv_notice)
    private TextView tv_notice;
    @ViewInject(click = "toCommitClick", id = R.id.tv_commit)
    private TextView tv_commit;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;

    private AccountImpl accountImpl;
    private AES mAes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_auth;
    }

    @Override
    protected void initData() {
        setTitleName("实名认证");
        mAes = new AES();

        // The equals(0) and equals(1) tests elsewhere match only these Integer values; a string
        // tag never matches them.
        im_card_up.setTag(0);
        im_card_bei.setTag(1);

        AccountModel model = (AccountModel) getIntent().getExtras().getSerializable("Model");

        accountImpl = new AccountImpl(this);

        if(model.getUserAuthState() == 5){
            ///已认证，所有的内容都不可编辑
            tv_commit.setEnabled(false);
            tv_commit.setBackgroundResource(R.drawable.shape_login);
            tv_notice.setVisibility(View.GONE);
            ed_pass_number.setFocusable(false);
            ed_pass_name.setFocusable(false);
            im_card_bei.setEnabled(false);
            im_card_up.setEnabled(false);
        }else {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(model.getAuthNote());
        }

        // The server status is fetched after the local setup. When it arrives it overwrites both
        // text fields, and each tag and picture unless the user already picked one for that side.
        getUserAuthStatus();
    }

    public void toIdCardUpClick(View view){
        // Request code 1001 is what onActivityResult maps to the front image; the 1002 below maps
        // to the back.
        ImagePopup imagePopup = new ImagePopup(this,1001);
        imagePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

    public void toIdCardBeiClick(View view){
        ImagePopup imagePopup = new ImagePopup(this,1002);
        imagePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

    public void toCommitClick(View view){

        // The checks stop at the first failure, so each tap shows at most one toast: first a
        // non-empty name, then an ID number accepted by RegexUtils.isIDCard, then each photo moved
        // off its sentinel.
        if(TextUtils.isEmpty(ed_pass_name.getText().toString())){
            showToast("请输入姓名");
            return;
        }
        if(!RegexUtils.isIDCard(ed_pass_number.getText().toString())){
            showToast("请输入正确的身份证号");
            return;
        }

        if(im_card_up.getTag().equals(0)){
            showToast("请上传身份证正面照片");
            return;
        }

        if(im_card_bei.getTag().equals(1)){
            showToast("请上传身份证国徽面照片");
            return;
        }

        // Type 0 marks the front; uploadFile then sends the back and submits, so nothing reaches
        // review unless both uploads succeed.
        uploadFile(im_card_up.getTag().toString(),im_card_up,0);

    }

    private void submitUserReview(){
        Map<String,Object> map = new HashMap<>();
        // Only the ID number is AES-encrypted; by now both tags hold the URLs returned by the
        // uploads.
        map.put("idNo",AES.encrypt(ed_pass_number.getText().toString()));
        map.put("realname",ed_pass_name.getText().toString());
        map.put("idNoPic1",im_card_up.getTag().toString());
        map.put("idNoPic2",im_card_bei.getTag().toString());

        accountImpl.submitUserReview(JSON.toJSONString(map), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                showToast("提交成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * On success, type 0 moves on to the back with type 1, and any other type submits the form. A
     * failure ends the chain with a toast, and a front that already succeeded keeps its URL in the
     * tag.
     */
    private void uploadFile(String path, ImageView imageView,int type){

        accountImpl.uploadFile(path, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity entity) {

                // submitUserReview reads these URLs as idNoPic1 and idNoPic2.
                imageView.setTag(entity.getFileUrl());
                if(type==0) {
                    uploadFile(im_card_bei.getTag().toString(), im_card_bei, 1);
                }else {
                    submitUserReview();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick counts. The first item's compressed path becomes both the picture
        // and the tag, which also keeps bindDataToView from replacing this side.
        if(requestCode == 1001 && resultCode == RESULT_OK){

            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            im_card_up.setImageURI(Uri.parse(result.get(0).getCompressPath()));
            im_card_up.setTag(result.get(0).getCompressPath());
        }

        if(requestCode == 1002 && resultCode == RESULT_OK){

            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            im_card_bei.setImageURI(Uri.parse(result.get(0).getCompressPath()));
            im_card_bei.setTag(result.get(0).getCompressPath());
        }
    }

    private void getUserAuthStatus(){
        AccountImpl baseImpl = new AccountImpl(this);
        baseImpl.getUserAuthStatus("", new ActionCallbackListener<AccountModel>(){
            @Override
            public void onSuccess(AccountModel accountModel) {
                bindDataToView(accountModel);
            }
            // A failed status request is ignored, leaving the form as initData set it.
            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }

    private void bindDataToView(AccountModel model){
        if(model == null){
            return;
        }
        ed_pass_name.setText(model.getRealName());
        // The stored ID number arrives encrypted; an empty one leaves the field unchanged, while
        // the name above is always replaced.
        if (!TextUtils.isEmpty(model.getMyId())) {
            ed_pass_number.setText(AES.decrypt(model.getMyId()));
        }
        if (im_card_up.getTag().equals(0)) ImageUtil.load(model.getMyIdPicFront(),im_card_up);
        if (im_card_bei.getTag().equals(1)) ImageUtil.load(model.getMyIdPicBack(),im_card_bei);

        String card_up = model.getMyIdPicFront();
        String card_bei = model.getMyIdPicBack();

        // A side still at its sentinel takes the server URL, or stays at the sentinel when the
        // server has none. Example: a front tag of 0 with an empty getMyIdPicFront stays 0 and
        // still fails toCommitClick's check, while a non-empty URL becomes the tag and passes it.
        if (im_card_up.getTag().equals(0)) im_card_up.setTag(StringUtils.isEmpty(card_up) ? 0 : card_up);
        if (im_card_bei.getTag().equals(1)) im_card_bei.setTag(StringUtils.isEmpty(card_bei) ? 1 : card_bei);

    }
}
