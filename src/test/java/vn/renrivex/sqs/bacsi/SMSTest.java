/*
 * Checks the SMS plugin's SendSMS action under Robolectric. Each test calls execute, inspects what
 * reached the shadow SmsManager, and plays the network by firing the sent or delivery
 * PendingIntent with a result code. The page is the stub's log tag "JavaScript", so page() fires a
 * report, idles the main looper and returns what was logged.
 */
package vn.renrivex.sqs.bacsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(RobolectricTestRunner.class)
public class SMSTest {
	private final SMS sms = new SMS();
	{
		// The instance initializer runs for every test's fresh SMS and hands it the application
		// context through the single-method CordovaInterface.
		sms.ctx = RuntimeEnvironment::getApplication;
	}

	private PluginResult send(Object... args) {
		// Arguments keep their order, message first and then phone.
		return sms.execute("SendSMS", new JSONArray(List.of(args)), "cb");
	}

	private TextSmsParams lastText() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** What reached the page when the network answered the report with the code. */
	private List<String> page(PendingIntent report, int code) throws Exception {
		// The log is cleared first so only the statements caused by this report are returned.
		ShadowLog.clear();
		report.send(RuntimeEnvironment.getApplication(), code, null);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("JavaScript").stream().map(log -> log.msg).toList();
	}

	@Test
	public void sendsTheTextAndTellsThePageItWasSent() throws Exception {
		assertEquals(PluginResult.Status.OK, send("Xin chào", "0912345678").getStatus());
		assertEquals("0912345678", lastText().getDestinationAddress());
		assertEquals("Xin chào", lastText().getText());
		send("Xin chào", "0912345678");
		assertEquals(List.of("SMS.onSuccess();"), page(lastText().getSentIntent(), Activity.RESULT_OK));
	}

	@Test
	public void eachNetworkAnswerGivesItsOwnStatement() throws Exception {
		send("Xin chào", "0912345678");
		Set<String> errors = new HashSet<>();
		// Fires one cancel code and four SmsManager error codes at the same sent intent, and each
		// must yield exactly one onError statement.
		for (int code : new int[] {Activity.RESULT_CANCELED, SmsManager.RESULT_ERROR_GENERIC_FAILURE,
				SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_NO_SERVICE}) {
			List<String> statements = page(lastText().getSentIntent(), code);
			assertEquals(1, statements.size());
			assertTrue(statements.get(0).startsWith("SMS.onError('"));
			errors.add(statements.get(0));
		}
		// Five distinct strings mean that no two codes share a statement.
		assertEquals(5, errors.size());

		PendingIntent delivery = lastText().getDeliveryIntent();
		assertEquals(List.of("SMS.onSuccess();"), page(delivery, Activity.RESULT_OK));
		assertTrue(page(delivery, Activity.RESULT_CANCELED).get(0).startsWith("SMS.onError('"));
		// On the delivery report, a generic failure is expected only to hide the overlay rather
		// than report an error.
		assertEquals(List.of("SAYQ.hideOverlay();"), page(delivery, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
	}

	@Test
	public void whatCantBeSentIsNotAttempted() {
		assertEquals(PluginResult.Status.INVALID_ACTION, sms.execute("Call", new JSONArray(), "cb").getStatus());
		assertNull(lastText());

		// A lone message with no phone must fail with a message and send nothing.
		PluginResult result = send("Xin chào");
		assertEquals(PluginResult.Status.ERROR, result.getStatus());
		assertNotNull(result.getMessage());
		assertNull(lastText());

		send("Xin chào", "");
		// An empty phone is expected to call noSMS on the page, and the returned result goes
		// unchecked.
		assertTrue(ShadowLog.getLogsForTag("JavaScript").get(0).msg.startsWith("SMS.noSMS('"));
	}
}
