/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

/**
 * The host's defaults, which do nothing here.
 */
public abstract class SFBasicAdapterBase implements SFBasicAdapter {

	@Override
	public void onInit(Context context) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void showUI(Context context) {
	}
}
