/*
 * Drives the channel plug-in as a host would, under Robolectric: the factory is loaded by
 * reflection, its basic, pay and logo adapters are created with the activity, and each result is
 * printed. Pay answers through a dialog, so the main looper is idled before the dialog is read and
 * again after its button is clicked. Recharge reads the payment SDK's files, so writePayFiles must
 * run before it.
 */
package com.belsanex.cn.ganga.offline.yijie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.basic.SFIAdapterFactory;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.belsanex.payment.ModuleIds;
import com.belsanex.payment.ModuleType;
import com.belsanex.payment.PayHelper;
import com.belsanex.payment.PayUtils;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the SF host's part and no more: loads the channel plug-in by name, creates its adapters,
 * calls each of them and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

	/**
	 * Goes through the no-argument constructor found by reflection, so a missing class or
	 * constructor fails the run with an exception when it runs.
	 */
	static SFIAdapterFactory load() throws Exception {
		return (SFIAdapterFactory) Class.forName("com.belsanex.cn.ganga.offline.yijie.SFChannelAdapterAHelper")
				.getDeclaredConstructor().newInstance();
	}

	/** Writes the payment SDK's module list (WAP alone) and the pay code of pay id 0. */
	static void writePayFiles(Context context, int price) throws IOException {
		// Both files share one name built from the app key, the same name PayConfig.getCodePath
		// uses for the .P2 file.
		String name = PayHelper.fileNameFor(PayUtils.getAppKey(context));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(0);
		out.writeInt(1);
		out.writeLong(ModuleIds.idOf(ModuleType.WAP));
		out.writeLong(0);
		out.writeInt(0);
		Files.write(new File(PayUtils.getDataDir(), name + ".P1").toPath(), bytes.toByteArray());
		// reset empties the buffer but keeps the stream, so the .P2 bytes start at zero and hold
		// none of the .P1 bytes.
		bytes.reset();
		// Laid out as PayModule.loadCodesFromFile reads it: one point, pay id 0, the given price,
		// then the code and the description; writeUTF puts a two-byte length before each, which is
		// what readString(-1, 2) reads.
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(price);
		out.writeUTF("@CHARGE:@APPUSER");
		out.writeUTF("coins");
		Files.write(new File(PayUtils.getDataDir(), name + ".P2").toPath(), bytes.toByteArray());
	}

	/**
	 * Adds each answer as its callback name and message to the shared list, so one list shows the
	 * order of answers across several calls.
	 */
	static SFIPayResultListener listener(List<String> heard) {
		return new SFIPayResultListener() {
			@Override
			public void onSuccess(String message) {
				heard.add("onSuccess " + message);
			}

			@Override
			public void onFailed(String message) {
				heard.add("onFailed " + message);
			}

			@Override
			public void onCanceled(String message) {
				heard.add("onCanceled " + message);
			}
		};
	}

	@Test
	public void run() throws Exception {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		SFIAdapterFactory factory = load();
		SFBasicAdapter basic = factory.createBasicAdapter(activity, "0");
		SFPayAdapter pay = factory.createPayAdapter(activity, "0");
		System.out.println("factory id " + factory.getId() + ", type " + factory.getType() + ", logo view "
				+ factory.createLogoAdapter(activity, "0").getAnimationView(activity, false, null));
		basic.onInit(activity);
		System.out.println("music enabled: " + basic.isMusicEnabled(activity));
		List<String> heard = new ArrayList<String>();
		pay.pay(activity, "0", listener(heard));
		Looper main = Looper.getMainLooper();
		shadowOf(main).idle();
		// HostTest shows that the negative button of this dialog is answered with onSuccess.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main).idle();
		writePayFiles(activity, 100);
		System.out.println("recharge started: " + pay.recharge(activity, "0", 100, "coins", "player", listener(heard)));
		shadowOf(main).idle();
		System.out.println("pay, recharge: " + heard);
		System.out.println("paid before: " + pay.isPaid(activity, "0"));
		pay.setPaid(activity, "0");
		System.out.println("paid after: " + pay.isPaid(activity, "0"));
		basic.viewMoreGames(activity);
		// viewMoreGames returns nothing, so the intent the shadow recorded is what shows where it
		// went.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("more games: " + intent.getAction() + " " + intent.getCategories() + " " + intent.getComponent());
	}
}
