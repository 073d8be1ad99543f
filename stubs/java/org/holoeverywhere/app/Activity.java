// Stand-in for HoloEverywhere 2.x's Activity (no registry serves that library): hands on to the
// framework's Activity and its ActionBar.
package org.holoeverywhere.app;

import android.app.ActionBar;

public class Activity extends android.app.Activity {
  public ActionBar getSupportActionBar() {
    return getActionBar();
  }

  public void supportInvalidateOptionsMenu() {
    invalidateOptionsMenu();
  }
}
