/*
 * Checks the channel plug-in's adapters under Robolectric: the factory hands out one shared
 * instance of each adapter whatever id it gets, the simulated pay dialog's buttons reach the
 * listener, recharge is answered according to CarrierBilling's paid flag, and a paid flag set for
 * an id reads back. Each test gets a new activity and list, and the @After step clears
 * CarrierBilling's flag so it can't carry into the next test.
 */
package com.belsanex.cn.ganga.offline.yijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.basic.SFIAdapterFactory;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import carrier.CarrierBilling;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

	/**
	 * A field initializer, so JUnit builds a new activity for each test method.
	 */
	private final AppActivity activity = Robolectric.setupActivity(AppActivity.class);

	private final List<String> heard = new ArrayList<String>();

	private SFIAdapterFactory factory;

	private SFPayAdapter pay;

	@Before
	public void load() throws Exception {
		factory = HostRun.load();
		pay = factory.createPayAdapter(activity, "0");
	}

	@After
	public void unpaid() {
		CarrierBilling.setPaid(false);
	}

	@Test
	public void factoryCreatesEachAdapterOnce() {
		assertEquals(0L, factory.getId());
		assertEquals(15, factory.getType());
		// Ids 0 and 1 give the same object, so an adapter created for one id serves them all.
		assertSame(factory.createBasicAdapter(activity, "0"), factory.createBasicAdapter(activity, "1"));
		assertSame(factory.createLogoAdapter(activity, "0"), factory.createLogoAdapter(activity, "1"));
		assertSame(pay, factory.createPayAdapter(activity, "1"));
	}

	@Test
	public void basicAdapterKeepsMusicOnAndOpensMoreGamesInTheBrowser() {
		SFBasicAdapter basic = factory.createBasicAdapter(activity, "0");
		basic.onInit(activity);
		assertTrue(basic.isMusicEnabled(activity));
		basic.viewMoreGames(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("com.android.browser", intent.getComponent().getPackageName());
		assertEquals("http", intent.getScheme());
	}

	/**
	 * Idles before reading the dialog because pay shows it through the main looper, and after the
	 * click so the listener has been called before the test looks.
	 */
	private void payAndPress(int button) {
		pay.pay(activity, "0", HostRun.listener(heard));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void simulatedPayButtonsReachTheListenerAndCancelResets() {
		payAndPress(DialogInterface.BUTTON_POSITIVE);
		payAndPress(DialogInterface.BUTTON_NEGATIVE);
		// Positive was pressed first, so its answer, onFailed, comes first.
		assertEquals(List.of("onFailed 模拟支付失败", "onSuccess 模拟支付成功"), heard);
		pay.pay(activity, "0", HostRun.listener(heard));
		// Set just before the cancel so the assert below shows that cancelling the dialog clears
		// it; the cancel adds no answer to heard.
		SFUtilsInterface.sp(true);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SFUtilsInterface.state);
		assertEquals(2, heard.size());
	}

	@Test
	public void rechargeIsAnsweredThroughThePaymentSdk() throws Exception {
		HostRun.writePayFiles(activity, 100);
		// The first recharge runs while CarrierBilling is unpaid and is answered onFailed; the
		// second, after setPaid(true), onSuccess, both with an empty message.
		assertTrue(pay.recharge(activity, "0", 100, "coins", "player", HostRun.listener(heard)));
		shadowOf(Looper.getMainLooper()).idle();
		CarrierBilling.setPaid(true);
		assertTrue(pay.recharge(activity, "0", 100, "coins", "player", HostRun.listener(heard)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onFailed ", "onSuccess "), heard);
	}

	@Test
	public void paidFlagIsKept() {
		assertFalse(pay.isPaid(activity, "3"));
		pay.setPaid(activity, "3");
		assertTrue(pay.isPaid(activity, "3"));
	}
}
