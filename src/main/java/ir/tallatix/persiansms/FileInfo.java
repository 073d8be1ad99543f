/*
 * Restores text messages from a .psms package, an XML file whose sms elements carry address and
 * body attributes. ReadFile first parses the file only to count those elements for the message
 * line. The Restore button then runs ResoreSMS, which parses the file again and inserts every
 * message into the inbox. From KitKat on, Restore first asks the user to make this app the default
 * SMS app. The inRestore flag carries that request across the system dialog so onResume can start
 * the restore, and the previous default is offered back afterwards. Older systems insert directly
 * with bulkInsert.
 */
package ir.tallatix.persiansms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ProgressBar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileInfo extends Activity implements View.OnClickListener {
  // Resolves every external entity to empty content so package files cannot pull in outside resources
  private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
      return new InputSource(new StringReader(""));
    }
  };

  private Button Restore, Cancel, Open;
  private TextView message;
  private String FilePath;
  /**
   * Set once in onCreate; it selects between the default-app handshake with a batch insert and the
   * direct bulk insert.
   */
  private boolean isKitKat;
  /**
   * True between asking to become the default SMS app and the restore that follows; onResume acts
   * on it.
   */
  private boolean inRestore = false;
  /**
   * Package that was the default before the switch, so changeDefaultApp can offer it back.
   */
  private String DefaultSMSPackage = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.fileinfo);

    isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    Typeface TF = TypeFaceProvider.getTypeFace(this, "font.ttf");

    TextView TV = (TextView) findViewById(R.id.wtitle);
    TV.setTypeface(TypeFaceProvider.getTypeFace(this, "font2.ttf"));
    TV.setText(Util.getString(this,"بازگردانی بسته"));

    Restore = (Button) findViewById(R.id.restore);
    Restore.setTypeface(TF);
    Restore.setText(Util.getString(this,"بازگردانی"));
    Restore.setOnClickListener(this);

    Cancel = (Button) findViewById(R.id.cancel);
    Cancel.setTypeface(TF);
    Cancel.setText(Util.getString(this,"انصراف"));
    Cancel.setOnClickListener(this);

    Open = (Button) findViewById(R.id.open);
    Open.setTypeface(TF);
    Open.setText(Util.getString(this,"باز کردن پیام ها"));
    Open.setOnClickListener(this);

    setTitle(Util.getString(this,"بازگردانی"));

    message = (TextView) findViewById(R.id.message);
    message.setTypeface(TF);
    message.setText(Util.getString(this,"در حال خواندن فایل ..."));

    // Expects a file-style data URI, as DownloadFile sends.
    FilePath = getIntent().getData().getPath();
    
    new ReadFile().execute(FilePath);
  }

  /**
   * Scans the node's attributes in order and returns the first one whose name matches exactly. A
   * missing attribute yields "", so a message without a body or address is inserted with an empty
   * value.
   */
  public String getAttrValue(String name, Node curNode) {
    for (int i = 0; i < curNode.getAttributes().getLength(); i++) {
      Node N = curNode.getAttributes().item(i);
      if (N.getNodeName().equals(name)) {
        return N.getNodeValue();
      }
    }
    return "";
  }
  /**
   * On KitKat and later, when this app is not the default, it records the current default, sets
   * inRestore and opens the system prompt, and the restore then waits for onResume. On older
   * systems, or when the app is already the default, it does nothing.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void changeDefaultSMSApp(){
    if (isKitKat){
      String p = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
      if (!getPackageName().equals(p))
      {
        DefaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        inRestore = true;
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,getPackageName());
        startActivity(intent);
      }
    }
  }
  /**
   * Always true before KitKat; from KitKat on, true only while this package is the default SMS
   * app.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public boolean canRestore (){
    if (!isKitKat)
      return true;
    if (isKitKat && getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext())))
      return true;
    return false;
  }
  /**
   * Asks the user to hand the default role back to the package recorded by changeDefaultSMSApp.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void changeDefaultApp(){
    if (isKitKat){
      Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
      intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,DefaultSMSPackage);
      startActivity(intent);
    }
  }
  /**
   * Writes all prepared operations in one applyBatch call and refuses while this app is not the
   * default. Once past that check, the finally block clears inRestore and offers the default back,
   * whether the batch succeeded or threw.
   */
  @SuppressLint("NewApi")
  public boolean restoreSMSNewAPI (ArrayList<ContentProviderOperation> data){
    if (!canRestore()) return false;
    try{
      String smsURI = "content://sms/inbox";
      // applyBatch expects an authority rather than a full URI, so the inbox URI is reduced to its
      // authority.
      if (isKitKat)
        { smsURI = Telephony.Sms.Inbox.CONTENT_URI.getAuthority();
        }
      getContentResolver().applyBatch(smsURI,data);
    } catch (RemoteException | OperationApplicationException e) {
      return false;
    }finally{
      inRestore = false;
      changeDefaultApp();
    }
    return true;
  }
  /**
   * Pre-KitKat path: a single bulkInsert of all values into the inbox, with any exception reported
   * as false.
   */
  @SuppressLint("NewApi")
  public boolean restoreSMSOldAPI (ContentValues[] data){
    try{
      Uri smsURI = Uri.parse("content://sms/inbox");
      getContentResolver().bulkInsert(smsURI,data);
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  private void setTotal (int num){
    setMessage("تعداد پیامک های این پک : "+num);
  }
  private void setMessage (String Text){
    message.setText(Util.getString(this,Text));
  }
  /**
   * Also shows the progress bar while PB is true and removes it from the layout when it is false.
   */
  private void setMessage (String Text, Boolean PB){
    message.setText(Util.getString(this,Text));
    ProgressBar PrB = (ProgressBar) findViewById(R.id.progressbar);
    if (PB)
      PrB.setVisibility(View.VISIBLE);
    else 
      PrB.setVisibility(View.GONE);
  }
  @Override
  protected void onResume(){
    super.onResume();
    // Runs on every return to the screen, including the one after the default-app prompt closes;
    // inRestore limits it to a pending restore.
    if (inRestore && isKitKat){
      new ResoreSMS().execute(FilePath);
    }
  }
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.cancel) {
      finish();
    } else if (v.getId() == R.id.restore) {
      // Disabled so a second tap cannot start a parallel restore; onPostExecute re-enables it on
      // failure.
      Restore.setEnabled(false);
      changeDefaultSMSApp();
      // If the app is already the default, or the system is older than KitKat, the restore starts
      // now. Otherwise the prompt has opened and onResume starts the restore.
      if (canRestore())
        new ResoreSMS().execute(FilePath);
    } else if (v.getId() == R.id.open){
      Intent sendIntent = new Intent(Intent.ACTION_MAIN);
      sendIntent.setType("vnd.android-dir/mms-sms");
      startActivity(sendIntent);
  
    }
  }
  private class ReadFile extends AsyncTask<String, Integer, Integer> {
    @Override
    protected void onPostExecute(Integer num){
      setTotal(num);
    }
    @Override
    protected void onPreExecute() {
      setMessage("در حال خواندن فایل ...");
    }
    
    /**
     * Parses the whole document only to count sms elements. A parse or read error yields 0, which
     * the message line then shows as the count.
     */
    @Override
    protected Integer doInBackground(String... Files) {
      File F = new File(Files[0]);
      try (InputStream is = new FileInputStream(F)) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
        Document xmlDoc = builder.parse(is);

        Element root = xmlDoc.getDocumentElement();
        NodeList MyNodes = root.getElementsByTagName("sms");
        return MyNodes.getLength();


      } catch (SAXException | IOException | ParserConfigurationException e) {
        return 0;
      }
    }
    
  }
  @SuppressLint("NewApi")
  private class ResoreSMS extends AsyncTask<String, Integer, Boolean> {
    
    @Override
    protected Boolean doInBackground(String... Path) {
      File F = new File(Path[0]);
      
      try (InputStream is = new FileInputStream(F)) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
        Document xmlDoc = builder.parse(is);
        
        
        Element root = xmlDoc.getDocumentElement();
        NodeList MyNodes = root.getElementsByTagName("sms");
        int c = MyNodes.getLength();
        ArrayList<ContentProviderOperation> MyData = new ArrayList<ContentProviderOperation>();
        // Sized for every message but filled only on the pre-KitKat branch; the KitKat branch
        // collects operations in MyData instead.
        ContentValues[] MyData2 = new ContentValues[c];
        for (int i = 0; (i < c)&&(!isCancelled()); i++) {
          Node curNode = MyNodes.item(i);
          String body = getAttrValue("body", curNode);
          String address = getAttrValue("address", curNode);
          
          // Only body and address are read from the file, so every message is dated with the
          // current time at restore.
          long ts = Calendar.getInstance().getTimeInMillis();
          // Both branches write the same columns: read "1" marks the message as read, and type "1"
          // is the inbox message type. withYieldAllowed lets the provider yield between operations
          // of a large batch.
          if (isKitKat)
            { ContentProviderOperation cpo = ContentProviderOperation.newInsert(
                   Telephony.Sms.Inbox.CONTENT_URI)
                  .withValue(Telephony.Sms.ADDRESS, address)
                  .withValue(Telephony.Sms.BODY, body)
                  .withValue(Telephony.Sms.DATE, ts)
                  .withValue(Telephony.Sms.READ, "1")
                  .withValue(Telephony.Sms.TYPE, "1")
                  .withValue(Telephony.Sms.PROTOCOL, "0")
.withYieldAllowed(true).build();
            MyData.add(cpo);
          } else {
            ContentValues values = new ContentValues();
            values.put("address",address);
            values.put("body",body);
            values.put("date", ts);
            values.put("read","1");
            values.put("type","1");
            values.put("protocol","0");
            MyData2[i] = values;
          }
        }
       
        // The result decides which message onPostExecute shows.
        return (isKitKat ? restoreSMSNewAPI(MyData):restoreSMSOldAPI(MyData2));
      } catch (SAXException | IOException | ParserConfigurationException e) {
        return false;
      }
      
    }

    @Override
    protected void onPreExecute() {
      setMessage("در حال بازگردانی ... لطفا کمی صبر کنید ...",true);
    }

    @Override
    protected void onPostExecute(Boolean ok) {  
      // On success, Restore is hidden and Open is revealed. On failure, Restore is re-enabled so
      // the user can retry. In both cases Cancel becomes a close button.
      if (ok){
        setMessage("بازگردانی با موفقیت انجام شد !",false);
        Util.showToast(FileInfo.this, Util.getString(FileInfo.this,"بازگردانی با موفقیت انجام شد ."), 1);
        Restore.setVisibility(View.GONE);
        Open.setVisibility(View.VISIBLE);
      } else {
        setMessage("متاسفانه بازگردانی به دلایلی انجام نشد .",false);
        Restore.setEnabled(true);
      }
      Cancel.setText(Util.getString(FileInfo.this,"بستن"));
    }
  }
}
