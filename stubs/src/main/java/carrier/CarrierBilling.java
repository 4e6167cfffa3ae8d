/*
 * Stand-in for the carrier billing services (SMS, CMCC and WAP charges), which can't be reached
 * here. It logs each charge and answers on the main looper, never synchronously. It answers unpaid
 * unless a test's own call to setPaid(true) says otherwise.
 */
package carrier;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public final class CarrierBilling {

	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void charge(String module, String code, int price, Consumer<Boolean> answer) {
		Log.i("CarrierBilling", "charge " + module + " code=" + code + " price=" + price);
		final boolean result = paid;
		new Handler(Looper.getMainLooper()).post(() -> answer.accept(result));
	}
}
