package com.landaren.jike.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money: amounts come in cents and are shown in yuan.
 */
public class MathUtil {

    /** Cents as yuan with two decimals: 1234 gives "12.34", 100 gives "1.00". */
    public static String get2PointNumber(int cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String get2PointNumber(String cents) {
        return new BigDecimal(cents.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Cents as yuan without trailing zeros: 1200 gives "12", 1250 gives "12.5". */
    public static String getRealPointNumber(int cents) {
        BigDecimal yuan = BigDecimal.valueOf(cents).movePointLeft(2).stripTrailingZeros();
        return yuan.scale() < 0 ? yuan.setScale(0).toPlainString() : yuan.toPlainString();
    }

    /** A decimal string as a number, e.g. "12.5" gives 12.5; an empty one gives 0. */
    public static double calculateAmount(String amount) {
        return amount.trim().isEmpty() ? 0 : new BigDecimal(amount.trim()).doubleValue();
    }

    /** A decimal string rounded to two decimals: "0.6" gives "0.60". */
    public static String save2Deci(String number) {
        return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Discount rate as shown before "折": 0.85 gives "8.5", 0.8 gives "8". */
    public static String getCouponDr(float discountRate) {
        BigDecimal zhe = new BigDecimal(Float.toString(discountRate)).movePointRight(1).stripTrailingZeros();
        return zhe.scale() < 0 ? zhe.setScale(0).toPlainString() : zhe.toPlainString();
    }
}
