/*
 * Checks SendYour. Shared text fills the editor and, when sent, is appended as a line to
 * submissions.txt in the served folder, followed by a toast and finish. Empty text is refused, and
 * leaving with text waits for the dialog's positive button.
 */
package ir.tallatix.persiansms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SendYourTest extends AppTest {
  @Test
  public void sharedTextIsSentToTheSubmissionServer() throws Exception {
    startServer();
    Intent share = new Intent(context, SendYour.class).setAction(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "سلام دوست من");
    SendYour screen = Robolectric.buildActivity(SendYour.class, share).setup().get();
    assertEquals("سلام دوست من", ((EditText) screen.findViewById(R.id.text)).getText().toString());
    shadowOf(screen).clickMenuItem(R.id.sendBTN);
    settle();
    // One submission gives its text plus a newline in submissions.txt.
    assertEquals("سلام دوست من\n", read(new File(served, "submissions.txt")));
    assertEquals("پیامک شما با موفقیت دریافت شد ، سپاس از حمایت شما", toastText());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void emptyTextIsNotSentAndLeavingWithTextAsks() throws Exception {
    startServer();
    SendYour screen = Robolectric.setupActivity(SendYour.class);
    shadowOf(screen).clickMenuItem(R.id.sendBTN);
    settle();
    assertEquals("متن پیامک وارد نشده است .", toastText());
    assertFalse(new File(served, "submissions.txt").exists());

    ((EditText) screen.findViewById(R.id.text)).setText("متن");
    // Back with unsent text only shows the confirm dialog; button1 is the positive button that
    // lets the screen finish.
    screen.onBackPressed();
    assertFalse(screen.isFinishing());
    ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    assertTrue(screen.isFinishing());
  }
}
