/*
 * A consent screen shown before the main screen that explains four permissions and records whether
 * the user agrees. initData draws the window under a transparent status bar and builds the
 * permission cards from parallel arrays into a ListView. Agreeing requires the checkbox, stores
 * "agree" as "1" and opens MainActivity. Refusing stores "0" and exits the app. Both policy links
 * open the same static page.
 */
package com.dratetix.passenger.activity.common;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.adapter.QuanXianAdapter;
import com.dratetix.passenger.activity.common.bean.QuanXianBean;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.util.ActivityUtil;
import com.dratetix.passenger.util.PrefUtils;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class QuanXianActivity extends TFBaseActivity {
    @ViewInject(id = R.id.tvAgree, click = "toMainActivity")
    private TextView tvAgree;
    @ViewInject(id = R.id.tvNoAgree, click = "noAgree")
    private TextView tvNoAgree;
    @ViewInject(id = R.id.tv_yinsi, click = "toProtocol")
    private TextView tv_yinsi;
    @ViewInject(id = R.id.tv_protocol, click = "toProtocol")
    private TextView tv_protocol;
    @ViewInject(id = R.id.cb_agment)
    private CheckBox cb_agment;
    @ViewInject(id = R.id.recyclerView)
    private ListView recyclerView;
    /**
     * title, content and logo are read by the same index; the loop runs over title.length, so the
     * other two arrays need at least that many entries.
     */
    private String title[] = {"相机权限", "位置权限", "电话权限", "存储权限"};
    private String content[] = {"提供拍照上传头像照片服务", "提高定位准确度，出行更效率", "方便司乘实时沟通，保障优质服务", "访问本地图片，更改用户头像"};
    private int logo[] = {R.mipmap.icon_xiangji, R.mipmap.icon_location, R.mipmap.icon_phone, R.mipmap.icon_save};
    private List<QuanXianBean> list = new ArrayList<>();
    private QuanXianAdapter quanXianAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_quanxian;
    }

    @Override
    protected void initData() {
        //全屏，使状态栏透明，设置状态栏可见
        Window window = getWindow();
        // From Lollipop on, the status bar is transparent and the layout extends under it; older
        // versions fall back to a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTitleName("");
        setHideTitle();
        for (int i = 0; i < title.length; i++) {
            QuanXianBean quanXianBean = new QuanXianBean();
            quanXianBean.setTitle(title[i]);
            quanXianBean.setContent(content[i]);
            quanXianBean.setLogo(logo[i]);
            list.add(quanXianBean);
        }
        quanXianAdapter = new QuanXianAdapter(mActivity, list);
        recyclerView.setAdapter(quanXianAdapter);
    }


    public void toMainActivity(View view){//同意
        // Without the checkbox ticked, nothing is saved and the user only sees a toast.
        if (cb_agment.isChecked()){
            PrefUtils.putString(mActivity,"agree","1");
            startActivity(MainActivity.class);
            finish();
        }else {
            ToastUtil.showToast(mActivity,"请同意法律条款与服务政策");
        }
    }
    public void noAgree(View view){
        // The refusal is stored before exit so the preference holds "0" even though the app
        // closes.
        PrefUtils.putString(mActivity,"agree","0");
        ActivityUtil.getInstance().exit();
    }
    public void toProtocol(View view) {
        // The privacy and protocol links both open page 6.
        getStaticUrl(6,"法律条款与隐私政策");
    }
}
