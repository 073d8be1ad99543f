/*
 * Drives the start screen: each row's action, the first start, the daily-check toggle and the boot
 * broadcast. Alarms are counted through the shadow AlarmManager.
 */
package ir.tallatix.persiansms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

  /**
   * setupActivity runs onCreate through onResume, so first-start work and the alarm are done on
   * return.
   */
  private ListView start() {
    return (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.list);
  }

  private int alarms() {
    return shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
  }

  @Test
  public void entriesOpenTheirScreens() {
    ListView list = start();
    // Rows 0 to 2 open screens; row 3 opens the text mode dialog, which can be cancelled because
    // that row passes true.
    assertEquals(5, list.getAdapter().getCount());
    Class<?>[] screens = { OnlineFiles.class, LocalFiles.class, SendYour.class };
    for (int i = 0; i < screens.length; i++) {
      list.performItemClick(null, i, i);
      assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
    }
    list.performItemClick(null, 3, 3);
    assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

    // With no active network, row 0 starts nothing and shows the alert instead.
    shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    list.performItemClick(null, 0, 0);
    assertEquals(null, nextStarted());
    Dialog alert = ShadowDialog.getLatestDialog();
    assertEquals("اتصال به اینترنت برقرار نیست .", ((TextView) alert.findViewById(R.id.message)).getText().toString());
  }

  @Test
  public void firstStartAsksTheTextModeAndTurnsTheDailyCheckOn() {
    // Clearing removes the values setUpTasks saved, so this start runs as a first start.
    prefs.edit().clear().commit();
    start();
    assertTrue(Util.getAutoCheck(context));
    assertEquals(1, alarms());
    Dialog modes = ShadowDialog.getLatestDialog();
    // The first-start dialog passes false, so it cannot be cancelled until a mode is chosen.
    assertFalse(shadowOf(modes).isCancelable());
    // The dialog holds the mode list inside R.id.custom. Picking row 2 saves text_type "2" and
    // starts MainActivity again.
    ListView rows = (ListView) ((FrameLayout) modes.findViewById(R.id.custom)).getChildAt(0);
    rows.performItemClick(null, 2, 2);
    assertEquals("2", prefs.getString("text_type", ""));
    assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void dailyCheckEntryTurnsTheAlarmOnAndOff() {
    ListView list = start();
    // setUpTasks marked first start done, so the daily check starts off and no alarm is set.
    assertEquals(0, alarms());
    list.performItemClick(null, 4, 4);
    assertTrue(Util.getAutoCheck(context) && Util.checkAlaram(context));
    assertEquals(1, alarms());
    list.performItemClick(null, 4, 4);
    assertFalse(Util.getAutoCheck(context) || Util.checkAlaram(context));
    assertEquals(0, alarms());
  }

  @Test
  public void bootSetsTheAlarmOnlyWhenTheCheckIsOn() {
    // With the check off, boot sets no alarm; once the check is on, the same broadcast sets
    // exactly one.
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    settle();
    assertEquals(0, alarms());
    Util.setAutoCheck(context, true);
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    settle();
    assertEquals(1, alarms());
  }
}
