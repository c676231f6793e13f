/*
 * Reads adb-style lines from standard input and answers only the commands am, sms, content and
 * tap; where adb shell would run any other command, a line naming one here just prints unknown
 * command.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device start, a stand-in for a phone driven over adb: boots the app under Robolectric with
 * the stand-ins of stubs/ and reads adb-style lines from standard input until it ends, then runs
 * on while a started service runs. After each line it prints what the phone did.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

    private Application app;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
    private Activity screen;
    private int startId;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = Phone.boot();
        File storage = new File(System.getProperty("phone.storage",
                new File(System.getProperty("java.io.tmpdir"), "reclaim-phone/storage").getPath()));
        storage.mkdirs();
        Phone.scanMedia(storage);
        System.out.println("device ready");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            for (Matcher m = WORD.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
            }
            try {
                if (!words.isEmpty()) perform(words);
            } catch (Exception error) {
                System.out.println("error: " + error);
            }
            settle();
        }
        while (!services.isEmpty()) {
            Thread.sleep(100);
            settle();
        }
    }

    private void perform(List<String> words) throws Exception {
        switch (words.get(0)) {
            case "am" -> am(words.get(1), intent(words.subList(2, words.size())));
            case "sms" -> app.sendBroadcast(Radio.deliver(words.get(2), String.join(" ", words.subList(3, words.size()))));
            case "content" -> content(words.get(1), words.subList(2, words.size()));
            case "tap" -> tap(screen.getWindow().getDecorView(), String.join(" ", words.subList(1, words.size())));
            default -> System.out.println("unknown command: " + words.get(0));
        }
    }

    /** An Intent from am's options -n, -a, -d, --es and --ei. */
    private Intent intent(List<String> options) {
        // Only -n, -a, -d, --es and --ei are read, and any other option throws here, whereas am
        // also takes options such as -c, -f and --ez.
        Intent intent = new Intent();
        for (int i = 0; i < options.size(); i++) {
            switch (options.get(i)) {
                case "-n" -> intent.setComponent(ComponentName.unflattenFromString(options.get(++i)));
                case "-a" -> intent.setAction(options.get(++i));
                case "-d" -> intent.setData(Uri.parse(options.get(++i)));
                case "--es" -> intent.putExtra(options.get(++i), options.get(++i));
                case "--ei" -> intent.putExtra(options.get(++i), Integer.parseInt(options.get(++i)));
                default -> throw new IllegalArgumentException("unknown option " + options.get(i));
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void am(String verb, Intent intent) throws Exception {
        switch (verb) {
            // Both verbs start the service the same way here, through onStartCommand, whereas am
            // start-foreground-service starts it as a foreground service, which must then call
            // startForeground.
            case "start-foreground-service", "startservice" -> {
                if (intent.getComponent() == null) {
                    intent.setComponent(app.getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName());
                }
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            case "start" -> {
                if (intent.getComponent() == null) {
                    intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
                }
                screen = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                System.out.println("activity " + intent.getComponent().getShortClassName() + " started");
                // A phone would show the role request dialog and wait for the user; here any
                // request is accepted at once.
                String role = Phone.acceptRoleRequest(screen);
                if (role != null) System.out.println("role request " + role + ": accepted");
            }
            case "broadcast" -> app.sendBroadcast(intent);
            default -> throw new IllegalArgumentException("unknown am command " + verb);
        }
    }

    /** adb shell content insert|query --uri U [--bind column:type:value ...]. */
    private void content(String verb, List<String> options) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals("--uri")) {
                uri = Uri.parse(options.get(++i));
            } else if (options.get(i).equals("--bind")) {
                String[] bind = options.get(++i).split(":", 3);
                switch (bind[1]) {
                    case "s" -> values.put(bind[0], bind[2]);
                    case "i" -> values.put(bind[0], Integer.valueOf(bind[2]));
                    case "l" -> values.put(bind[0], Long.valueOf(bind[2]));
                    case "f", "d" -> values.put(bind[0], Double.valueOf(bind[2]));
                    case "b" -> values.put(bind[0], Boolean.valueOf(bind[2]));
                    case "n" -> values.putNull(bind[0]);
                    default -> throw new IllegalArgumentException("unknown type " + bind[1]);
                }
            } else {
                throw new IllegalArgumentException("unknown option " + options.get(i));
            }
        }
        // Only insert is told apart, so any other verb, even update or delete, which adb's content
        // command supports, runs a query; options such as --where or --projection, which that
        // command takes, throw here.
        if (verb.equals("insert")) {
            System.out.println("inserted " + app.getContentResolver().insert(uri, values));
            return;
        }
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) System.out.println("No result found.");
            while (cursor != null && cursor.moveToNext()) {
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) columns.add(cursor.getColumnName(i) + "=" + cursor.getString(i));
                System.out.println("Row: " + cursor.getPosition() + " " + String.join(", ", columns));
            }
        }
    }

    private boolean tap(View view, String label) {
        if (view instanceof Button button && button.getText().toString().equals(label)) return button.performClick();
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    /** Runs what the app posted to the main thread, then prints what the phone did. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started);
        }
        for (String text : Radio.sent) System.out.println("radio sent to " + text);
        Radio.sent.clear();
        if (screen != null) {
            if (screen.isFinishing()) {
                System.out.println("activity " + screen.getClass().getSimpleName() + " closed");
                screen = null;
            } else {
                StringBuilder shows = new StringBuilder();
                describe(screen.getWindow().getDecorView(), shows);
                System.out.println("screen " + screen.getClass().getSimpleName() + ":" + shows);
            }
        }
        services.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) return false;
            service.destroy();
            System.out.println("service " + service.get().getClass().getSimpleName() + " stopped");
            return true;
        });
        System.out.flush();
    }

    private void describe(View view, StringBuilder shows) {
        if (view instanceof Button button) shows.append(" [").append(button.getText()).append(']');
        else if (view instanceof TextView text) shows.append(" \"").append(text.getText()).append('"');
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), shows);
        }
    }
}
