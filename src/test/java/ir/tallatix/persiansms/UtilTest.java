/*
 * Saves each text_type and shapes the same words. Mode "1" turns letters into presentation forms,
 * "2" reverses the letters before shaping, and "3" returns the text unchanged.
 */
package ir.tallatix.persiansms;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;

public class UtilTest extends AppTest {
  private String show(String textType, String text) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("text_type", textType).commit();
    return Util.getString(context, text);
  }

  @Test
  public void textTypeDecidesHowTextIsShaped() {
    // سلام: seen initial, lam+alef ligature final, meem isolated
    assertEquals("\uFEB3\uFEFC\uFEE1", show("1", "سلام"));
    // پیک: peh initial, farsi yeh medial, keheh final; reversed, keheh starts and peh ends
    assertEquals("\uFB58\uFBFF\uFB8F", show("1", "پیک"));
    // This is not mode 1 reversed: keheh gets 0xFB8E + 2 and peh gets 0xFB56 + 1, exactly as
    // shaping the reversed word gives.
    assertEquals("\uFB90\uFBFF\uFB57", show("2", "پیک"));
    assertEquals("سلام", show("3", "سلام"));
  }
}
