/*
 * Builds the start screen. On first start it turns the daily check on, and it sets the alarm again
 * whenever the check is on but no alarm is set. It then fills a five-row list and, while Util
 * reports the text mode is needed, shows the mode dialog. Row clicks are dispatched by position,
 * so the order of the addItem calls and the branches in onItemClick must match.
 */
package ir.tallatix.persiansms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.holoeverywhere.app.Activity;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_layout);
		Util.setABTitle(this, "PersianSMS");

		if (Util.getFirst(this)) {
			Util.setFirst(this);
			Util.setAutoCheck(this, true);
		}
		if (Util.getAutoCheck(this) && !Util.checkAlaram(this))
			Util.SetAlarm(this);

		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		addItem(items, "نسخه های آنلاین", "online_file");
		addItem(items, "نسخه های آفلاین", "local_file");
		addItem(items, "ارسال پیامک هایتان به ما", "");
		addItem(items, "نمایش متن فارسی", "");
		addItem(items, "بررسی روزانه نسخه جدید", "");
		ListView LV = (ListView) findViewById(R.id.list);
		LV.setAdapter(new FilesAdapter(this, items));
		LV.setOnItemClickListener(this);

		// The third argument false gives a dialog that cannot be cancelled, as MainActivityTest
		// checks; row 3 opens the same dialog with true, which can be.
		if (Util.needPersianSettings(this))
			Util.PersianSettings(this, this, false);
	}

	private void addItem(ArrayList<HashMap<String, String>> items, String text, String image) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Row text goes through Util.getString, so it follows the saved text mode like every other
		// string shown here.
		map.put("text", Util.getString(this, text));
		map.put("image", image);
		items.add(map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (pos == 0) {
			if (Util.isNetworkAvailable(this))
				startActivity(new Intent(this, OnlineFiles.class));
			else
				Util.ShowAlert(this, "خطا", "اتصال به اینترنت برقرار نیست .");
		} else if (pos == 1) {
			startActivity(new Intent(this, LocalFiles.class));
		} else if (pos == 2) {
			startActivity(new Intent(this, SendYour.class));
		} else if (pos == 3) {
			Util.PersianSettings(this, this, true);
		} else if (pos == 4) {
			// Flips the stored flag and then sets or cancels the alarm to match, so the flag and
			// the alarm stay in step.
			boolean on = !Util.getAutoCheck(this);
			Util.setAutoCheck(this, on);
			if (on) {
				Util.SetAlarm(this);
				Util.showToast(this, Util.getString(this, "بررسی روزانه فعال شد ."), 1);
			} else {
				Util.CancelAlarm(this);
				Util.showToast(this, Util.getString(this, "بررسی روزانه غیرفعال شد ."), 2);
			}
		}
	}
}
