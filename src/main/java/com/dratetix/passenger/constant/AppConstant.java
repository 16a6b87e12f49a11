/*
 * Holds app-wide values: device identifiers, a broadcast permission, a login action name, numeric
 * order-status codes, intent extra keys, trip-type codes and a TCP endpoint. It also has a helper
 * that builds the seek-help menu rows from resources. The non-final statics start with defaults
 * and can be reassigned anywhere at run time.
 */
package com.dratetix.passenger.constant;

import android.content.Context;

import com.dratetix.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConstant {

    /**
     * Starts empty and is not final, so it holds a usable value only after other code assigns it.
     */
    public static String IMEI = "";
    public static String IMSI = "";
    public static String permission = "com.dratetix.passenger.broadcast";
    public static  String ACTION_LOGIN="passenger_user_login";

    /**
     * The status codes are not consecutive (1, 5, 10, 15, 20, 25, 30, 34, 35), so compare against
     * these constants and never step through the codes by arithmetic.
     */
    public static final int WAITING_FOR_ORDER=1;//待接单
    public static final int ORDER_RECEIVED=5;//已接单
    public static final int DRIVER_ARRIVED=10;//司机已到达
    public static final int TRIP_BEGIN=15;//行程开始
    public static final int TRIP_END=20;//行程结束
    public static final int TO_BE_PAID=25;//待支付
    public static final int ORDER_CANCEL=30;//订单已取消
    public static final int TO_BE_EVALUATED=34;//待评价
    public static final int ORDER_COMPLETED=35;//订单已完成

    public static final String KEY_INTENT_CAR_TYPE = "carType";
    public static final String KEY_INTENT_LOCATION = "location";
    public static final String KEY_INTENT_PAGE_TITLE = "pageTitle";

    public static final String INTER_CHARTER_CAR="1";//包车
    public static final String INTER_CAR_POOLING="2";//拼车


    public static  String TCP_ip= "203.0.113.10";
    public static  int TCP_port=9999;


    /**
     * Pairs each string of R.array.homeName with the icon at the same index in a map under the
     * keys "image" and "text". The icon array has three entries, so the string array may have at
     * most three items; a fourth makes image[3] throw ArrayIndexOutOfBoundsException. An empty
     * string array returns an empty list.
     */
    public static List<Map<String, Object>> getSeekHelpList(Context context) {

        int[] image = new int[]{R.mipmap.baojing,R.mipmap.jijiu,R.mipmap.jinjilianxiren};
        String[] text = context.getResources().getStringArray(R.array.homeName);
        List<Map<String, Object>> listItems= new ArrayList<Map<String, Object>>();

        for (int i = 0; i < text.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();

            listItem.put("image", image[i]);
            listItem.put("text", text[i]);
            listItems.add(listItem);
        }

        return listItems;
    }
}
