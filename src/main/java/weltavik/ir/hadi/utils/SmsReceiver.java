package weltavik.ir.hadi.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;

import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;

/**
 * Passes an activation code from an incoming SMS to listener, which must be set before a matching
 * message arrives.
 */
public class SmsReceiver extends BroadcastReceiver {

    private int retryCount = 2;
    public SmsCodeListener listener;
    SignInOrUpRepository dataSource;

    @Override
    public void onReceive(Context context, Intent intent) {
        dataSource = new SignInOrUpRepository(context);
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            // Only the first PDU is decoded; any later PDUs of the same delivery are not read.
            SmsMessage message = SmsMessage.createFromPdu((byte[])pdus[0]);
            String msg_from = message.getOriginatingAddress();
            String msgBody = message.getDisplayMessageBody();

            //---process the code received

            new StringBuilder("SMS message sender: ").append(msg_from);
            new StringBuilder("SMS message text: ").append(msgBody);
            context.getSystemService(Context.TELEPHONY_SERVICE);
            String regCode;
            // The code is handed on only when READ_PHONE_STATE is granted and the body holds the
            // marker text and a line break.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && msgBody.contains("کد فعالساز") && msgBody.contains("\n")) {
                String[] body = msgBody.split("\n");
                // The code is the whole second line of the body.
                regCode = body[1];
                listener.onCodeReceived(regCode);
            }
        }
    }

    public interface SmsCodeListener{
         void onCodeReceived(String code);
    }
}
