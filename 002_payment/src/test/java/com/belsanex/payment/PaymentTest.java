/*
 * Drives the payment flow only through files written to the app's data dir: a .P1 module list, a
 * .P2 pay code table and a command file of switches and limits. Each helper serializes fields with
 * DataOutputStream, XORs every byte with a key and writes the file. The tests then build a
 * PaymentManager and check which module it picks, how the code and description come out, when
 * limits or SIM state refuse SMS, and what reaches callbacks once the main looper runs the carrier
 * answer.
 */
package com.belsanex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belsanex.a.a.p.APaymentResult;
import com.belsanex.android.ahelper.APayment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import carrier.CarrierBilling;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private final Map<String, Object> params = Map.of("@CHARGE", 5);

	/**
	 * Collects APayment answers in arrival order, so a synchronous refusal lands ahead of a
	 * looper-delivered result.
	 */
	private final List<APaymentResult> results = new ArrayList<APaymentResult>();

	/**
	 * CarrierBilling keeps its paid flag in a static field, so it is reset here to keep it from
	 * carrying into the next test.
	 */
	@After
	public void unpaid() {
		CarrierBilling.setPaid(false);
	}

	private void write(String name, Body body, int key) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		body.write(new DataOutputStream(bytes));
		byte[] content = bytes.toByteArray();
		// The compound ^= keeps only the low 8 bits of key for each byte.
		for (int i = 0; i < content.length; i++) {
			content[i] ^= key;
		}
		// init comes first because getDataDir returns null until it has run.
		PayUtils.init(app);
		Files.write(new File(PayUtils.getDataDir(), name).toPath(), content);
	}

	/** The .P1 file: an unknown module id, then the given modules, and one entry with reason "r". */
	private void modules(int entryPayId, ModuleType... types) throws IOException {
		write(ModuleIds.hash(PayUtils.getAppKey(app)) + ".P1", out -> {
			out.writeLong(0);
			// The count includes the extra id 42 written next, which matches no ModuleType.
			out.writeInt(types.length + 1);
			out.writeLong(42);
			for (ModuleType type : types) {
				out.writeLong(ModuleIds.idOf(type));
			}
			out.writeLong(0);
			out.writeInt(1);
			// A single entry: the pay id it applies to, then its reason text.
			out.writeInt(entryPayId);
			out.writeUTF("r");
		}, 0);
	}

	/** The .P2 file: pay id 0 at the given price, code "c@CHARGE", description "d". */
	private void codes(int price) throws IOException {
		write(ModuleIds.hash(PayUtils.getAppKey(app)) + ".P2", out -> {
			// One code: pay id 0, then its price, code text and description.
			out.writeInt(1);
			out.writeInt(0);
			out.writeInt(price);
			out.writeUTF("c@CHARGE");
			out.writeUTF("d");
		}, 0);
	}

	private void commands(int count, Body chunks) throws IOException {
		PayUtils.init(app);
		// clearConfig deletes the command file, so it has to run before the new file is written,
		// not after.
		PaymentLimits.getInstance().clearConfig();
		write(PayHelper.fileNameFor("com.belsanex.a.a.protocols.CommandChunkParser"), out -> {
			// A fixed header int written ahead of the chunk count.
			out.writeInt(-1995896575);
			out.writeInt(count);
			chunks.write(out);
		}, 7);
	}

	/**
	 * Each chunk is a short tag, an int payload length in bytes, then the payload; tag 5 carries
	 * the day limit and tag 6 the month limit. In these tests -1 lets SMS through.
	 */
	private void limits(int day, int month) throws IOException {
		commands(2, out -> {
			out.writeShort(5);
			out.writeInt(4);
			out.writeInt(day);
			out.writeShort(6);
			out.writeInt(4);
			out.writeInt(month);
		});
	}

	/**
	 * A fresh manager on each call, so it rereads whatever files were just written.
	 */
	private PaymentManager manager() {
		PayOptions options = new PayOptions();
		options.setParams(params);
		PaymentManager manager = new PaymentManager();
		new PayContext(app, new PayConfig(app), options).bind(manager);
		manager.loadModuleConfig(app);
		return manager;
	}

	@Test
	public void moduleListAndEntriesComeFromP1() throws IOException {
		PaymentManager manager = new PaymentManager();
		new PayContext(app, new PayConfig(app), new PayOptions()).bind(manager);
		// No .P1 has been written yet, so loading fails.
		assertFalse(manager.loadModuleConfig(app));
		modules(7, ModuleType.WAP, ModuleType.SMS);
		assertTrue(manager.loadModuleConfig(app));
		// the unknown id before WAP is dropped
		assertTrue(manager.isWapFirst());
		assertEquals(7, manager.getModuleConfig().entries.get(0).payId);
		assertEquals("r", manager.getModuleConfig().entries.get(0).reason);
	}

	@Test
	public void paymentPointFollowsModuleOrderAndPreparesTheCode() throws IOException {
		codes(100);
		limits(-1, -1);
		modules(0, ModuleType.SMS, ModuleType.WAP);
		PaymentManager manager = manager();
		// Price 100 passes the open limits, so SMS, listed first, is picked, and "@CHARGE" in the
		// code is replaced by 5.
		assertEquals("c5", manager.getPaymentPoint("0").code);
		assertTrue(manager.currentModule instanceof SmsPayChannel);
		// a WAP module first skips the limits
		limits(0, 0);
		modules(0, ModuleType.WAP, ModuleType.SMS);
		manager = manager();
		// The description stays plain "d" because WAP was chosen first rather than reached as a
		// fallback.
		assertEquals("d", manager.getPaymentPoint("0").description);
		assertTrue(manager.currentModule instanceof WapModule);
	}

	@Test
	public void refusedModulesFallBackToWapWithTheReason() throws IOException {
		codes(100);
		modules(0, ModuleType.SMS);
		// A day limit of 50 is below the price of 100, so SMS is refused, WAP takes over and the
		// description becomes the reason "r", the separator "。" and then "d".
		limits(50, -1);
		PaymentManager manager = manager();
		assertEquals("r。d", manager.getPaymentPoint("0").description);
		assertTrue(manager.currentModule instanceof WapModule);
		limits(-1, 50);
		assertEquals("r。d", manager().getPaymentPoint("0").description);
		limits(-1, -1);
		// Limits are open now, but an absent SIM refuses SMS in the same way.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("r。d", manager().getPaymentPoint("0").description);
		// The SIM is still absent, so SMS is still refused; with no entry for pay id 0 the reason
		// is empty and only the separator stays.
		modules(9, ModuleType.SMS);
		assertEquals("。d", manager().getPaymentPoint("0").description);
	}

	@Test
	public void failedCodeLoadIsRetriedOnTheNextCall() throws IOException {
		limits(-1, -1);
		modules(0, ModuleType.SMS);
		PaymentManager manager = manager();
		// No .P2 exists yet, so no point comes back.
		assertNull(manager.getPaymentPoint("0"));
		codes(100);
		// The same manager finds the code now, so the failed load was not cached.
		assertEquals(100, manager.getPaymentPoint("0").price);
	}

	@Test
	public void oneAPaymentAtATimeAndPaidPricesCountTowardTheLimits() throws IOException {
		codes(100);
		limits(150, -1);
		modules(0, ModuleType.SMS);
		CarrierBilling.setPaid(true);
		APayment.pay(app, "0", results::add, null, params);
		// The first payment is still waiting for its carrier answer on the looper, so this one
		// fails at once.
		APayment.pay(app, "0", results::add, null, params);
		assertEquals(List.of(APaymentResult.Failure), results);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(APaymentResult.Failure, APaymentResult.Success), results);
		assertEquals(100, PayHelper.getUserRecord().dayTotal);
		assertEquals(100, PayHelper.getUserRecord().monthTotal);
		// 100 already paid plus another 100 gives 200, over the day limit of 150, so SMS is
		// refused and WAP's reason shows.
		assertEquals("r。d", manager().getPaymentPoint("0").description);
	}

	@Test
	public void doPayForwardsTheCarrierAnswerOnce() throws IOException {
		codes(100);
		limits(-1, -1);
		modules(0, ModuleType.SMS);
		PaymentManager manager = manager();
		List<Boolean> answers = new ArrayList<Boolean>();
		PayCallback callback = new PayCallback() {
			@Override
			public void onPayResult(boolean success) {
				answers.add(success);
			}
		};
		PaymentPoint point = manager.getPaymentPoint("0");
		assertTrue(manager.doPay(point, callback));
		// Running the looper delivers CarrierBilling's answer, which is false because paid was
		// never set.
		shadowOf(Looper.getMainLooper()).idle();
		// A second, direct result after the first answer adds nothing to answers.
		manager.onPayResult(true);
		assertEquals(List.of(false), answers);
		// The failed payment adds nothing to the totals.
		assertEquals(0, PayHelper.getUserRecord().dayTotal);
		// the next payment needs a fresh getPaymentPoint
		assertFalse(manager.doPay(point, callback));
	}

	@Test
	public void commandFileSetsSwitchesAndLimits() throws IOException {
		// Seven chunks match the count of 7; every string payload is 3 bytes, a 2-byte length plus
		// one character.
		commands(7, out -> {
			out.writeShort(2);
			out.writeInt(3);
			out.writeUTF("n");
			out.writeShort(3);
			out.writeInt(3);
			out.writeUTF("f");
			out.writeShort(9);
			out.writeInt(2);
			out.writeShort(1);
			out.writeShort(1);
			out.writeInt(1);
			out.writeByte(1);
			out.writeShort(4);
			out.writeInt(1);
			out.writeByte(1);
			out.writeShort(5);
			out.writeInt(4);
			out.writeInt(10);
			out.writeShort(6);
			out.writeInt(4);
			out.writeInt(20);
		});
		PaymentLimits limits = PaymentLimits.getInstance();
		assertEquals("n", limits.getPaymentName());
		assertEquals("f", limits.getPaymentDesc());
		assertFalse(limits.isEnabled());
		assertEquals(1, limits.getAuthCodeFlag());
		assertEquals(10, limits.getDayLimit());
		assertEquals(20, limits.getMonthLimit());
		// Clearing restores the enabled switch and, as checked next, removes the command file.
		limits.clearConfig();
		assertTrue(limits.isEnabled());
		assertFalse(new File(PayUtils.getDataDir(),
				PayHelper.fileNameFor("com.belsanex.a.a.protocols.CommandChunkParser")).exists());
	}

	@Test
	public void manifestSetsDefaultLimitsAndThePlaceholderAppIdRefuses() throws Exception {
		Bundle meta = new Bundle();
		meta.putString("APP_ID", "{YOUR_APP_ID}");
		meta.putInt("RUN_MODE", 1);
		meta.putInt("SDK_LEVEL", 2);
		// This has to happen before the first PayUtils.init in this test, since init does not
		// reread the manifest for the same application.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		codes(100);
		modules(0, ModuleType.WAP);
		// The PaymentLimits singleton is reset so getInstance builds it again from the new
		// SDK_LEVEL of 2, giving 3000 a day and 10000 a month.
		Field instance = PaymentLimits.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertEquals(3000, PaymentLimits.getInstance().getDayLimit());
		assertEquals(10000, PaymentLimits.getInstance().getMonthLimit());
		CarrierBilling.setPaid(true);
		APayment.pay(app, "0", results::add, null, params);
		shadowOf(Looper.getMainLooper()).idle();
		// Even with only WAP listed and the carrier set to paid, the placeholder APP_ID makes the
		// payment fail.
		assertEquals(List.of(APaymentResult.Failure), results);
	}
}
