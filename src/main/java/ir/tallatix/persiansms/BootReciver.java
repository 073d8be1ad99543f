/*
 * When a broadcast arrives, this re-arms the app's alarm through Util.SetAlarm, but only if the
 * stored auto-check setting is on.
 */
package ir.tallatix.persiansms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Util.getAutoCheck(context))
      Util.SetAlarm(context);
  }
}
