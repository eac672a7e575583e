/*
 * Stand-in for the device host (launcher + `am start`): stubs/run-app writes a script of lines and runs this
 * under Robolectric. It starts the stand-in backend on the data file, starts the activity with the extras,
 * performs the taps and typing, lets the looper run, then writes the visible texts and a PNG screenshot.
 * Script lines: data FILE | activity CLASS | extra KEY[:int|long|bool]=VALUE | tap TEXT | tap-id ID |
 * type ID=TEXT (a RatingBar: stars) | menu ID | start CLASS (`am start` with the extras while the app runs) | back |
 * home (the app leaves the foreground) | push FILE (a push service hands the payload {message, title, data} to the
 * app's receiver; posted notifications are listed) | tap-notification TEXT (starts what the posted notification with
 * that text opens) | wait MS | out FILE.png
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import com.solnotor.mywellness.v2.features.notifications.background.PushReceiver;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunAppHost {
    private Activity current;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("runapp.script")));
        String data = "{}", out = "target/run-app.png";
        String activity = "com.solnotor.mywellness.v2.features.home.HomeActivity";
        for (String line : lines) {
            if (line.startsWith("data ")) data = new String(Files.readAllBytes(Paths.get(line.substring(5))));
            if (line.startsWith("activity ")) activity = line.substring(9);
            if (line.startsWith("out ")) out = line.substring(4);
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // a device's clock reads the real time
        BackendServer server = BackendServer.start(0, data);
        System.setProperty("mywellness.api.baseUrl", server.baseUrl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activity));
        for (String line : lines) {
            if (!line.startsWith("extra ")) continue;
            String key = line.substring(6, line.indexOf('=')), value = line.substring(line.indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        current = Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intent).setup().get();
        settle(2000);
        // Some script steps behave differently from a device. "home" only pauses the activity,
        // while pressing Home on a device also stops it, so onStop never runs here.
        // "tap-notification" starts the notification's saved intent as an activity, while a real
        // tap sends the PendingIntent itself.
        for (String line : lines) {
            String arg = line.substring(line.indexOf(' ') + 1);
            if (line.startsWith("tap ")) click(find(root(), arg, null));
            else if (line.startsWith("tap-id ")) click(root().findViewById(id(arg)));
            else if (line.startsWith("tap-notification ")) current.startActivity(notification(arg));
            else if (line.startsWith("type ")) type(root().findViewById(id(arg.substring(0, arg.indexOf('=')))),
                    arg.substring(arg.indexOf('=') + 1));
            else if (line.startsWith("menu ")) shadowOf(current).clickMenuItem(id(arg));
            else if (line.startsWith("start ")) current = Robolectric.buildActivity(Class.forName(arg).asSubclass(Activity.class),
                    new Intent(intent).setClassName(current, arg)).setup().get();
            else if (line.equals("back")) current.onBackPressed();
            else if (line.equals("home")) InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
            else if (line.startsWith("push ")) push(new JSONObject(new String(Files.readAllBytes(Paths.get(arg)))));
            else if (line.startsWith("wait ")) settle(Long.parseLong(arg));
            else continue;
            settle(1500);
        }
        StringBuilder texts = new StringBuilder("== " + current.getClass().getName() + "\n");
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts.append("== dialog\n"));
        if (ShadowToast.getTextOfLatestToast() != null) texts.append("== toast\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (Notification n : shadowOf(current.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.append("== notification\n").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('\n')
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n-> ")
                    .append(n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent().getComponent()).append('\n');
        }
        View decor = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(Paths.get(out.replaceAll("\\.png$", "") + ".txt"), texts.toString().getBytes());
        server.stop();
    }

    private void push(JSONObject payload) throws Exception {
        current.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(current.getPackageName())
                .putExtra("message", payload.optString("message")).putExtra("title", payload.optString("title", null))
                .putExtra("data", payload.optJSONObject("data") == null ? "{}" : payload.getJSONObject("data").toString()));
    }

    private Intent notification(String text) {
        for (Notification n : shadowOf(current.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new IllegalArgumentException("no such notification");
    }

    /** Runs the main looper for a while, so background loads land; follows a newly started activity. */
    private void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("not started: " + next);
                }
            }
            Thread.sleep(20);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private int id(String name) {
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    private static View find(View view, String text, View found) {
        if (found != null || !view.isShown()) return found;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = find(((ViewGroup) view).getChildAt(i), text, null);
            }
        }
        return found;
    }

    /** Types into a text field; on a rating bar, picks that many stars. */
    private static void type(View view, String text) {
        if (view instanceof RatingBar) ((RatingBar) view).setRating(Float.parseFloat(text));
        else ((EditText) view).setText(text);
    }

    private static void click(View view) {
        if (view == null) throw new IllegalArgumentException("no such view on screen");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick calls the click listener directly and does not check whether the view is
        // enabled. A touch on a device is dispatched through onTouchEvent, and a disabled view
        // does not click there.
        view.performClick();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
