// Stand-in for the app-side Alipay order helper: builds the order string handed to PayTask (unsigned).
package com.alipay.sdk.pay;

public class AlipayHelper {

    private static final AlipayHelper INSTANCE = new AlipayHelper();

    public static AlipayHelper getInstance() {
        return INSTANCE;
    }

    public String getPayInfoAll(String subject, String body, String price, String notifyUrl) {
        return "out_trade_no=\"" + subject + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
    }
}
