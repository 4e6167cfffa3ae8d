/*
 * Click handler for the simulated-payment dialog's failure button. It closes the dialog, reports
 * failure to the stored result listener, then calls SFUtilsInterface.sp(false).
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.DialogInterface;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/**
 * <p>
 * Description:失败
 * </p>
 */

final class FailClickListener implements DialogInterface.OnClickListener {
    // 支付回调
    private final SFIPayResultListener resultListener;

    /**
     * The listener must be non-null, because onClick calls it without a check.
     */
    FailClickListener(SFIPayResultListener result) {
        this.resultListener = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The failure message is fixed, and the which argument is ignored.
        this.resultListener.onFailed("模拟支付失败");
        SFUtilsInterface.sp(false);
    }
}
