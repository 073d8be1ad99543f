/*
 * Lets the user type text, or receive shared plain text, and submits it as the form field text in
 * a UTF-8 encoded POST to a fixed address. The Send task shows a progress dialog and posts in the
 * background. It treats the reply as accepted only if its body contains the character 1. On
 * success it closes the screen; otherwise the text stays for another try. Leaving with unsent
 * text, by the back key or the home arrow, first asks for confirmation.
 */
package ir.tallatix.persiansms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class SendYour extends Activity {

	/**
	 * The message text, read on the UI thread for the empty checks and on Send's background thread
	 * when the request is built.
	 */
	private EditText ET;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.send_yours);
		
		ET = (EditText)findViewById(R.id.text);
        
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a send intent of exactly text/plain prefills the field; launched any other way, the
        // field starts as the layout defines it.
        if (Intent.ACTION_SEND.equals(action) && type != null) 
        {
            if ("text/plain".equals(type)) 
            {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                ET.setText(sharedText);
            } 
        }
        
		Util.setABTitle(this,"ارسال پیامک هایتان به ما");
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.send_yours, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		if (item.getItemId() == R.id.sendBTN)
		{
			// Only a completely empty field is rejected; text made only of spaces is still sent.
			if (ET.getText().toString().equals(""))
			{
				Util.showToast(this, "متن پیامک وارد نشده است .", 2);
			}
			else
			{
				new Send().execute("");
			}
		}
		else if (item.getItemId() == android.R.id.home)
		{
			// The home arrow goes through onBackPressed, so it gets the same unsent-text
			// confirmation.
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
		// With an empty field there is nothing to lose, so the normal back behaviour runs without
		// asking.
		if (ET.getText().toString().equals(""))
		{
			super.onBackPressed();
		}
		else
		{
			AlertDialog AD = new AlertDialog.Builder(this)
			.setTitle(Util.getString(this, "خروج"))
			.setMessage(Util.getString(this, "آیا برای خروج مطمئن هستید ؟"))
			.setPositiveButton(Util.getString(this, "بله"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendYour.this.finish();					
				}
			})
			.setNegativeButton(Util.getString(this, "خیر"), null)
			.show();

			// These lookups come after show() because the dialog's views are created when it is
			// first shown; the fonts are then applied to both buttons, the title and the message.
			Button BTN = (Button)AD.findViewById(R.id.button1);
			BTN.setTypeface(TypeFaceProvider.getTypeFace(this, "font.ttf"));
			
			Button BTN1 = (Button)AD.findViewById(R.id.button2);
			BTN1.setTypeface(TypeFaceProvider.getTypeFace(this, "font.ttf"));
			
			TextView TV = (TextView)AD.findViewById(R.id.alertTitle);
			TV.setTypeface(TypeFaceProvider.getTypeFace(this, "font2.ttf"));
			
			TextView TV1 = (TextView)AD.findViewById(R.id.message);
			TV1.setTypeface(TypeFaceProvider.getTypeFace(this, "font.ttf"));
		}
	}
	
	private class Send extends AsyncTask<String, Integer, Boolean>
	{
		private Dialog PD;
				
		@Override
		protected Boolean doInBackground(String... params) 
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://submit.example/index.php");
			
			try 
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("text", ET.getText().toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse result = httpclient.execute(httppost);
				HttpEntity entity = result.getEntity();
				String resp = EntityUtils.toString(entity);
				// Any body containing 1 anywhere counts as accepted, e.g. "1" or "ok 1"; a body
				// without it falls through to false.
				if (resp.contains("1"))
				{
					return true;
				}
			} 
			catch (ClientProtocolException e) 
			{

			} 
			catch (IOException e) 
			{

			}
			// Network failures and unrecognised replies both return false, so the user sees the
			// same retry message.
			return false;
		}

		@Override
		protected void onPreExecute() 
		{
			// The progress dialog is shown before the background work starts and is dismissed in
			// onPostExecute whatever the outcome.
			PD = Util.ShowProgress(SendYour.this, Util.getString(SendYour.this, "در حال ارسال ..."));
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean success) 
		{
			super.onPostExecute(success);
			if (PD != null)
				PD.dismiss();
			if (success)
			{
				Util.showToast(SendYour.this, "پیامک شما با موفقیت دریافت شد ، سپاس از حمایت شما", 1);
				SendYour.this.finish();
			}
			else
			{
				Util.showToast(SendYour.this, "پیامک شما به دلایلی دریافت نشد ، لطفا مجددا سعی کنید !", 2);
			}
		}
		
	}
}
