/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

public interface SFPayAdapter {

	byte[] call(Context context, byte[] data);

	void pay(Context context, String payCode, SFIPayResultListener listener);

	boolean recharge(Context context, String payCode, int type, String text, String tag,
			SFIPayResultListener listener);

	boolean isPaid(Context context, String payCode);

	void setPaid(Context context, String payCode);

	void showUI(Context context);
}
