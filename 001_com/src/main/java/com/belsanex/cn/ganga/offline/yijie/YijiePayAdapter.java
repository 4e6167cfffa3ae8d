/*
 * Payment adapter with two paths. pay shows a dialog whose buttons simulate failure or success and
 * report through the click listener classes. recharge hands a parameter map to APayment and
 * receives the outcome later through onPaymentCompleted, because this class is also the
 * IPaymentResultListener. Both paths store the caller's listener in one field, so a later call
 * replaces the listener that an earlier pending recharge would report to.
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.app.AlertDialog;
import android.content.Context;

import com.belsanex.a.a.p.APaymentResult;
import com.belsanex.a.a.p.IPaymentResultListener;
import com.belsanex.android.ahelper.APayment;
import com.belsanex.android.ahelper.APaymentUnity;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description:支付
 * </p>
 */

public final class YijiePayAdapter implements IPaymentResultListener, SFPayAdapter {

    // 充值回调
    private SFIPayResultListener resultListener;

    /**
     * 调用
     */
    @Override
    public final byte[] call(Context context, byte[] data) {
        // The generic call entry point is not supported here and always returns null.
        return null;
    }

    /**
     * 支付
     */
    @Override
    public final void pay(Context context, String payCode, final SFIPayResultListener resultListener) {
        try {
            this.resultListener = resultListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("支付");
            // The positive button is labelled as the failure case and the negative button as
            // success. payCode is not used on this path.
            builder.setPositiveButton("模拟支付失败", new FailClickListener(resultListener));
            builder.setNegativeButton("模拟支付成功", new SuccessClickListener(resultListener));
            builder.setOnCancelListener(new CancelListener());
            builder.create().show();
        } catch (Throwable e) {
            // If building or showing the dialog throws, no result listener is called; only
            // SFUtilsInterface.sp(false) runs.
            SFUtilsInterface.sp(false);
        }
    }

    /**
     * 充值
     */
    @SuppressWarnings("deprecation")
    @Override
    public final boolean recharge(Context context, String payCode, int type, String text, String tag,
            final SFIPayResultListener resultListener) {
        try {
            this.resultListener = resultListener;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("@CHARGE", type);
            params.put("@DESC", text);
            params.put("@APPUSER", tag);
            // The literal "0" is passed instead of payCode. Returning true only means the request
            // was handed off; the outcome arrives in onPaymentCompleted.
            APayment.pay(context, "0", this, null, params);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断是否已经支付ID
     */
    @Override
    public final boolean isPaid(Context context, String payCode) {
        // Only APayment is queried, even though setPaid writes to both helpers.
        return APayment.isPaid(context, payCode);
    }

    /**
     * 设置支付ID
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void setPaid(Context context, String payCode) {
        // Both APayment and APaymentUnity are told the code is paid.
        APayment.setPaid(context, payCode, true);
        APaymentUnity.setPaid(context, payCode, true);
    }

    /**
     * 显示UI
     */
    @Override
    public final void showUI(Context activity) {
    }

    /**
     * 充值支付完成
     */
    @Override
    public final void onPaymentCompleted(APaymentResult code) {
        // A completion with no stored listener is ignored, and in that case
        // SFUtilsInterface.sp(false) is not called either.
        if (this.resultListener == null) {
            return;
        }
        SFUtilsInterface.sp(false);
        switch (code) {
        case Success:
            this.resultListener.onSuccess("");
            break;
        case Canceled:
            this.resultListener.onCanceled("");
            break;
        case Failure:
        // Insufficient balance is reported as an ordinary failure. Any other result value falls to
        // default and reports nothing, although sp(false) has already run.
        case OutOfBanance:
            this.resultListener.onFailed("");
            break;
        default:
            break;
        }
    }

}
