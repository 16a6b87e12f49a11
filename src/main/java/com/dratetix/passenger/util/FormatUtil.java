package com.dratetix.passenger.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtil {

    /**
     * An amount with at most two decimals and no grouping: "130.0" gives "130", "12.345" gives
     * "12.35"; unreadable text gives "0".
     */
    public static String formatDecimal(String number) {
        BigDecimal value;
        try {
            value = new BigDecimal(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            value = BigDecimal.ZERO;
        }
        value = value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (value.signum() == 0) {
            return "0";
        }
        return value.toPlainString();
    }

    /**
     * A mobile number in groups for display: "13812345678" gives "138 1234 5678"; other text is
     * returned as it is.
     */
    public static String splitNumber(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        if (p.length() != 11) {
            return p;
        }
        return p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7);
    }
}
