/*
 * Base for the Robolectric tests. Each test starts with a text mode saved and first start marked
 * done, so MainActivity takes its first-start path only in tests that clear these values. A test
 * calls startServer when it needs files served from a temporary folder.
 */
package ir.tallatix.persiansms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

// What the tests share: the app's context and folder, AsyncTasks run to the end, and the server
// stand-in on port 80 (stubs/hosts points the app's server names here) over a folder they fill.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected final Context context = RuntimeEnvironment.getApplication();
  /**
   * The app's package folder; tests write .psms files here and the screens read them.
   */
  protected final File packages = new File(Environment.getExternalStorageDirectory(), "PersianSMS");
  protected File served;
  /**
   * Holds AsyncTask background work until runAll, so settle decides when that work runs.
   */
  private final PausedExecutorService tasks = new PausedExecutorService();
  private HttpServer server;

  @Before
  public void setUpTasks() {
    ShadowPausedAsyncTask.overrideExecutor(tasks);
    // the start screen's text mode and first start are done, unless a test says otherwise
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("text_type", "3").putBoolean("first", false).commit();
  }

  @After
  public void stopServer() {
    if (server != null)
      server.stop(0);
  }

  protected void startServer() throws IOException {
    served = Files.createTempDirectory("served").toFile();
    server = StubServer.start(served, 80);
  }

  protected static void write(File file, String text) throws IOException {
    // Creates any missing parent folders first, so writes into packages or into served subfolders
    // succeed.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  protected static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  // Runs the background work of every AsyncTask and what it hands back to the main thread.
  protected void settle() {
    // idle runs posted main-thread work such as onPostExecute, then runAll runs queued background
    // work. The loop repeats while any task ran, because results may start further tasks.
    do {
      shadowOf(Looper.getMainLooper()).idle();
    } while (tasks.runAll() > 0);
  }

  protected static String toastText() {
    // The app's toasts carry their text in a custom view under the id toast_texts.
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_texts)).getText().toString();
  }

  protected Intent nextStarted() {
    // Takes the next recorded started activity off the queue, or gives null when none was started.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
