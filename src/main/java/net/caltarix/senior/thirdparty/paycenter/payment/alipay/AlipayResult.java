/*
 * Splits an Alipay SDK result string on semicolons and extracts the resultStatus, result and memo
 * values from entries of the form key={value}.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.alipay;

import android.text.TextUtils;

/**
 * 支付宝 返回结果的封装
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {

        // Null or empty input leaves every field null.
        if (TextUtils.isEmpty(rawResult))
            return;

        // When several entries match the same key, the last one processed wins.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ";memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Takes the text between the key's opening brace and the last closing brace in the entry; for
     * resultStatus={9000} this gives 9000.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

}
