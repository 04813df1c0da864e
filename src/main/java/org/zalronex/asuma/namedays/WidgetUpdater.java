/*
 * Turns any received broadcast into a widget update broadcast, so NamedaysWidget redraws whenever
 * this receiver fires.
 */
package org.zalronex.asuma.namedays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdater extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent updateIntent = new Intent(context, NamedaysWidget.class);
        updateIntent.setAction(NamedaysWidget.updateAction);
        context.sendBroadcast(updateIntent);
    }
}
