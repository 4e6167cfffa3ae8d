/*
 * Downloads an APK from a URL on a background thread into the app's external files directory, then
 * asks the system to install it. showDownloadDialog shows a progress dialog and starts the thread.
 * The thread reports progress, completion and failure as messages to mHandler, which updates the
 * bar, installs, or shows an error toast. Before installing, the file must have the same package
 * name and signatures as the running app. In forced mode there is no cancel button, and Back kills
 * the process.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belsanex.bubble.mx.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateApp {
	private Context mContext;
	/**
	 * These two paths are static, so constructing a new instance overwrites them for every
	 * instance.
	 */
	private static String savePath;
	private static String saveFileName;
	private Dialog downloadDialog;
	private Thread downLoadThread;
	private ProgressBar mProgress;
	public static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	/**
	 * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
	 */
	private int progress;
	/**
	 * Set by the cancel button on the dialog's thread and checked by the download loop on each
	 * pass; volatile makes the change visible to that loop.
	 */
	private volatile boolean INTERCEPT_FLAG = false;
	private boolean IS_FORCE = false;
	private String apkUrl;

	public UpdateApp(Context context, String apkUrl,int IS_FORCE) {
		this.apkUrl = apkUrl;
		mContext = context;
		// An empty path means external storage was not mounted, and showDownloadDialog then
		// refuses to start.
		savePath = this.getSDPath();
		saveFileName = savePath + "/bubble.apk";
		if (IS_FORCE==1)
			this.IS_FORCE = true;
		else
			this.IS_FORCE = false;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * these cases run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			case DOWN_FAIL:
				// In forced mode the dialog stays up after a failure, which leaves Back as the way
				// out.
				if (!IS_FORCE)
					downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream ins = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(apkUrl);
				 Log.v("bubble", "URL:"+url);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				ins = conn.getInputStream();
				File file = new File(savePath);
				if (file.exists())
					file.delete();
				file.mkdir();
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[2048];
				
				do {
					int numread = ins.read(buf);
					
					// Math.max keeps the end-of-stream value of -1 from lowering the count.
					count += Math.max(numread, 0);
					Log.v("tester:","下载进度=="+count);
					// Example: 1024000 bytes read of a 2048000-byte length gives 0.5 × 100 = 50.
					progress = (int) (((float) count  / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					
					// A read of zero or less is treated as the end of the stream. Installation is
					// then signalled after a 1500 ms delay.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessageDelayed(DOWN_OVER, 1500);//下载完成
						break;
					}
					fos.write(buf,0,numread);
				} while (!INTERCEPT_FLAG);
 
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				// The streams and the connection are released after success, cancellation or an
				// I/O error alike.
				closeQuietly(fos);
				closeQuietly(ins);
				if (conn != null)
					conn.disconnect();
			}
		}
	};

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the file is missing, installApk returns without any message.
		if (!apkfile.exists())
			return;
		// A package or signature mismatch is reported the same way as a download failure.
		if (!isOwnPackage(apkfile)) {
			mHandler.sendEmptyMessage(DOWN_FAIL);
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);

		// A plain file Uri is sent with the package-archive MIME type.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		mContext.startActivity(i);

	}

	// 只安装与本应用包名、签名都相同的安装包
	private boolean isOwnPackage(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo apk = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		try {
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// apk is null when the archive can't be parsed, which fails the check. Arrays.equals
			// compares the signature arrays element by element, in order.
			return apk != null && own.packageName.equals(apk.packageName) && Arrays.equals(own.signatures, apk.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 应用自己的外部存储目录，不放在共享的根目录
			sdDir = mContext.getExternalFilesDir(null).toString();
		}

		return sdDir;
	}

	public void showDownloadDialog() {
		// 没有可用的存储卡时不下载
		if (savePath.equals("") || savePath.length() == 0) {
			Toast.makeText(AppActivity.mContext, "检查sdcard是否可用？", Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.updateprogress, null);
		mProgress = v.findViewById(R.id.progress);
		builder.setView(v);
		if (!IS_FORCE)
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Sets the flag that the download loop polls. Bytes already written stay in
					// the file.
					INTERCEPT_FLAG = true;
				}
			});
		// The dialog is created once per instance, and later calls reuse it.
		if (downloadDialog == null) {
			downloadDialog = builder.create();
			downloadDialog.setCanceledOnTouchOutside(false);
			
		}
		// In forced mode Back dismisses the dialog and kills the process, while other keys pass
		// through.
		if (IS_FORCE)
{
			downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
                
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode,  
	                    KeyEvent event) {  
	                switch (keyCode) {  
	                case KeyEvent.KEYCODE_BACK:  
	  
	                                                dialog.dismiss();
	                                                
	                                                android.os.Process.killProcess(android.os.Process.myPid()); 
	                    return true;  
	                default:  
	                    return false;  
	                }  
	            }  
	        });

		}
		downloadDialog.show();

		// Each call starts a new download thread, right after the dialog is shown.
		downloadApk();
	}

}
