/*
 * Static helpers for a Persian-text Android app: preference accessors, font-styled dialogs and
 * toasts, a daily broadcast alarm, and a network check. The "text_type" preference, written by
 * PersianSettings, controls how getString rewrites each string that ShowAlert, setABTitle and
 * ShowProgress display. Choosing a mode reloads the calling activity so its text is redrawn with
 * the new setting. SetAlarm, CancelAlarm and checkAlaram all build the same broadcast
 * PendingIntent (request code 1, BackgroundProcess target), which is how the latter two find what
 * SetAlarm scheduled.
 */
package ir.tallatix.persiansms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class Util {

	/**
	 * Returns "0" until setLastVersion has stored a value.
	 */
	public static String getLastVersion(Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		return prefs.getString("last_version", "0");
	}

	public static void setLastVersion(Context c, String version) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("last_version", version);
		editor.commit();

	}

	/**
	 * Defaults to false, so automatic checking is off until setAutoCheck(true) is called.
	 */
	public static Boolean getAutoCheck(Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		return prefs.getBoolean("autocheck", false);
	}

	public static void setAutoCheck(Context c, Boolean b) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("autocheck", b);
		editor.commit();

	}

	/**
	 * The unit index is floor(log base 1024 of size), and the size is divided by 1024 to that
	 * power; for example 1536 gives index 1 and 1.5, so "1.5 KB", while 1023 gives index 0 and
	 * "1,023 B". Zero or negative sizes return "0" with no unit.
	 */
	public static String readableFileSize(long size) {
		String s;
		if (size <= 0) {
			s = "0";

		} else {
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			s = new DecimalFormat("#,##0.#")
					.format(size / Math.pow(1024, digitGroups))
					+ " " + units[digitGroups];
		}
		return s;
	}

	public static void ShowAlert(Context c, String Title, String Text) {
		Typeface TF = TypeFaceProvider.getTypeFace(c, "font.ttf");
		// The dialog is shown before the lookups below because its button, message, title and
		// scroll views are looked up by id on the shown dialog to apply the custom font.
		AlertDialog AD = new AlertDialog.Builder(c)
				.setTitle(Util.getString(c, Title))
				.setMessage(Util.getString(c, Text))
				.setPositiveButton(Util.getString(c, "بستن"), null)
				.show();

		Button BTN = (Button) AD.findViewById(R.id.button1);
		BTN.setTypeface(TF);
		TextView TV = (TextView) AD.findViewById(R.id.message);
		TV.setTypeface(TF);
		TextView TV1 = (TextView) AD.findViewById(R.id.alertTitle);
		TV1.setTypeface(TF);
		ScrollView SV = (ScrollView) AD.findViewById(R.id.scrollView);
		SV.setPadding(15, 20, 15, 20);

	}

	public static void showToast(Activity a, String msg, int type) {
		LayoutInflater li = a.getLayoutInflater();

		Typeface TF = TypeFaceProvider.getTypeFace(a, "font.ttf");
		View layout = li.inflate(R.layout.toast_layout,
				(ViewGroup) a.findViewById(R.id.toast_layout));

		TextView TV = (TextView) layout.findViewById(R.id.toast_texts);
		TV.setText(msg);
		TV.setTypeface(TF);

		ImageView IV = (ImageView) layout.findViewById(R.id.toast_imgs);
		// Type 1 shows the ok icon; any other value shows the error icon.
		if (type == 1)
			IV.setImageResource(R.drawable.ok);
		else
			IV.setImageResource(R.drawable.error);

		// The toast uses the inflated custom layout instead of the default toast text view.
		Toast toast = new Toast(a);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Hides the built-in action bar title and replaces it with a custom view, so the title can use
	 * font2.ttf and pass through getString.
	 */
	public static void setABTitle(org.holoeverywhere.app.Activity A, CharSequence title) {
		A.getSupportActionBar().setDisplayShowCustomEnabled(true);
		A.getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) A
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_title, null);
		TextView TV = (TextView) v.findViewById(R.id.title);
		TV.setTypeface(TypeFaceProvider.getTypeFace(A, "font2.ttf"));
		TV.setText(Util.getString(A, title.toString()));
		A.getSupportActionBar().setCustomView(v);
	}

	/**
	 * The dialog cannot be cancelled by the user, so the caller must keep the returned Dialog and
	 * dismiss it itself.
	 */
	public static Dialog ShowProgress(Context c, String Text) {
		Dialog D = new Dialog(c);
		D.requestWindowFeature(Window.FEATURE_NO_TITLE);
		D.setContentView(R.layout.progress_layout);
		D.setCancelable(false);
		D.setTitle("PersianSMS");
		Typeface TF = TypeFaceProvider.getTypeFace(c, "font.ttf");
		((TextView) D.findViewById(R.id.progress_text)).setTypeface(TF);
		((TextView) D.findViewById(R.id.progress_text)).setText(Util.getString(
				c, Text));
		D.show();
		// Width is stretched to full screen after show(), once the dialog's window is in use.
		D.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		return D;

	}

	public static void setFirst(Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first", false);
		editor.commit();

	}

	/**
	 * Returns true until setFirst has been called once, after which it stays false.
	 */
	public static boolean getFirst(Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		return prefs.getBoolean("first", true);

	}

	// text_type "1": reshape only, "2": reverse then reshape, otherwise unchanged
	public static String getString(Context c, String text) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		// Any other stored value, including the default "0" and the "3" written by
		// PersianSettings, returns the text unchanged.
		if (prefs.getString("text_type", "0").equals("1")) {
			text = PersianReshaper.reshape(text);
		} else if (prefs.getString("text_type", "0").equals("2")) {
			// Mode 2 reverses the characters before reshaping, for screens that lay out
			// right-to-left text in left-to-right order.
			String reversedLTR = new StringBuffer(text).reverse().toString();
			text = PersianReshaper.reshape(reversedLTR);

		}
		return text;

	}

	/**
	 * True only while no display mode has been chosen, since every choice in PersianSettings
	 * stores "1", "2" or "3".
	 */
	public static Boolean needPersianSettings(final Context c) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		return prefs.getString("text_type", "0").equals("0");

	}

	/**
	 * Shows the same sample sentence three ways (plain, reshaped, reversed) so the user picks the
	 * row that looks correct on their device; the row index decides the stored mode.
	 */
	public static void PersianSettings(final Context co, final Activity ac,
			Boolean cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder.setTitle("PersianSMS");
		builder.setCancelable(cancel);
		ListView modeList = new ListView(co);
		String reverse = new StringBuffer("این پیام را درست می بینیم")
				.reverse().toString();
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", "این پیام را درست می بینیم");
		menuItems.add(map);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("text",
				PersianReshaper.reshape("این پیام را درست می بینیم"));
		menuItems.add(map1);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("text", reverse);
		menuItems.add(map2);
		FontSelecterAdapter MA = new FontSelecterAdapter(co, menuItems);
		modeList.setAdapter(MA);
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 stores "3" rather than "0", so text stays unchanged yet
				// needPersianSettings no longer reports that a choice is needed.
				if (position == 0) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(co);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("text_type", "3");
					editor.commit();
					// Each choice is committed before reload so the restarted activity reads the
					// new mode.
					Util.reload(co, ac);
				} else if (position == 1) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(co);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("text_type", "1");
					editor.commit();
					Util.reload(co, ac);
				} else if (position == 2) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(co);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("text_type", "2");
					editor.commit();
					Util.reload(co, ac);
				}

			}
		});
		builder.setView(modeList);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Restarts the activity with its own intent and no transition animation; any exception is
	 * caught and dropped.
	 */
	public static void reload(Context c, Activity a) {
		try {
			Intent intent = a.getIntent();
			a.overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			a.finish();
			a.overridePendingTransition(0, 0);
			a.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The extra marks this broadcast as the alarm action for BackgroundProcess.
		Intent i = new Intent(context, BackgroundProcess.class);
		i.putExtra(BackgroundProcess.ACTION_ALARM, BackgroundProcess.ACTION_ALARM);
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, 0);

		// The first run is one day from now, then it repeats every day.
		long StartAt = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;

		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
		am.setRepeating(AlarmManager.RTC_WAKEUP, StartAt,
				AlarmManager.INTERVAL_DAY, pi);
	}

	public static void CancelAlarm(Context context) {
		// Android matches PendingIntents by target and request code without comparing extras, so
		// this intent finds the one SetAlarm registered.
		Intent intent = new Intent(context, BackgroundProcess.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		// Cancelling the PendingIntent itself, not only the alarm, makes checkAlaram return false
		// afterwards.
		sender.cancel();
	}

	public static boolean checkAlaram(Context c) {
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only reports
		// whether a matching one still exists.
		return (PendingIntent.getBroadcast(c, 1,
				new Intent(c, BackgroundProcess.class),
				PendingIntent.FLAG_NO_CREATE) != null);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NI = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// unavailable.
		return NI != null
				&& NI.getState() == NetworkInfo.State.CONNECTED;
	}
}
