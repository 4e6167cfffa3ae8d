/*
 * Keeps the running activity and a main-looper handler in static fields; the handler turns message
 * 10001 into the update dialog and 10002 into the save-data reminder, and ignores any other code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The app's start. The game's native code asks for the update prompts through sHandler.
 */
public class AppActivity extends Activity {

	public static Context mContext;

	public static Handler sHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created in onCreate, so it stays null until an activity has started, and a message sent
		// from any thread runs on the UI thread.
		sHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10001:
					UMengStatistics.popUpdateDialog();
					break;
				case 10002:
					UMengStatistics.remindUpdateSaveDate();
					break;
				default:
					break;
				}
			}
		};
	}
}
