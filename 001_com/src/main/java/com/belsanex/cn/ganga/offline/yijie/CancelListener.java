/*
 * Handles cancellation of the simulated payment dialog by calling SFUtilsInterface.sp(false),
 * without notifying any payment result listener.
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.DialogInterface;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

/**
 * <p>
 * Description:取消
 * </p>
 */

final class CancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        SFUtilsInterface.sp(false);
    }

}
