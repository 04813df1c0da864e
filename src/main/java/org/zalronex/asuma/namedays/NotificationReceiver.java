/*
 * Opens the SMS-sending screen whenever its broadcast arrives, passing a fixed message body as an
 * extra.
 */
package org.zalronex.asuma.namedays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("namedays","Notification receiver "+intent.getAction());
        Intent sendIntent=new Intent(context, SendSMSActivity.class);
        sendIntent.putExtra("sms_body","sveicu");
        // Needed because a receiver's context has no activity task to start into.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }
}
