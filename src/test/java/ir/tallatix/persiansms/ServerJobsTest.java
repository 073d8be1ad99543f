/*
 * Exercises the server-facing jobs against StubServer. OnlineFiles reads all.xml into its list.
 * DownloadFile fetches a package into the packages folder and records its version. The daily alarm
 * runs TaskService, which reads update.txt and then either notifies or records the version.
 */
package ir.tallatix.persiansms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class ServerJobsTest extends AppTest {
  private static final String PACKAGE = "<smses><sms address=\"1\" body=\"a\"/></smses>";

  /**
   * DownloadFile reads the server file name and the version from these two extras.
   */
  private Intent download(String file, String version) {
    return new Intent(context, DownloadFile.class).putExtra("file_name", file).putExtra("version", version);
  }

  @Test
  public void onlineFilesListsTheServedItems() throws IOException {
    OnlineFiles down = Robolectric.setupActivity(OnlineFiles.class);
    settle();
    // Before startServer nothing answers on port 80, so the list stays empty.
    assertEquals(0, ((ListView) down.findViewById(R.id.list)).getAdapter().getCount());

    startServer();
    write(new File(served, "all.xml"), "<all><item name=\"v1.psms\" file=\"v1.zip\"/><item name=\"v2.psms\" file=\"v2.zip\"/></all>");
    ListView list = (ListView) Robolectric.setupActivity(OnlineFiles.class).findViewById(R.id.list);
    settle();
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(null, 1, 1);
    Intent next = nextStarted();
    assertEquals(DownloadFile.class.getName(), next.getComponent().getClassName());
    // Item v2.psms brings its file v2.zip and the version "2".
    assertEquals("v2.zip", next.getStringExtra("file_name"));
    assertEquals("2", next.getStringExtra("version"));
  }

  @Test
  public void downloadFileExtractsThePackageAndRestoreOpensIt() throws IOException {
    startServer();
    // The zip's only entry has another name, yet the package still lands as v2.psms in the
    // packages folder.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "v2.zip")))) {
      zip.putNextEntry(new ZipEntry("package.psms"));
      zip.write(PACKAGE.getBytes("UTF-8"));
    }
    DownloadFile screen = Robolectric.buildActivity(DownloadFile.class, download("v2.zip", "2")).setup().get();
    settle();
    assertEquals(PACKAGE, read(new File(packages, "v2.psms")));
    // A finished download records its version as the last one.
    assertEquals("2", Util.getLastVersion(context));
    Button restore = (Button) screen.findViewById(R.id.restore);
    assertTrue(restore.isEnabled());
    restore.performClick();
    Intent next = nextStarted();
    assertEquals(FileInfo.class.getName(), next.getComponent().getClassName());
    assertEquals(new File(packages, "v2.psms").getPath(), new File(next.getData().getPath()).getPath());

    // a plain package is kept as it came
    write(new File(served, "v4.psms"), PACKAGE);
    screen = Robolectric.buildActivity(DownloadFile.class, download("v4.psms", "4")).setup().get();
    settle();
    screen.findViewById(R.id.restore).performClick();
    assertEquals(PACKAGE, read(new File(nextStarted().getData().getPath())));

    // v3.zip is not served, so the download fails with a toast and the restore button stays
    // disabled.
    screen = Robolectric.buildActivity(DownloadFile.class, download("v3.zip", "3")).setup().get();
    settle();
    assertEquals("دانلود به دلایلی انجام نشد .", toastText());
    assertFalse(((Button) screen.findViewById(R.id.restore)).isEnabled());
  }

  private void alarmRings() throws Exception {
    // Fires the alarm's PendingIntent; settle delivers it to BackgroundProcess, which starts
    // TaskService.
    shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
    settle();
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
    // Robolectric records started services without running them, so the test builds TaskService
    // and calls onHandleIntent itself.
    Robolectric.buildIntentService(TaskService.class, service).create().get().onHandleIntent(service);
  }

  @Test
  public void dailyAlarmChecksForANewVersion() throws Exception {
    startServer();
    // The first line is the newest version and the second is the file to download.
    write(new File(served, "update.txt"), "5\nv5.zip\n");
    Util.SetAlarm(context);
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    ShadowNotificationManager notifications = shadowOf(manager);

    // With no v5.psms stored, the notification opens DownloadFile for v5.zip, version 5, and the
    // last version stays at its default "0".
    alarmRings();
    Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    assertEquals(DownloadFile.class.getName(), open.getComponent().getClassName());
    assertEquals("v5.zip", open.getStringExtra("file_name"));
    assertEquals("5", open.getStringExtra("version"));
    assertEquals("0", Util.getLastVersion(context));

    // Clears the first notification so that the count below sees only the second run.
    manager.cancelAll();
    // With v5.psms present, the check notifies nothing and records 5 as the last version.
    write(new File(packages, "v5.psms"), PACKAGE);
    alarmRings();
    assertEquals(0, notifications.size());
    assertEquals("5", Util.getLastVersion(context));
  }
}
