/*
 * Invoice menu screen with three entries: trip-based invoicing opens BilListActivity, the rule
 * entry calls getStaticUrl with 3 and a title, and the history entry opens BillHistoryAct.
 */
package com.dratetix.passenger.activity.account;

import android.view.View;
import android.widget.LinearLayout;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.viewinject.ViewInject;

public class BillActivity extends TFBaseActivity {

    @ViewInject(id = R.id.ll_bill_list, click = "toBillListClick")
    private LinearLayout ll_bill_list;//开具电子发票
    @ViewInject(id = R.id.ll_bill_rule, click = "toBillRuleClick")
    private LinearLayout ll_bill_rule;//开票规则
    @ViewInject(id = R.id.linear_bill_history, click = "toBillHistory")
    private LinearLayout linear_bill_history;//开票历史

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill;
    }

    @Override
    protected void initData() {
        setTitleName("开具发票");
    }

    public void toBillListClick(View v) {
        startActivity(BilListActivity.class);
    }

    public void toBillRuleClick(View v) {
        // The rule page is fetched through the inherited getStaticUrl rather than opened as a
        // local screen.
        getStaticUrl(3, "开票规则");
    }
    public void toBillHistory(View v) {
        startActivity(BillHistoryAct.class);
    }
}
