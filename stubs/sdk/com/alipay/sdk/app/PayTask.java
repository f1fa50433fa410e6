// Stand-in for the Alipay SDK's payment task: a billing service, not rebuilt here. pay() answers
// unpaid, in Alipay's result form "resultStatus={6001};result={};memo={操作已经取消。}". Only a test's
// own call to setNextResultStatus (the app never calls it) can make the next pay() answer another
// status, such as "9000" (paid); that answer is used once, then it answers unpaid again.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "操作已经取消。";

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay() answers. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (status == null) {
            return "resultStatus={" + UNPAID_STATUS + "};result={};memo={" + UNPAID_MEMO + "}";
        }
        return "resultStatus={" + status + "};result={};memo={}";
    }
}
