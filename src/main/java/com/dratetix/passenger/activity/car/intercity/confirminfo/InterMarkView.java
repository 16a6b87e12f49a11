package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.ClickSpan;
import com.dratetix.passenger.activity.common.itemdecoration.SpacesItemDecoration;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.model.InterNoteModel;
import com.dratetix.passenger.model.InterRemarkBean;
import com.dratetix.passenger.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * Remark picker panel. Tag strings appear in a two-column grid through InterRemarkAdapter, the
 * chosen tags go back to the host via CallBack.clickConfirm, and a clickable span in the tip text
 * calls contactServer. setCallBack must run before setMarkData or any tap, because it creates the
 * adapter and layout manager that the other methods use. Tag data comes from a local cache keyed
 * "inter_mark" when that cache holds entries, and otherwise from the server note list. The
 * adapter's list is written back to that cache whenever the panel is dismissed.
 */
public class InterMarkView extends BaseBottomView implements View.OnClickListener, ClickSpan.ClickSpanCallBack {
    private RecyclerView recycler_inter_remark;  //标签数据展示
    private InterRemarkAdapter remarkAdapter;
    private TextView remark_tip;  //备注提示
    private TextView tv_confirm_remark_btn;  //确认备注
    private ImageView img_remark_close;  //关闭备注
    /**
     * Last confirmed remark text, kept so that reopening the panel can restore the tag selection.
     */
    private String remarkStr;
    private CallBack callBack;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_remark;
    }

    @Override
    protected void initMyView() {
        recycler_inter_remark = (RecyclerView) findViewById(R.id.recycler_inter_remark);
        remark_tip = (TextView) findViewById(R.id.remark_tip);
        tv_confirm_remark_btn = (TextView) findViewById(R.id.tv_confirm_remark_btn);
        tv_confirm_remark_btn.setOnClickListener(this);
        img_remark_close = (ImageView) findViewById(R.id.img_remark_close);
        img_remark_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (callBack == null || isFastClick(v)) return;
        if (tv_confirm_remark_btn == v) {
            // The adapter builds the remark text from the selected tags. The text is stored here
            // before being passed on.
            remarkStr = remarkAdapter.getSelectMarkInfo();
            callBack.clickConfirm(remarkStr);
        } else if (img_remark_close == v) {
            // Closing goes through the overridden disMissView, so the tags are cached as well.
            disMissView();
        }
    }

    @Override
    public void spanClick(View view) {
        if (callBack == null || isFastClick(view)) return;
        callBack.contactServer();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
        // The grid spacing is half the start-margin dimension, passed through dip2px. Each call to
        // this method adds another decoration and replaces the adapter.
        int spaceSize = UIUtil.dip2px(mContext, getResources().getDimension(R.dimen.common_start_margin) / 2.0F);
        recycler_inter_remark.addItemDecoration(new SpacesItemDecoration(spaceSize, spaceSize / 2));
        // Screen width minus six spacings, split over two columns. For example, 1080 px with a
        // spacing of 20 gives (1080 − 120) / 2 = 480 px per item.
        int itemWidth = (callBack.getScreenWidth() - (spaceSize * 6)) / 2;
        remarkAdapter = new InterRemarkAdapter(null, itemWidth);
        recycler_inter_remark.setLayoutManager(new GridLayoutManager(mContext, 2));
        recycler_inter_remark.setAdapter(remarkAdapter);
    }

    public List<InterRemarkBean> getRemarkData(InterNoteModel interNoteModel) {
        List<InterRemarkBean> remarkData = gainCacheMark();
        // Server notes are used only when the cache is empty, and each one becomes a bean
        // constructed with false.
        if (remarkData.size() == 0) {
            for (String remark : interNoteModel.getNoteList()) {
                remarkData.add(new InterRemarkBean(false, remark));
            }
        }
        return remarkData;
    }

    /**
     * 填充备注页面
     *
     * @param remarkData 备注标签数据
     */
    public void setMarkData(List<InterRemarkBean> remarkData) {
        if (remarkData != null) {
            remarkAdapter.setData(remarkData);
        }
        // After new data is set, the selection is reapplied from the last confirmed remark.
        if (!TextUtils.isEmpty(remarkStr))
            remarkAdapter.setSelectStateByMark(remarkStr);
        String contact_server = mContext.getString(R.string.contact_server);
        String remark_tip_str = mContext.getString(R.string.remark_tip);
        SpannableString spannable = new SpannableString(remark_tip_str);
        int remark_tip_str_length = remark_tip_str.length();
        int contact_server_length = contact_server.length();
        // The span covers contact_server's length and ends one character before the end of the
        // tip, so the tip text must place that phrase just before its final character. For
        // example, a 20-character tip and a 6-character phrase give the range 13 to 19.
        spannable.setSpan(
                new ClickSpan(getResources().getColor(R.color.drop_down_selected), true, this),
                remark_tip_str_length - 1 - contact_server_length,
                remark_tip_str_length - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickSpan to receive taps.
        remark_tip.setMovementMethod(LinkMovementMethod.getInstance());
        remark_tip.setText(spannable);
    }

    /**
     * 获取缓存的备注数据
     */
    public List<InterRemarkBean> gainCacheMark() {
        return SearchUtil.gainInstance().getFromCache(new ArrayList<InterRemarkBean>(), "inter_mark", InterRemarkBean.class);
    }

    /**
     * 保存备注数据到缓存
     */
    public void saveMark() {
        if (remarkAdapter != null && remarkAdapter.getDataList() != null)
            SearchUtil.gainInstance().addAllToCache(remarkAdapter.getDataList(), "inter_mark");
    }

    @Override
    public void disMissView() {
        // Saving first means the next getRemarkData call reads this list from the cache instead of
        // the server notes.
        saveMark();
        super.disMissView();
    }

    public interface CallBack {
        int getScreenWidth();//返回屏幕宽度

        void clickConfirm(String remark);//确认备注

        void contactServer();
    }

    public InterMarkView(Context context) {
        super(context);
    }

    public InterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
