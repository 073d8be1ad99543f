/*
 * Turns the alarm broadcast into a started TaskService, so the update check runs in that service
 * while this receiver returns at once.
 */
package ir.tallatix.persiansms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The daily alarm set by Util.SetAlarm lands here and starts the update check.
public class BackgroundProcess extends BroadcastReceiver {
  public static final String ACTION_ALARM = "ir.tallatix.persiansms.ACTION_ALARM";

  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, TaskService.class));
  }
}
