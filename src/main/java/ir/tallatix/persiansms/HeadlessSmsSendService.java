/*
 * A broadcast receiver that takes no action on any intent it receives.
 */
package ir.tallatix.persiansms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadlessSmsSendService extends BroadcastReceiver {

   @Override
    public void onReceive(final Context context, final Intent intent) {
      //do nothing
    }

}
