/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

public interface SFBasicAdapter {

	boolean isMusicEnabled(Context context);

	void onInit(Context context);

	void onDestroy(Context context);

	void onPause(Context context);

	void onResume(Context context);

	void showUI(Context context);

	void viewMoreGames(Context context);
}
