/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.helper;

public interface SFIPayResultListener {

	void onSuccess(String message);

	void onFailed(String message);

	void onCanceled(String message);
}
