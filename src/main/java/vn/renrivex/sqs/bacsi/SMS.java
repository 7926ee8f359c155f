/*
 * Sends a text message for the JavaScript side of a Cordova app and reports the outcome back by
 * calling JavaScript functions. execute handles the "SendSMS" action, reads the message and number
 * from the argument array, and passes them to sendSMS, returning OK once the send is handed off.
 * On its first call, sendSMS registers two broadcast receivers, one for the sent result and one
 * for the delivery result. It then gives the message to SmsManager with pending intents that
 * trigger those receivers, which call SMS.onSuccess, SMS.onError or SAYQ.hideOverlay in the page.
 */
package vn.renrivex.sqs.bacsi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SMS extends Plugin{
	public final String ACTION_SEND_SMS = "SendSMS";
	/**
	 * Gap lets the anonymous receivers reach the plugin's sendJavascript through a field.
	 */
	public final Plugin Gap = this;
	/**
	 * Set to true after the first sendSMS call, so later sends reuse the same two receivers
	 * instead of adding duplicates that would each fire the callbacks again.
	 */
	private boolean receiversRegistered = false;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Any action other than SendSMS falls through and returns INVALID_ACTION.
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		String tel = "";
		String msg = "";
		
		if(action.equals(ACTION_SEND_SMS)){
	      	// args: [message, phone number]
	      	try {
	      		// Index 1 holds the number and index 0 the message; a missing or non-string entry
	      		// throws JSONException, which yields ERROR.
	      		tel = args.getString(1);
	      		msg = args.getString(0);
	      		sendSMS(tel, msg);
	      		// OK only means the message was handed off; the real outcome arrives later through
	      		// the receivers.
	      		result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				LOG.e("SMS Plugin", "SMS error" + e.getMessage());
			}
		}
		return result;
	}
	
	public void sendSMS(String tel, String msg){
		Context ct = this.ctx.getContext();
		LOG.d("Number", tel);
		LOG.d("MSG", msg);
		try {			
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";
			
			// Both pending intents use request code 0 but different actions, so they stay
			// distinct.
			PendingIntent sentPI = PendingIntent.getBroadcast(ct, 0, new Intent(SENT), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(ct, 0, new Intent(DELIVERED), 0);
			
			if(!receiversRegistered){
			//---when the SMS has been sent---
			ct.registerReceiver(new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		        // Result codes not listed here produce no callback.
		        switch (getResultCode())
		        {
		            case Activity.RESULT_OK:
		                Gap.sendJavascript("SMS.onSuccess();");
		                LOG.e("SMS", "OK");
		                break;
		            case Activity.RESULT_CANCELED:
		                Gap.sendJavascript("SMS.onError('Do lỗi dịch vụ nhà mạng nên tin nhắn của bạn chưa được gửi đi.');");
		                break;
		            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		            	Gap.sendJavascript("SMS.onError('Do có lỗi không xác định nên tin nhắn của bạn chưa được gửi đi.');");
		            	LOG.e("SMS", "FAIL");
		                break;
		            case SmsManager.RESULT_ERROR_RADIO_OFF:
		            	Gap.sendJavascript("SMS.onError('Do sóng mạng chưa bật nên tin nhắn của bạn chưa được gửi đi.');");
		                break;
		            case SmsManager.RESULT_ERROR_NULL_PDU:
		            	Gap.sendJavascript("SMS.onError('Do lỗi Null PDU nên tin nhắn của bạn chưa được gửi đi.');");
		                break;
		            case SmsManager.RESULT_ERROR_NO_SERVICE:
		            	Gap.sendJavascript("SMS.onError('Do không có tín hiệu mạng nên tin nhắn của bạn chưa được gửi đi.');");
		            	break;
		        }
		    }
			}, new IntentFilter(SENT));
			
			//---when the SMS has been delivered---
			ct.registerReceiver(new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		        switch (getResultCode())
		        {
		            case Activity.RESULT_OK:
		                Gap.sendJavascript("SMS.onSuccess();");
		                break;
		            case Activity.RESULT_CANCELED:
		                Gap.sendJavascript("SMS.onError('Do lỗi dịch vụ nhà mạng nên tin nhắn của bạn chưa được gửi đi.');");
		                break;                        
		            // Any delivery result other than OK or canceled only hides the overlay.
		            default:
		            	Gap.sendJavascript("SAYQ.hideOverlay();");
		            	break;
		        }
		    }
			}, new IntentFilter(DELIVERED));
			receiversRegistered = true;
			}
			
	    SmsManager sms = SmsManager.getDefault();
	    sms.sendTextMessage(tel,null,msg,sentPI,deliveredPI);
		}catch(Exception ex) {
			// Any exception in sendSMS, including one from SmsManager, is reported through
			// SMS.noSMS rather than thrown back to execute.
			Gap.sendJavascript("SMS.noSMS('Tin nhắn của bạn không thể gửi đi trên thiết bị này.');");
		}
	}
}
