/*
 * Caches one Typeface per asset path in a static map kept for the life of the process;
 * synchronized stops two threads from both loading a missing font.
 */
package ir.tallatix.persiansms;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypeFaceProvider {
  private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

  // Each asset font is loaded once and reused by every screen.
  public static synchronized Typeface getTypeFace(Context c, String name) {
    Typeface TF = fonts.get(name);
    if (TF == null) {
      TF = Typeface.createFromAsset(c.getAssets(), name);
      fonts.put(name, TF);
    }
    return TF;
  }
}
