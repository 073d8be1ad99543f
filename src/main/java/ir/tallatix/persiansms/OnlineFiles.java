/*
 * Shows a list of files read from a remote XML list and opens DownloadFile for the one tapped.
 * ReadFiles does the fetch. Before it starts, it sets MustRefresh and redraws the menu so a
 * progress item replaces the refresh item. In the background it reads each item element's name and
 * file attributes into a map, and afterwards it fills the list view and clears the flag. The
 * loaded maps are kept in items, which onItemClick indexes by list position, and any network or
 * parse failure ends in an empty list rather than an error.
 */
package ir.tallatix.persiansms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.holoeverywhere.app.Activity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressLint("NewApi")
public class OnlineFiles extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the maps from the last finished fetch and stays null until then; onItemClick can only
	 * run after it is set, because the click listener is attached in the same step.
	 */
	private ArrayList<HashMap<String, String>> items;
	/**
	 * True while a fetch is running; onCreateOptionsMenu reads it to choose between the refresh
	 * item and the progress item.
	 */
	private boolean MustRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.files_layout);
		
		// execute runs onPreExecute at once on this thread, so the flag is already set when the
		// options menu is first built and the progress item shows from the start.
		new ReadFiles().execute("");
		Util.setABTitle(this,"نسخه های آنلاین");
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.online_files, menu);
		
		if (MustRefresh)
		{
			// Hiding refresh while a fetch runs keeps the user from starting a second, overlapping
			// fetch from the menu.
			menu.findItem(R.id.refresh).setVisible(false);
			menu.findItem(R.id.progress_refresh).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.refresh).setVisible(true);
			menu.findItem(R.id.progress_refresh).setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		else if (item.getItemId() == R.id.refresh)
		{
			// Runs the same fetch again, and the whole list is rebuilt from the new result.
			new ReadFiles().execute("");
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class ReadFiles extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			OnlineFiles.this.MustRefresh = true;
			OnlineFiles.this.supportInvalidateOptionsMenu();	
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			
			// A fresh list for each run; the activity's items field is only replaced in
			// onPostExecute, on the UI thread.
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			try
			{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://updates.example/all.xml");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				String xml = EntityUtils.toString(httpEntity);
							
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));			
				
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// never resolve external entities from the downloaded list
				db.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
			      // The whole body is parsed before any item is added, so a caught network or
			      // parse failure always leaves the list empty.
			      Document doc = db.parse(is);

			      Element root = doc.getDocumentElement();
			      // getElementsByTagName searches all descendants, so item elements are collected
			      // at any depth, in document order.
			      NodeList MyNodes = root.getElementsByTagName("item");
			      for(int i=0; i<MyNodes.getLength(); i++)
			      {
			    	  Node curNode = MyNodes.item(i);
			    	  // A missing attribute gives an empty string, so an item without a name or
			    	  // file still appears as a row with empty values.
			    	  String name = getAttrValue("name", curNode);
			    	  String file = getAttrValue("file", curNode);
			    	  HashMap<String, String> map = new HashMap<String, String>();
			    	  map.put("text", name);
			    	  map.put("file", file);
			    	  map.put("image","online_file");
			    	  items.add(map);
			      }
			      
			}
			catch (UnsupportedEncodingException e) {} 
			catch (ClientProtocolException e) {} 
			catch (IOException e) {} 
			catch (SAXException e) {} 
			catch (ParserConfigurationException e) {}
			
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
		{
			// ReadFiles has no field of this name, so this assigns the activity's items field and
			// keeps it in step with the adapter's data.
			items = result;
			ListView LV = (ListView)findViewById(R.id.list);
        	LV.setFastScrollEnabled(true);
        	FilesAdapter FA = new FilesAdapter(OnlineFiles.this,result);
        	LV.setAdapter(FA);
        	
        	LV.setOnItemClickListener(OnlineFiles.this);
        	MustRefresh = false;
			OnlineFiles.this.supportInvalidateOptionsMenu();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		Intent in = new Intent(this,DownloadFile.class);
		in.putExtra("file_name", items.get(pos).get("file"));
		// The version is the display name with every letter v and every ".psms" removed, e.g.
		// "v2.1.psms" becomes "2.1"; a v anywhere else in the name is removed too.
		in.putExtra("version",items.get(pos).get("text").replace("v", "").replace(".psms", ""));
		this.startActivity(in);
	}
	
	/**
	 * Scans the node's attributes in order and returns the value of the first one whose name
	 * matches exactly, or an empty string when none does.
	 */
	public String getAttrValue(String name, Node curNode) 
	{
	       for(int i= 0; i < curNode.getAttributes().getLength(); i++) 
	      {    Node N = curNode.getAttributes().item(i);
	    		
	            if (N.getNodeName().equals(name)) 
	              return N.getNodeValue();
	      }

	return "";
	}


}
