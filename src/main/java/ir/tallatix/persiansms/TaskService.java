/*
 * Checks a remote text file for a newer package and, when that package isn't on external storage
 * yet, posts a notification that opens DownloadFile for it. The first line of the reply is the
 * version and the second is the file name. The version is compared with the one Util stores, which
 * only advances once the matching file exists under the PersianSMS folder. As an IntentService it
 * handles each start on a worker thread, and network failures end the run silently.
 */
package ir.tallatix.persiansms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaskService extends IntentService 
{		
	
	/**
	 * A fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	private int NOTIFICATION_ID = 512132;
	
	public TaskService() 
	{
		super("TaskService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{			

		Context context = this.getBaseContext();
		
		String Res;
		
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://updates.example/update.txt");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			Res = EntityUtils.toString(httpEntity);
			
			// Splitting on an optional carriage return accepts replies with either LF or CRLF line
			// endings.
			String[] lines = Res.split("\\r?\\n");
			String version = lines[0];
			String SD = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			String Folder = SD+"/PersianSMS";
			
			// e.g. version 2.1 gives the path <storage>/PersianSMS/v2.1.psms.
			File PackageFile = new File(Folder+"/v"+version+".psms");
			Boolean exist = PackageFile.exists();
			
			if (!version.equals(Util.getLastVersion(context)))
			{
				if (exist)
				{
					// The stored version only changes here, so while the file is missing the
					// versions stay different and the notification is posted again on every run.
					Util.setLastVersion(this.getApplicationContext(), version);
				}
				else
				{
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Intent NI = new Intent(context,DownloadFile.class);
					NI.putExtra("file_name", lines[1]);
					NI.putExtra("version", version);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
					// request code 0, so a tap opens the latest file name and version.
					PendingIntent PI = PendingIntent.getActivity(context, 0, NI, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification NT = new NotificationCompat.Builder(context)
											.setWhen(System.currentTimeMillis())
											.setContentText(Util.getString(context,"نسخه جدیدی یافت شد ."))
											.setContentTitle("PersianSMS")
											.setSmallIcon(R.drawable.ic_stat_example)
											.setAutoCancel(false)
											.setOngoing(false)
											.setDefaults(Notification.DEFAULT_ALL)
											.setOnlyAlertOnce(false)
											.setPriority(Notification.PRIORITY_DEFAULT)
											.setContentIntent(PI)
											.build();
					
					notificationManager.notify(NOTIFICATION_ID, NT);
				}
			}
		}
		catch (UnsupportedEncodingException e) {} 
		catch (ClientProtocolException e) {} 
		catch (IOException e) {}
	}
}
