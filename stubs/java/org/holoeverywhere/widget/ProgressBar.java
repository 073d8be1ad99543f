// Stand-in for HoloEverywhere 2.x's ProgressBar (no registry serves that library): the framework's.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {
  public ProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
