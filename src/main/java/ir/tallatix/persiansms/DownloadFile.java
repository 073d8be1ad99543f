/*
 * Downloads one package file from a fixed host into the PersianSMS folder on external storage,
 * showing byte counts and a percentage while it streams. onCreate reads the "file_name" and
 * "version" extras and starts DownloadPackage. When the download succeeds, the saved path goes to
 * ExtractZip, which unpacks zip archives and passes plain packages through unchanged. ExtractZip's
 * result is stored in PSMSFile and enables the Restore button, which opens FileInfo on that path.
 * Cancel stops a running download and closes the screen.
 */
package ir.tallatix.persiansms;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

import org.holoeverywhere.app.Activity;

public class DownloadFile extends Activity implements View.OnClickListener {
  /**
   * Kept so the Cancel button can stop the download while it is still running.
   */
  private DownloadPackage DownloadTask = null;
  private static String MainDomain = "http://downloads.example/";
  private TextView Downloaded, Total, Percent;
  private ProgressBar PB;
  private Button Restore, Cancel;
  /**
   * Version taken from the launching intent; "0" counts as no version, so the stored last version
   * is then left untouched.
   */
  private String newVersion = "0";
  /**
   * Path of the package ready to restore. It is set only after ExtractZip finishes, and Restore
   * stays disabled until then.
   */
  private String PSMSFile = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.download_activity);
    // The window takes the full width and only as much height as its content needs, so the screen
    // sits as a panel rather than filling the display.
    getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   

    Typeface TF = TypeFaceProvider.getTypeFace(this, "font.ttf");

    TextView TV = (TextView) findViewById(R.id.wtitle);
    TV.setTypeface(TypeFaceProvider.getTypeFace(this, "font2.ttf"));
    TV.setText(Util.getString(this, "دانلود بسته"));

    Downloaded = (TextView) findViewById(R.id.downloaded);
    Total = (TextView) findViewById(R.id.total);
    Percent = (TextView) findViewById(R.id.percent);

    PB = (ProgressBar) findViewById(R.id.progressBar1);

    Restore = (Button) findViewById(R.id.restore);
    Restore.setOnClickListener(this);
    Restore.setText(Util.getString(this,"بازگردانی"));
    Restore.setTypeface(TF);
    Restore.setEnabled(false);

    Cancel = (Button) findViewById(R.id.cancel);
    Cancel.setOnClickListener(this);
    Cancel.setText(Util.getString(this,"انصراف"));
    Cancel.setTypeface(TF);
    
    // The bar stays indeterminate until a progress update arrives with a known total size.
    PB.setIndeterminate(true);
    
    // getExtras() is used without a null check, so the activity must be started with both extras
    // present.
    String FileName = getIntent().getExtras().getString("file_name");
    newVersion = getIntent().getExtras().getString("version");
    
    DownloadTask = new DownloadPackage();
    DownloadTask.execute(FileName);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.cancel) {
      // cancel(true) may interrupt the worker thread, and doInBackground also checks isCancelled()
      // between chunks.
      if (DownloadTask.getStatus().equals(DownloadPackage.Status.RUNNING)) {
        DownloadTask.cancel(true);
      }
      finish();      
    } else if (v.getId() == R.id.restore) {
      Intent intent = new Intent(DownloadFile.this,FileInfo.class);
      // The path is passed as the intent's data, and FileInfo reads it back with
      // getData().getPath().
      intent.setData(Uri.parse(PSMSFile));
      startActivity(intent);
      finish();
    }
  }

  private class DownloadPackage extends AsyncTask<String, Integer, Boolean> {
    private int max = 0;
    private String FilePath = "";

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);

      int p = progress[0];
      // A missing length, where getContentLength returns -1, leaves the bar indeterminate and
      // skips the percentage, while the byte labels still update.
      if (max > 0) {
        PB.setIndeterminate(false);
        // Integer math: 512 bytes of 2048 gives 51200 / 2048 = 25%.
        int percent = p * 100 / max;
        Percent.setText(percent + "%");
        PB.setProgress(percent);
      }
      Total.setText(Util.readableFileSize(max));
      Downloaded.setText(Util.readableFileSize(p));

    }

    @Override
    protected void onPostExecute(Boolean F) {
      // This is not called if the task was cancelled, because AsyncTask runs onCancelled instead,
      // so a cancelled download never reaches extraction.
      if (F) {
        new ExtractZip().execute(FilePath);
      } else {
        Util.showToast(DownloadFile.this, Util.getString(DownloadFile.this,"دانلود به دلایلی انجام نشد ."), 2);
        Cancel.setText(Util.getString(DownloadFile.this,"بستن"));
        PB.setIndeterminate(false);
      }
    }

    @Override
    protected Boolean doInBackground(String... F) {

      String SD = Environment.getExternalStorageDirectory().getAbsolutePath();
      String Folder = SD + "/PersianSMS";

      String FileName = F[0];

      Calendar c = Calendar.getInstance();
      // Plain packages get a unique name from the current time in whole seconds plus ".psms". Zip
      // archives always go to temp.zip.
      String LocalFilePath = Folder + "/" + c.getTimeInMillis() / 1000 + ".psms";

      if (FileName.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
        LocalFilePath = Folder + "/temp.zip";
      }

      File Dir = new File(Folder);
      if (!Dir.exists()) {
        Dir.mkdir();
      }

      File localFile = new File(LocalFilePath);
      // Any earlier file at the same path is removed first, so a repeated zip download replaces
      // temp.zip.
      if (localFile.exists()) {
        localFile.delete();
      }

      // Saved on the task so onPostExecute can pass the local path to ExtractZip.
      FilePath = LocalFilePath;

      try {
        URL url = new URL(MainDomain + FileName);
        URLConnection connection = url.openConnection();
        connection.connect();

        // The length comes from this first connection, while the body is streamed below through
        // url.openStream().
        max = connection.getContentLength();

        try (InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(LocalFilePath)) {
          byte data[] = new byte[1024];
          long total = 0;
          int count;
          while ((count = input.read(data)) != -1) {
            // Copying stops on cancel, and the partial file is left on disk.
            if (isCancelled()) break;
            total += count;
            // Cumulative byte count, narrowed to int for onProgressUpdate.
            publishProgress((int) total);
            output.write(data, 0, count);
          }

          output.flush();
        }

      } catch (Exception e) {
        // Any failure, such as a malformed URL or an I/O error, makes onPostExecute show the
        // failure toast and relabel Cancel as close.
        return false;
      }

      return true;
    }
  }

  private class ExtractZip extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The bar goes back to indeterminate while a zip is unpacked.
      PB.setIndeterminate(true);
    }

    @Override
    protected void onPostExecute(String F) {
      super.onPostExecute(F);
      PB.setIndeterminate(false);
      PB.setProgress(100);
      PSMSFile = F;
      Restore.setEnabled(true);
      
      Cancel.setText(Util.getString(DownloadFile.this,"بستن"));
      Util.showToast(DownloadFile.this, Util.getString(DownloadFile.this,"دانلود با موفقیت انجام شد ."), 1);
      
      // The downloaded version is recorded only when a real version was supplied.
      if (!"0".equals(newVersion)) {
        Util.setLastVersion(DownloadFile.this, newVersion);
      }
    }

    @Override
    protected String doInBackground(String... params) {

      String FilePath = params[0];
      if (!FilePath.endsWith(".zip")) return FilePath; // a plain package needs no unzip
      String SD = Environment.getExternalStorageDirectory().getAbsolutePath();
      String Folder = SD + "/PersianSMS/";

      UnZip UZ = new UnZip(FilePath, Folder + "/");
      // The archive is expected to hold an entry named after the version; for example, version
      // "12" gives v12.psms, and the returned path points at that file in the PersianSMS folder.
      String FilesName = "v" + newVersion + ".psms";

      UZ.unzip(true, FilesName);

      return Folder + FilesName;
    }

  }
}
