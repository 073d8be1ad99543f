// Stand-in for HoloEverywhere 2.x's AlertDialog (no registry serves that library): a Dialog over
// stubs/res/layout/alert_dialog.xml, whose views carry the ids that the app looks up after show().
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.holoeverywhere.R;

public class AlertDialog extends Dialog {
  AlertDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.alert_dialog);
  }

  public static class Builder {
    private final AlertDialog dialog;

    public Builder(Context context) {
      dialog = new AlertDialog(context);
      setMessage(null);
      setButton(R.id.button1, null, null, DialogInterface.BUTTON_POSITIVE);
      setButton(R.id.button2, null, null, DialogInterface.BUTTON_NEGATIVE);
    }

    public Builder setTitle(CharSequence title) {
      ((TextView) dialog.findViewById(R.id.alertTitle)).setText(title);
      return this;
    }

    public Builder setMessage(CharSequence message) {
      ((TextView) dialog.findViewById(R.id.message)).setText(message);
      dialog.findViewById(R.id.scrollView).setVisibility(message == null ? View.GONE : View.VISIBLE);
      return this;
    }

    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      return setButton(R.id.button1, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      return setButton(R.id.button2, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private Builder setButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
      Button button = (Button) dialog.findViewById(id);
      button.setText(text);
      button.setVisibility(text == null ? View.GONE : View.VISIBLE);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null)
            listener.onClick(dialog, which);
          dialog.dismiss();
        }
      });
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      dialog.setCancelable(cancelable);
      return this;
    }

    /**
     * Adds to the frame, so views from earlier calls stay, unlike Android, where setView replaces
     * the view.
     */
    public Builder setView(View view) {
      ((FrameLayout) dialog.findViewById(R.id.custom)).addView(view);
      return this;
    }

    /**
     * Gives the dialog made in the constructor, the same one on each call, unlike Android's
     * Builder, which makes a new dialog each time.
     */
    public AlertDialog create() {
      return dialog;
    }

    public AlertDialog show() {
      dialog.show();
      return dialog;
    }
  }
}
