// Stand-in for the app-side Alipay result helper: parses "resultStatus={..};memo={..};result={..}" and
// names the status ("订单支付成功" for 9000, "取消支付" for 6001).
package com.alipay.sdk.pay;

public class PayResult {

    private String resultStatus = "";

    public PayResult(String raw) {
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getCodeInfo() {
        if ("9000".equals(resultStatus)) {
            return "订单支付成功";
        }
        if ("6001".equals(resultStatus)) {
            return "取消支付";
        }
        return "订单支付失败";
    }
}
