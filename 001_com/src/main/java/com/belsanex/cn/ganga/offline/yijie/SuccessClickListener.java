/*
 * Click handler for the simulated-payment dialog's success button. It closes the dialog, reports
 * success to the stored result listener, then calls SFUtilsInterface.sp(false).
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.DialogInterface;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/**
 * <p>
 * Description:成功
 * </p>
 */

final class SuccessClickListener implements DialogInterface.OnClickListener {
    // 支付回调
    private final SFIPayResultListener resultListener;

    /**
     * The listener must be non-null, because onClick calls it without a check.
     */
    SuccessClickListener(SFIPayResultListener result) {
        this.resultListener = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The success message is fixed, and the which argument is ignored.
        this.resultListener.onSuccess("模拟支付成功");
        SFUtilsInterface.sp(false);
    }

}
