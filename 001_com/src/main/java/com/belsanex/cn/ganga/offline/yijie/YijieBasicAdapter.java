/*
 * Basic channel adapter that reports music as enabled and passes init, lifecycle and showUI calls
 * straight to SFBasicAdapterBase. Its only behaviour of its own is viewMoreGames, which opens a
 * fixed address with a view intent. It prefers the stock Android browser activity and falls back
 * to whatever activity the system resolves.
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapterBase;

/**
 * <p>
 * Description:基本类
 * </p>
 */

public final class YijieBasicAdapter extends SFBasicAdapterBase {

	/**
	 * 是否支持音乐
	 */
	@Override
	public final boolean isMusicEnabled(Context context) {
		return true;
	}

	/**
	 * 初始化
	 */
	@Override
	public final void onInit(final Context activity) {
		super.onInit(activity);
	}

	/**
	 * 回收
	 */
	@Override
	public final void onDestroy(Context context) {
		super.onDestroy(context);
	}

	/**
	 * 暂停
	 */
	@Override
	public final void onPause(Context context) {
		super.onPause(context);
	}

	/**
	 * 重新开始
	 */
	@Override
	public final void onResume(Context context) {
		super.onResume(context);
	}

	/**
	 * 显示UI
	 */
	@Override
	public final void showUI(Context context) {
		super.showUI(context);
	}
	
	@Override
	public final void viewMoreGames(Context context) {
		// The string is built from the byte array with the platform default charset and then
		// parsed as a Uri.
		String raw = new String(new byte[] { 104, 116, 116, 112, 58, 47, 47, 109, 46, 107, 103, 97, 109, 101,
				46, 99, 111, 109, 46, 99, 110, 47, 105, 110, 100, 101, 120, 46, 104, 116, 109, 108 });
		// A null context makes the call do nothing.
		if (context != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(raw));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// 指定用系统浏览器打开，没有系统浏览器时用默认浏览器
				intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
				// If the stock browser component isn't installed, clearing the component lets the
				// system choose any handler. Any exception from resolving or starting is printed
				// and swallowed.
				if (intent.resolveActivity(context.getPackageManager()) == null)
					intent.setComponent(null);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
