// Stand-in for HoloEverywhere 2.x's Dialog (no registry serves that library): the framework's Dialog.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {
  public Dialog(Context context) {
    super(context);
  }
}
