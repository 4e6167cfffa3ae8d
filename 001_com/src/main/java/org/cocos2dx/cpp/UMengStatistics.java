/*
 * Holds the state for app-update prompts and builds their dialogs. showMessage and
 * remindSaveDateUpdate store the message, URL and force flag in static fields and post message
 * 10001 or 10002 to AppActivity.sHandler. popUpdateDialog and remindUpdateSaveDate then build
 * dialogs from those shared fields, so a store made before a dialog is built replaces the earlier
 * values. The page-view and event methods are empty.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class UMengStatistics {
	/**
	 * Copy of mBForce taken when the update dialog is built; the value 1 selects the forced
	 * behaviour.
	 */
	private static int IS_FORCE_UPDATE;
	//是否已经有提示版本更新对话框弹出
	public static boolean isHaveDialogShow = false; 

	private static String mMsg;
	private static String mUrl;
	private static int mBForce;
	private static AlertDialog.Builder SaveDatabuilder;
	public static void beginLogPageView(String key) {
	}

	public static void endLogPageView(String key) {
	}

	public static void MobEvent(String key, String Key_) {
	}
	private static AlertDialog.Builder builder;
	/**
	 * Only records the values and sends message 10001; nothing is shown directly by this call.
	 */
	public static void showMessage(String msg, String url, int bForce) {
		mMsg = msg;
		mUrl = url;
		mBForce = bForce;
		Log.v("bubble","mUrl："+mUrl);
		AppActivity.sHandler.sendEmptyMessage(10001);

	}

	public static void remindSaveDateUpdate(String msg, String url, int bForce) {
		mMsg = msg;
		mUrl = url;
		mBForce = bForce;
		AppActivity.sHandler.sendEmptyMessage(10002);

	}

	public static void remindUpdateSaveDate() {
		// The builder is created once with AppActivity.mContext and then reused, so each call
		// overwrites its message and listeners before creating a new dialog.
		if (SaveDatabuilder == null) {
			SaveDatabuilder = new AlertDialog.Builder(AppActivity.mContext);
		}

		SaveDatabuilder.setMessage(mMsg);
		SaveDatabuilder.setTitle("提示");
		SaveDatabuilder.setCancelable(false);
		SaveDatabuilder.setPositiveButton("確認",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming ends the app process. The dialog is not cancelable and Back
						// also kills the process, so there is no way to close it and keep running.
						android.os.Process.killProcess(android.os.Process.myPid());

					}
				});
		SaveDatabuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {  
                      
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
                switch (keyCode) {  
                case KeyEvent.KEYCODE_BACK:  
  
                                                dialog.dismiss();
                                                
                                                android.os.Process.killProcess(android.os.Process.myPid()); 
                    // Back is consumed. Other keys return false so the dialog handles them
                    // normally.
                    return true;  
                default:  
                    return false;  
                }  
            }  
        });
		
		SaveDatabuilder.create().show();
	}
	
	 public static void popUpdateDialog(){
		 // The flag stops a second update dialog from stacking. It is cleared only by the cancel
		 // or confirm buttons, or by Back just before the process is killed.
		 if(isHaveDialogShow==true){
			 return;
		 } 
		 isHaveDialogShow = true;
		 IS_FORCE_UPDATE = mBForce;
		 Log.v("tester","showMessage:"+mMsg+"  "+mUrl+"  "+mBForce);
	      // 每次新建，不带上次的取消按钮或返回键监听
	      builder = new AlertDialog.Builder(AppActivity.mContext);

			builder.setMessage(mMsg);
			builder.setTitle("提示");
			builder.setCancelable(false);
			// Example: bForce 1 gives only a confirm button, and Back kills the process. Any other
			// value, such as 0, adds a cancel button, and Back does nothing because the dialog is
			// not cancelable.
			if (IS_FORCE_UPDATE != 1)
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHaveDialogShow = false;
							dialog.dismiss();
						}
					});
			
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHaveDialogShow = false;
							dialog.dismiss();

							// Starts the download flow with the URL and force flag currently held
							// in the static fields.
							UpdateApp mUpdateApp = new UpdateApp(
									AppActivity.mContext, mUrl, mBForce);
							mUpdateApp.showDownloadDialog();
						}
					});
			if (IS_FORCE_UPDATE==1)
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {  
                    
		            @Override  
		            public boolean onKey(DialogInterface dialog, int keyCode,  
		                    KeyEvent event) {  
		                switch (keyCode) {  
		                case KeyEvent.KEYCODE_BACK:  
		  
		                                                isHaveDialogShow = false;
		                                                
		                                                android.os.Process.killProcess(android.os.Process.myPid()); 
		                    return true;  
		                default:  
		                    return false;  
		                }  
		            }  
		        });
			builder.create().show();  
	}  
	
}
