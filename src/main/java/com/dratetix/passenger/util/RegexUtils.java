package com.dratetix.passenger.util;

import java.util.regex.Pattern;

public class RegexUtils {

    // mainland mobile number: 11 digits starting 13-19
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // resident ID card: 18 characters (last may be X) or the old 15 digits
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$"
                    + "|^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");

    public static boolean isMobileNum(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isIDCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }
}
