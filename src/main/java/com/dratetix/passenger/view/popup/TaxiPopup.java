/*
 * Shows a full-height sheet of message tags for the user to pick from, fetched by requesting the
 * note list with type czc_note when the sheet is built. The popup is also the request listener:
 * onSuccess parses the returned tag list into the flow layout and installs a listener that
 * rebuilds selectedContent from the picked tags, and onFailure shows the error text. Commit sends
 * selectedContent only when it is non-empty, while cancel sends it as it stands, which may be null
 * or empty, before closing.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxiPopup extends PopupWindow implements ActionCallbackListener<ReturnEntity> {

    private Context mContext;
    private View mMenuView;
    private onSelectShopCallBack onSelectShopCallBack;
    private TagFlowLayout flowLayout;
    /**
     * Null until the user first changes the tag selection, then the picked tag texts run together;
     * both buttons read it.
     */
    private String selectedContent;
    private TagAdapter tagAdapter;

    public TaxiPopup(Activity context) {
        super(context);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_taxi, null);
        TextView tv_select_cancel = mMenuView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_commit = mMenuView.findViewById(R.id.tv_select_commit);
        // Cancel still reports the current selection, so the caller receives null if nothing was
        // ever picked.
        tv_select_cancel.setOnClickListener(v -> {
            if (onSelectShopCallBack != null) {
                onSelectShopCallBack.onSelectCallback(selectedContent);
            }
            this.dismiss();
        });

        tv_select_commit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (onSelectShopCallBack != null) {
                    // The empty check sits inside the callback check, so with no callback set
                    // commit does nothing at all, not even the toast.
                    if (TextUtils.isEmpty(selectedContent)) {
                        ToastUtil.showToast(mContext, "请选择捎话内容");
                        return;
                    }
                    onSelectShopCallBack.onSelectCallback(selectedContent);
                    dismiss();
                }
            }
        });

        flowLayout = mMenuView.findViewById(R.id.flowLayout);

        Map<String, String> params = new HashMap<>();
        params.put("type", "czc_note");

        AccountImpl accountImpl = new AccountImpl(context);
        // Until this request succeeds the flow layout has no adapter and shows no tags.
        accountImpl.getNoteList(JSON.toJSONString(params), this);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onSuccess(ReturnEntity t) {
        // A null result leaves the tags unset; getTaglist is parsed as a JSON array of strings.
        if (t != null) {
            List<String> list = JSON.parseArray(t.getTaglist(), String.class);

            setNoteTagList(list);
        }
    }

    @Override
    public void onFailure(String errorEvent) {
        ToastUtil.showToast(mContext, errorEvent);
    }

    /**
     * 设置普通标签
     *
     * @param list
     */
    private void setNoteTagList(final List<String> list) {
        final LayoutInflater mInflater = LayoutInflater.from(mContext);
        tagAdapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                TextView tv = (TextView) mInflater.inflate(R.layout.flowlayout_tag,
                        flowLayout, false);
                tv.setText(t);
                return tv;
            }
        };
        flowLayout.setAdapter(tagAdapter);
        // Rebuilds the text from scratch on each change, joining tags in the order the set yields
        // positions with no separator: tags "A","B","C" with positions 0 and 2 picked give "AC",
        // and clearing every tag gives "".
        flowLayout.setOnSelectListener(selectPosSet -> {
            selectedContent = "";
            for (int pos : selectPosSet) {
                selectedContent += list.get(pos);
            }
        });
    }

    public void setOnSelectShopCallBack(onSelectShopCallBack onSelectShopCallBack) {
        this.onSelectShopCallBack = onSelectShopCallBack;
    }

    /**
     * 提供给调用者的回调，用于返回选中的内容
     */
    public interface onSelectShopCallBack {
        /**
         * 选中内容的回调方法
         */
        void onSelectCallback(String selectedContent);
    }

}
