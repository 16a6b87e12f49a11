/*
 * Checks invoicing end to end. Paid trips are created through the server console, then the bill
 * screens list them, total them and open the application form. The form names its empty fields one
 * at a time, switches between company and personal titles and takes a city from the city picker.
 * After a successful submit, the invoice record and each order's invoiceId are read back from the
 * store. A second test seeds invoices through the console instead of the screens, then pages the
 * history, opens an invoice's trips and checks the rules page's intent.
 */
package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.CityActivity;

import org.junit.Test;

import java.math.BigDecimal;

import standin.Store;

/** Invoices: trips to invoice, the application, the history and its trips, the rules page. */
public class InvoiceTest extends AccountTestBase {

    @Test
    public void tripsAreInvoicedOnceEachFieldIsFilled() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001211"));
        // Two paid trips of different projects give two rows to invoice, 6 km in 18 minutes and 9
        // km in 25 minutes.
        String a = paidTrip(user, "1", 6, 18);
        String b = paidTrip(user, "3", 9, 25);
        // The amounts are summed as BigDecimal built from their decimal strings, because double
        // addition can leave a stray digit, as 0.1 + 0.2 gives 0.30000000000000004, and the
        // screen's text would then not match.
        BigDecimal total = new BigDecimal(String.valueOf(server.console.orders.get(a).paidAmount))
                .add(new BigDecimal(String.valueOf(server.console.orders.get(b).paidAmount)));
        Activity bill = start(BillActivity.class);
        tap(bill, R.id.ll_bill_list);
        Activity list = follow(bill);
        assertEquals(BilListActivity.class, list.getClass());
        assertTrue(waitFor(() -> rows(list, R.id.lv_bill) == 2, 5000));
        // Pressing next with no trip selected only shows a toast and starts nothing.
        tap(list, R.id.tv_next);
        assertEquals("请选择开票行程", lastToast());
        ((CheckBox) list.findViewById(R.id.checkbox)).setChecked(true);
        // Checking the box selects both trips, and the tip shows their count and the summed total.
        assertEquals("共2个行程," + total.doubleValue() + "元", text(list, R.id.tv_tip));
        tap(list, R.id.tv_next);
        Activity apply = follow(list);
        assertEquals(InvoiceApplyAct.class, apply.getClass());
        assertEquals(String.valueOf(total.doubleValue()), text(apply, R.id.tv_rmb));

        // each empty field is named in the screen's order; a company needs its tax number
        String[][] fields = {
                {"请填写发票抬头", "et_invoice_header", "天津通达科技有限公司"},
                {"请填写税号", "et_tax_num", "91120101MA05T8XX1K"},
                {"请填写发票内容", "et_invoice_content", "客运服务费"},
                {"请填写收件人", "et_receiver", "周明"},
                {"请填写联系电话", "et_phone", "13900001211"},
                {"请填写电子邮箱", "et_email", "zhouming@example.com"},
                {"请填写详细地址", "et_address", "南京路1号"}};
        // Each submit names the first field still empty, and the field is filled right after, so
        // the next submit moves on to the following field; seven submits each fail on a different
        // field.
        for (String[] field : fields) {
            tap(apply, R.id.tv_submit);
            assertEquals(field[0], lastToast());
            type(apply, apply.getResources().getIdentifier(field[1], "id", apply.getPackageName()), field[2]);
        }
        // a personal invoice has no tax number, and its title is typed again
        ((RadioButton) apply.findViewById(R.id.rb2)).setChecked(true);
        // Switching to a personal title hides the tax-number row and clears the title, so the
        // title is typed again.
        assertEquals(View.GONE, apply.findViewById(R.id.ll_tax_num).getVisibility());
        assertEquals("", text(apply, R.id.et_invoice_header));
        type(apply, R.id.et_invoice_header, "周明");

        tap(apply, R.id.tv_city);
        Activity city = follow(apply);
        assertEquals(CityActivity.class, city.getClass());
        ListView cities = city.findViewById(R.id.nslv);
        int beijing = -1;
        // The city is found by its row text, not by a fixed position, so the test does not depend
        // on the list's order.
        for (int i = 0; i < cities.getAdapter().getCount() && beijing < 0; i++) {
            if (rowText(city, R.id.nslv, i, R.id.tv_sort_name).equals("北京市")) {
                beijing = i;
            }
        }
        cities.performItemClick(cities.getAdapter().getView(beijing, null, cities), beijing, beijing);
        assertTrue(city.isFinishing());
        returnTo(apply, city);
        // Once the city screen finishes, its choice appears in the apply screen's city field.
        assertEquals("北京市", text(apply, R.id.tv_city));

