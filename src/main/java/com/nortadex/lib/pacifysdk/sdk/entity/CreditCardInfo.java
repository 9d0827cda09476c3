/*
 * Carries a payment card's number, CVV, expiration date and ZIP code. toMap flattens them into a
 * string-keyed map, splitting the expiration date into month and year strings. testData builds a
 * fixed sample card.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.func.Optional;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CreditCardInfo {

    private final String creditCardNumber;
    private final Date creditCardExpirationDate;
    private final String creditCardCvv;
    private final String zipCode;

    /**
     * Clears every field below the day so the date has no time of day carried over from the
     * current time that Calendar.getInstance starts with.
     */
    public static CreditCardInfo testData() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2019);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date expirationDate = calendar.getTime();
        return new CreditCardInfo("4111111111111111", "123", expirationDate, "95014");
    }

    public CreditCardInfo(String creditCardNumber, String creditCardCvv,
                          Date creditCardExpirationDate, String zipCode) {
        this.creditCardNumber = creditCardNumber;
        this.creditCardExpirationDate = creditCardExpirationDate;
        this.creditCardCvv = creditCardCvv;
        this.zipCode = zipCode;
    }

    /**
     * Both helpers use Calendar.getInstance, which means the default time zone and locale; the
     * same Date can give a different year or month elsewhere.
     */
    private static String getYearFromDate(Date from) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    private static String getMonthFromDate(Date from) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        return String.valueOf(calendar.get(Calendar.MONTH) + 1); // calendar.get(Calendar.MONTH) is zero-based
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    /**
     * The only getter that wraps its value. The constructor accepts a null date, which comes back
     * here as an absent Optional.
     */
    public Optional<Date> getCreditCardExpirationDate() {
        return Optional.fromNullable(creditCardExpirationDate);
    }

    public String getCreditCardCvv() {
        return creditCardCvv;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Keys are number, zip, cvv, month and year. The month is 1-based and not zero-padded: a March
     * date gives "3", and the year gives its full digits as a string.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> res = new HashMap<>();
        res.put("number", creditCardNumber);
        res.put("zip", zipCode);
        res.put("cvv", creditCardCvv);
        res.put("month", getMonthFromDate(creditCardExpirationDate));
        res.put("year", getYearFromDate(creditCardExpirationDate));
        return res;
    }
}
