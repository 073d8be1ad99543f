/*
 * Lists the .psms files found in the PersianSMS folder on external storage, sorted by name
 * regardless of case, and lets the user open or delete them. refresh shows a progress dialog and
 * starts ReadDir, which scans the folder off the UI thread. When the scan finishes, it stores the
 * rows in items, binds them to the list and closes the dialog. Tapping a row, or choosing context
 * item 0, opens FileInfo with the file's path as data. Context item 1 deletes the file and
 * rescans. List positions index into items, so items must hold the same rows the adapter shows.
 */
package ir.tallatix.persiansms;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.Activity;

public class LocalFiles extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Rows from the last scan, each keyed "text" (file name) and "image"; the full path is rebuilt
	 * from "text" each time it is needed.
	 */
	private ArrayList<HashMap<String, String>> items;
	private Dialog progressDialog;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_layout);

		Util.setABTitle(this, "نسخه های آفلاین");

		refresh();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;	
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Compares names ignoring case, so "b.psms" sorts before "C.psms".
	 */
	public class SortFileName implements Comparator<File> {
		@Override 
		public int compare(File file1, File file2) {
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}

	public void refresh()
	{

		// The dialog stays open until ReadDir's onPostExecute dismisses it.
		progressDialog = Util.ShowProgress(this, "لطفا کمی صبر کنید ...");

		// The folder path has no trailing slash; the click handlers add one when they join a file
		// name to it.
		new ReadDir().execute(Environment.getExternalStorageDirectory().getAbsolutePath()+"/PersianSMS");
	}


	private class ReadDir extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		protected ArrayList<HashMap<String, String>> doInBackground(String... dir) {
			ArrayList<HashMap<String, String>> theNamesArray = new ArrayList<HashMap<String, String>>();


			File f = new File(dir[0]);
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Lowercasing first makes the match case-insensitive, so "Backup.PSMS" is
					// listed too.
					return pathname.getName().toLowerCase().endsWith(".psms");
				}
			};
			File[] files = f.listFiles(filter);
			// listFiles returns null when the folder is missing or unreadable, and an empty list
			// is shown then.
			if (files == null)
				return theNamesArray;
			List<File> dirs = new ArrayList<File>();
			// Copies the array into a list so Collections.sort can apply the name comparator.
			dirs.addAll(Arrays.asList(files));
			Collections.sort(dirs, new SortFileName());

			HashMap<String, String> temp_array;
			File entry;
			for (int i = 0; i < dirs.size(); i++) {
				entry = dirs.get(i);
				temp_array = new HashMap<String, String>();
				temp_array.put("text", entry.getName());
				temp_array.put("image", "local_file");
				theNamesArray.add(temp_array);
			}

			return theNamesArray;


		}



		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			// Runs on the UI thread, and items is replaced before the adapter is set, so positions
			// stay matched.
			items = result;
			ListView lv = (ListView) findViewById(R.id.list);
			lv.setFastScrollEnabled(true);
			FilesAdapter fa = new FilesAdapter(LocalFiles.this, result);
			lv.setAdapter(fa);
			lv.setOnItemClickListener(LocalFiles.this);
			// Registering the list makes long presses reach onCreateContextMenu.
			registerForContextMenu(lv);
			if (progressDialog != null)
				progressDialog.dismiss();      
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

		String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PersianSMS/";
		Intent i = new Intent(LocalFiles.this, FileInfo.class);
		// For the row "a.psms" this gives the path ".../PersianSMS/a.psms" as the intent's data.
		i.setData(Uri.parse(root+items.get(pos).get("text")));
		startActivity(i);

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId()==R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int listPosition = info.position;
			menu.setHeaderTitle(items.get(listPosition).get("text"));
			// The ids 0 and 1 are the ones onContextItemSelected checks.
			menu.add(0, 0, 3, Util.getString(this, "بازگردانی"));
			menu.add(0, 1, 3, Util.getString(this, "حذف"));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = info.position;
		if (item.getItemId()==1) {
			String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PersianSMS/";
			File file = new File(root+items.get(listPosition).get("text"));
			// The toast appears only when the delete succeeds, but refresh rescans the folder
			// either way.
			if (file.delete())
				Util.showToast(LocalFiles.this, Util.getString(LocalFiles.this, "فایل با موفقیت حذف گردید !"), 1);
			refresh();
		}
		else if(item.getItemId()==0){

			String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PersianSMS/";
			Intent i = new Intent(this, FileInfo.class);
			// Does the same as tapping the row.
			i.setData(Uri.parse(root+items.get(listPosition).get("text")));
			startActivity(i);
		}
		// Returns true for any item id, so every selection counts as handled.
		return true;
	}


}
