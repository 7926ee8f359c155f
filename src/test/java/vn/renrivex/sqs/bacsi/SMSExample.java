/*
 * Runs the SMS plugin named in config.xml once under Robolectric, with the message and phone taken
 * from system properties. It then plays the network by answering the plugin's sent and delivery
 * reports with a chosen code, and the log, page statements included, goes to standard output.
 */
package vn.renrivex.sqs.bacsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import javax.xml.xpath.XPathFactory;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.xml.sax.InputSource;

/** Plays the host's part; see README. */
@RunWith(RobolectricTestRunner.class)
public class SMSExample {
	@Test
	public void run() throws Exception {
		// Echoes every log line to the console, including the page statements that the stub Plugin
		// logs under "JavaScript".
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		String service = XPathFactory.newInstance().newXPath().evaluate("//plugin[@name='SMS']/@value",
				new InputSource("src/main/res/xml/config.xml"));
		Plugin plugin = (Plugin) Class.forName(service).getDeclaredConstructor().newInstance();
		plugin.ctx = () -> context;
		JSONArray args = new JSONArray();
		// An unset property is skipped, so giving only -Dphone yields a one-element array with the
		// phone where the message belongs.
		for (String name : new String[] {"message", "phone"}) {
			if (System.getProperty(name) != null) {
				args.put(System.getProperty(name));
			}
		}
		PluginResult result = plugin.execute("SendSMS", args, "SMS1");
		System.out.println("PluginResult: " + result.getStatus() + " " + result.getMessage());
		TextSmsParams text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (text != null) {
			// Reads the system property "result" and defaults to RESULT_OK, so -Dresult can try a
			// failure code.
			int code = Integer.getInteger("result", Activity.RESULT_OK);
			System.out.println("Network: text to " + text.getDestinationAddress() + ": " + text.getText() + ", answers " + code);
			text.getSentIntent().send(context, code, null);
			text.getDeliveryIntent().send(context, code, null);
			// Runs the queued broadcasts so the plugin's receivers react before the test returns.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