        apply.findViewById(R.id.tv_submit).performClick();
        // The submit answer arrives later, so the test polls until the apply screen finishes.
        assertTrue(waitFor(apply::isFinishing, 5000));
        assertEquals("申请开票成功", lastToast());
        returnTo(list, apply);
        // A successful application also closes the trip list it came from.
        assertTrue(list.isFinishing());

        // The stored record keeps the personal title typed last, type 1, an empty tax number, the
        // chosen city and both trips, and each order points back to it by invoiceId.
        JSONObject invoice = user.invoices.get(0);
        assertEquals("周明", invoice.getString("company_title"));
        assertEquals("1", invoice.getString("type"));
        assertEquals("", invoice.getString("taxpayer_number"));
        assertEquals("北京市", invoice.getString("nationName"));
        assertEquals(2, invoice.getIntValue("orderNum"));
        assertEquals(invoice.getString("invoiceId"), server.console.orders.get(a).invoiceId);
        assertEquals(invoice.getString("invoiceId"), server.console.orders.get(b).invoiceId);
    }

    @Test
    public void historyComesByPagesAndShowsTheTripsOfAnInvoice() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001212"));
        Activity bill = start(BillActivity.class);
        tap(bill, R.id.linear_bill_history);
        Activity empty = follow(bill);
        // With no invoices, the history shows its no-data layout.
        assertTrue(waitFor(() -> empty.findViewById(R.id.layout_noDate).getVisibility() == View.VISIBLE, 5000));

        // Ten one-trip invoices (3 to 12 km) and then a two-trip invoice make 11, one more than a
        // page of 10.
        for (int i = 0; i < 10; i++) {
            invoice(user, "抬头" + i, paidTrip(user, "1", 3 + i, 10));
        }
        invoice(user, "周明", paidTrip(user, "1", 4, 12), paidTrip(user, "2", 7, 20));
        tap(bill, R.id.linear_bill_history);
        Activity history = follow(bill);
        assertTrue(waitFor(() -> rows(history, R.id.listview) == 10, 5000));
        // The invoice applied last comes first, so row 0 is the two-trip invoice.
        assertEquals("周明", rowText(history, R.id.listview, 0, R.id.tv_bill_header));
        assertEquals("[2]个行程", rowText(history, R.id.listview, 0, R.id.tv_order_num));
        assertEquals("已申请", rowText(history, R.id.listview, 0, R.id.tv_status));
        pull(history, R.id.refreshLayout, false);
        assertTrue(waitFor(() -> rows(history, R.id.listview) == 11, 5000));
        pull(history, R.id.refreshLayout, false);
        // A second load-more finds nothing further and only shows a toast.
        assertEquals("没有更多数据了", lastToast());

        ListView list = history.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity trips = follow(history);
        assertEquals(BillOrderActivity.class, trips.getClass());
        // Opening row 0 lists the two trips of that invoice.
        assertTrue(waitFor(() -> rows(trips, R.id.listview) == 2, 5000));
        assertEquals("出租车", rowText(trips, R.id.listview, 0, R.id.tv_service_type));

        // the rules are a page of the server
        bill.findViewById(R.id.ll_bill_rule).performClick();
        // The rules page is started later, so the test polls for the intent; it carries the page
        // title and a server URL ending in page/3.
        assertTrue(waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null, 5000));
        Intent page = shadowOf(bill).getNextStartedActivity();
        assertEquals("开票规则", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("page/3"));
    }

    /** The user applied for an invoice of the trips earlier. */
    private static void invoice(Store.User user, String title, String... orderIds) {
        // Builds an application body with a title, title type 1 and the order ids, and hands it to
        // the console's order store directly, without going through the screens.
        JSONObject body = new JSONObject();
        body.put("company_title", title);
        body.put("title_type", "1");
        JSONArray ids = new JSONArray();
        for (String id : orderIds) {
            ids.add(id);
        }
        body.put("orderIds", ids);
        server.console.orders.applyInvoice(user.uid, body);
    }
}
