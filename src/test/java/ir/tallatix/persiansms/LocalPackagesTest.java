/*
 * Covers the local package screens. LocalFiles lists only .psms files and opens or deletes them.
 * FileInfo counts a package's sms elements and restores them into the sms provider while it holds
 * the default SMS role. The manifest must register the parts that role requires. Files are written
 * straight into the packages folder, and settle lets background loading finish before each
 * assertion.
 */
package ir.tallatix.persiansms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;

public class LocalPackagesTest extends AppTest {
  /**
   * Two sms elements, so a readable package counts 2 and a restore makes two inserts.
   */
  private static final String PACKAGE =
      "<smses><sms address=\"09120000000\" body=\"سلام\"/><sms address=\"PersianSMS\" body=\"نوروز\"/></smses>";

  /**
   * Context actions read their row from AdapterContextMenuInfo, so the item carries the position;
   * as the test below shows, id 0 opens and id 1 deletes.
   */
  private RoboMenuItem contextItem(int id, final int position) {
    return new RoboMenuItem(id) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return new AdapterView.AdapterContextMenuInfo(null, position, position);
      }
    };
  }

  /**
   * Builds every row's view from the adapter and joins their item_text values with spaces, so both
   * order and filtering show in one string.
   */
  private String shown(ListView list) {
    String names = "";
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_text)).getText() + " ";
    return names.trim();
  }

  @Test
  public void localFilesListsOpensAndDeletesPackages() throws Exception {
    LocalFiles screen = Robolectric.setupActivity(LocalFiles.class);
    settle();
    ListView list = (ListView) screen.findViewById(R.id.list);
    assertEquals("", shown(list));

    write(new File(packages, "B.psms"), PACKAGE);
    write(new File(packages, "a.psms"), PACKAGE);
    write(new File(packages, "notes.txt"), PACKAGE);
    screen.refresh();
    settle();
    list = (ListView) screen.findViewById(R.id.list);
    // notes.txt is left out, and a.psms comes before B.psms, so the order ignores case; a plain
    // code-point sort would put B first.
    assertEquals("a.psms B.psms", shown(list));

    // Clicking row 1 opens FileInfo on B.psms, with the file path as the intent data.
    list.performItemClick(null, 1, 1);
    assertEquals(new File(packages, "B.psms").getPath(), new File(nextStarted().getData().getPath()).getPath());
    screen.onContextItemSelected(contextItem(0, 0));
    assertEquals(new File(packages, "a.psms").getPath(), new File(nextStarted().getData().getPath()).getPath());
    // Deletion finishes only after settle, so the file check and the reloaded list come after it.
    screen.onContextItemSelected(contextItem(1, 0));
    settle();
    assertFalse(new File(packages, "a.psms").exists());
    assertEquals("B.psms", shown((ListView) screen.findViewById(R.id.list)));
  }

  private ActivityController<FileInfo> open(File file) {
    // FileInfo takes the package as a path-only Uri in the intent data.
    Intent intent = new Intent(context, FileInfo.class).setData(Uri.parse(file.getPath()));
    ActivityController<FileInfo> controller = Robolectric.buildActivity(FileInfo.class, intent).setup();
    settle();
    return controller;
  }

  private String message(FileInfo screen) {
    return ((TextView) screen.findViewById(R.id.message)).getText().toString();
  }

  @Test
  public void fileInfoCountsAndRestoresAsTheDefaultSmsApp() throws Exception {
    File notXml = new File(packages, "broken.psms");
    write(notXml, "not xml");
    // A file that is not XML still opens and counts 0.
    assertEquals("تعداد پیامک های این پک : 0", message(open(notXml).get()));

    File file = new File(packages, "v1.psms");
    write(file, PACKAGE);
    // Another app holds the SMS role, so restoring must first ask for it.
    ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
    ActivityController<FileInfo> controller = open(file);
    FileInfo screen = controller.get();
    assertEquals("تعداد پیامک های این پک : 2", message(screen));

    screen.findViewById(R.id.restore).performClick();
    // The restore click only asks the user to make this app the default SMS app.
    Intent ask = nextStarted();
    assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
    assertEquals(context.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
    // The role is granted while the request is open; pause and resume bring FileInfo back, and the
    // restore then runs there.
    controller.pause().resume();
    settle();

    // Each sms element becomes one operation against the sms authority, in file order.
    List<ContentProviderOperation> inserted = shadowOf(context.getContentResolver()).getContentProviderOperations("sms");
    assertEquals(2, inserted.size());
    // With no back references the values come out as built; read and type are both 1, and type 1
    // is Telephony.Sms.MESSAGE_TYPE_INBOX.
    ContentValues first = inserted.get(0).resolveValueBackReferences(new ContentProviderResult[0], 0);
    assertEquals("09120000000", first.getAsString(Telephony.Sms.ADDRESS));
    assertEquals("سلام", first.getAsString(Telephony.Sms.BODY));
    assertEquals("1", first.getAsString(Telephony.Sms.READ));
    assertEquals("1", first.getAsString(Telephony.Sms.TYPE));
    // After inserting, the role is handed back to the app that held it before.
    assertEquals("com.other.sms", nextStarted().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    assertEquals("بازگردانی با موفقیت انجام شد !", message(screen));
    // A finished restore hides its button, so it cannot run twice on this screen.
    assertEquals(View.GONE, screen.findViewById(R.id.restore).getVisibility());
    screen.findViewById(R.id.open).performClick();
    assertEquals("vnd.android-dir/mms-sms", nextStarted().getType());

    // already the default SMS app: the restore starts at once
    screen = open(file).get();
    screen.findViewById(R.id.restore).performClick();
    settle();
    assertEquals("بازگردانی با موفقیت انجام شد !", message(screen));
  }

  @Test
  public void restoreFailsWithoutTheSmsRoleOrWhenTheProviderRefuses() throws Exception {
    File file = new File(packages, "v1.psms");
    write(file, PACKAGE);
    // no default SMS app at all, as on a tablet
    ActivityController<FileInfo> controller = open(file);
    controller.get().findViewById(R.id.restore).performClick();
    controller.pause().resume();
    settle();
    assertEquals("متاسفانه بازگردانی به دلایلی انجام نشد .", message(controller.get()));
    assertTrue(controller.get().findViewById(R.id.restore).isEnabled());
    assertTrue(shadowOf(context.getContentResolver()).getContentProviderOperations("sms").isEmpty());

    ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
    // A provider registered under the sms authority whose insert returns null. The role check
    // passes but the write fails, giving the same failure message.
    ShadowContentResolver.registerProviderInternal("sms", new ContentProvider() {
      public boolean onCreate() { return true; }
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
      public String getType(Uri uri) { return null; }
      public Uri insert(Uri uri, ContentValues values) { return null; } // the insert fails
      public int delete(Uri uri, String selection, String[] args) { return 0; }
      public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    });
    FileInfo screen = open(file).get();
    screen.findViewById(R.id.restore).performClick();
    settle();
    assertEquals("متاسفانه بازگردانی به دلایلی انجام نشد .", message(screen));
    assertTrue(screen.findViewById(R.id.restore).isEnabled());
  }

  @Test
  public void smsRolePartsAreRegistered() {
    // Each row holds an intent action, a data URI, a MIME type and the component name the manifest
    // must resolve first.
    String[][] parts = {
        { Telephony.Sms.Intents.SMS_DELIVER_ACTION, null, null, SmsReceiver.class.getName() },
        { Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION, null, "application/vnd.wap.mms-message", MmsReceiver.class.getName() },
        { "android.intent.action.RESPOND_VIA_MESSAGE", "smsto:123", null, HeadlessSmsSendService.class.getName() } };
    for (String[] part : parts) {
      Intent intent = new Intent(part[0]).setPackage(context.getPackageName());
      intent.setDataAndType(part[1] == null ? null : Uri.parse(part[1]), part[2]);
      if (part[1] != null)
        intent.addCategory(Intent.CATEGORY_DEFAULT);
      assertEquals(part[3], context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
    }
  }
}
