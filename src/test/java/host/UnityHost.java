package host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Android starts the manifest's application, the launcher activity and the Unity
 * activity it opens; then this host plays the game's C# scripts. It reads calls from the file named
 * by -Dscript (or standard input), one a line: "methodName arg arg ...", with 'single quotes' around
 * an argument holding spaces, ${server} for the game's server stand-in and ${captcha:<phone>} for the
 * code it last sent to that phone. Activity parameters take the running activity, interface
 * parameters a proxy that prints each call, as AndroidJavaProxy would, other classes a JSON word read
 * with Gson. "frontend walle" / "frontend cps" picks the class the calls go to (-Dfrontend sets the
 * first one). After each line it prints the newest toast and the texts of a dialog that shows;
 * "tap <text or id name>" clicks a view of it, "type <id name> <text>" types into a field of it, as
 * a keyboard would; "tap notification" taps the newest notification. It prints a permission that the
 * app asks for, as the device's dialog shows it, what each call returns and, through the Unity
 * stand-in, every message.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private Activity activity;
    /**
     * -Dfrontend picks the launcher in start() and the first call target. A later "frontend" line
     * changes only where calls go.
     */
    private String frontend = System.getProperty("frontend", "cps");
    private String server = "";

    @Test
    public void run() throws Exception {
        server = gameserver.GameServer.start();
        System.out.println("game server stand-in at " + server);
        // Walle read its server URLs from its config asset at the application's start: point them at the stand-in
        com.drataro.commonsdk.data.WalleAppData.getInstance().parseJson(new org.json.JSONObject().put("GameConfig",
                new org.json.JSONObject().put("passportUrl", server).put("paymentUrl", server).put("trackingUrl", server)).toString());
        // its FPS monitor asks for a frame on every frame, and Robolectric's main looper would never go idle
        com.drataro.commonsdk.utils.FPSMonitorUtils.getInstance().stop();
        start();
        String script = System.getProperty("script", "-");
        try (BufferedReader in = new BufferedReader(script.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and # lines are skipped without settling.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Placeholders are replaced before splitting, so quotes around a placeholder still
                // group it into one word.
                List<String> words = split(captchas(line.replace("${server}", server)));
                if (words.get(0).equals("frontend")) {
                    frontend = words.get(1);
                } else if (line.equals("tap notification")) {
                    tapNotification();
                } else if (words.get(0).equals("tap")) {
                    tap(String.join(" ", words.subList(1, words.size())));
                } else if (words.get(0).equals("type")) {
                    type(words.get(1), words.get(2));
                } else if (words.get(0).equals("push")) {
                    push(words.get(1), words.get(2));
                } else {
                    call(words.get(0), words.subList(1, words.size()));
                    // Activities the call started are built before settling, so their own requests
                    // are part of what settle waits for.
                    launchStarted();
                }
                settle();
                // A second settle runs only when activities were launched, since their start may
                // begin more work.
                if (launchStarted()) settle();
                showDialog();
            }
        }
    }

    /** The dialog showing now, or null. */
    private static android.app.Dialog dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog also returns a dismissed dialog, so only a showing one counts.
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Static, so a toast that was already printed is not printed again under a later line.
     */
    private static android.widget.Toast lastToast;

    /** Prints a new toast and the texts of the showing dialog's views, as a player would read them. */
    private static void showDialog() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        android.app.Dialog d = dialog();
        if (d == null) return;
        List<String> texts = new ArrayList<>();
        collect(d.getWindow().getDecorView(), texts, null);
        System.out.println("  dialog " + d.getClass().getSimpleName() + ": " + texts);
    }

    /** Adds the texts under v to texts; returns the first view whose text or id name is wanted. */
    private static android.view.View collect(android.view.View v, List<String> texts, String wanted) {
        android.view.View found = null;
        // A hidden view hides its whole subtree: no texts and no match come from it.
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView) {
            String t = ((android.widget.TextView) v).getText().toString().trim();
            if (!t.isEmpty()) texts.add(t.replace('\n', ' '));
            // Text matches ignore case. equalsIgnoreCase(null) is false, so nothing matches when
            // nothing is wanted.
            if (t.equalsIgnoreCase(wanted)) found = v;
        }
        // View.NO_ID is -1, and such views have no entry name.
        if (wanted != null && v.getId() > 0) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(wanted)) found = v;
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // The search stops at the first match, which leaves texts incomplete; find() discards
            // that list.
            for (int i = 0; i < g.getChildCount() && found == null; i++) found = collect(g.getChildAt(i), texts, wanted);
        }
        return found;
    }

    /** "tap <text or id name>": clicks that view of the showing dialog (or else of the activity). */
    private void tap(String what) {
        android.view.View v = find(what);
        // performClick returns false when the view has no click listener.
        System.out.println(v == null ? "  nothing to tap: " + what : "  tapped " + what + (v.performClick() ? "" : " (no click listener)"));
    }

    /** "type <id name> <text>": types the text into that field of the showing dialog (or else of the activity). */
    private void type(String what, String text) {
        android.view.View v = find(what);
        if (!(v instanceof android.widget.TextView)) {
            System.out.println("  nothing to type into: " + what);
            return;
        }
        // as a keyboard: each character goes to the field that has the focus, starting with this one
        v.requestFocus();
        for (char c : text.toCharArray()) {
            // Focus is read again for each character. A field that moves focus after input, such
            // as one box per digit, passes the next character on; with no focused TextView it goes
            // to v.
            android.view.View f = v.getRootView().findFocus();
            ((android.widget.TextView) (f instanceof android.widget.TextView ? f : v)).append(String.valueOf(c));
        }
        System.out.println("  typed " + text + " into " + what);
    }

    private android.view.View find(String what) {
        android.app.Dialog d = dialog();
        // With no dialog showing, the activity's window is searched.
        return collect(d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView(), new ArrayList<>(), what);
    }

    /** The device carries Google Play: Play services and the Play Store, which opens market:// links. */
    public static void installGooglePlay() {
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // Both packages are installed, so checks for Play services and for the store find them.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            pm.installPackage(info);
        }
        android.content.ComponentName store = new android.content.ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        pm.addActivityIfNotPresent(store);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // VIEW intents with market: now resolve to the store activity.
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(store, filter);
    }

    private void start() {
        installGooglePlay();
        boolean walle = frontend.equals("walle");
        String launcher = walle ? "com.drataro.commonsdk.WalleSDKLaunchActivity" : "com.dalmevia.kds.platform.LaunchActivity";
        Intent open = new Intent(Intent.ACTION_MAIN).setData(Uri.parse(System.getProperty("data", "game://start")));
        Activity launch = Robolectric.buildActivity(activityClass(launcher), open).setup().get();
        System.out.println("started " + launch.getClass().getName());
        settle();
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        System.out.println(launch.getClass().getSimpleName() + " started " + (next == null ? "nothing" : next.getComponent().getClassName())
                + (launch.isFinishing() ? " and finished" : ""));
        // If the launcher started nothing, the launcher itself receives the calls.
        activity = next == null ? launch : Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
        System.out.println("running " + activity.getClass().getName());
        settle();
    }

    /** Android runs the app's activities that the call started (a sign-in screen); Robolectric only records them. */
    private boolean launchStarted() {
        boolean launched = false;
        // Takes every recorded start, not just the newest.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the device's permission dialog
                System.out.println("  asks for permission " + String.join(", ", next.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                // Only printed; no answer goes back to the activity.
                continue;
            }
            // An intent with no component, such as a link or a chooser, is printed and not run. A
            // chooser's target is in EXTRA_INTENT.
            if (next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  opened " + next.getAction() + " " + next.getData() + (inner == null ? "" : " for " + inner.getAction() + " " + inner.getData() + " " + inner.getExtras()));
                continue;
            }
            System.out.println("  launched " + next.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, as Android shows it.
            Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup();
            launched = true;
        }
        return launched;
    }

    /** ${captcha:<phone>} in a line: the verification code the server stand-in last sent to that phone number. */
    private static String captchas(String line) {
        // The phone is everything up to the closing brace.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{captcha:([^}]*)}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, String.valueOf(gameserver.GameServer.lastCaptcha(m.group(1))));
        return m.appendTail(out).toString();
    }

    /** "push <title> <body>": FCM hands the app's messaging service a message with that notification; prints what the status bar then holds. */
    @SuppressWarnings("unchecked")
    private void push(String title, String body) throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        // No flags and start id 1. The message reaches the service through onStartCommand.
        Robolectric.buildService((Class<? extends Service>) Class.forName("com.bralevex.android.firebase.push.MyFirebaseMessagingService"), message)
                .create().startCommand(0, 1);
        settle();
        for (Notification n : Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification [" + n.getChannelId() + "] " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
    }

    /**
     * "tap notification": the player taps the newest notification; Android clears it (auto-cancel) and
     * sends its content intent, whose activities the run loop then launches, as after any line.
     */
    private void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification newest = null;
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            // With >=, of two equal post times the later one in the list wins.
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) {
            System.out.println("  no notification to tap");
            return;
        }
        Notification n = newest.getNotification();
        System.out.println("  tapped notification " + n.extras.get(Notification.EXTRA_TITLE));
        // Cancelled before the intent is sent, as Android does for auto-cancel.
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
        // Activities this starts are launched by the run loop after the line, not here.
        n.contentIntent.send();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void call(String name, List<String> args) {
        try {
            // The class is looked up for each call, so a "frontend" line takes effect at once.
            Class<?> cls = Class.forName(frontend.equals("walle") ? "com.drataro.commonsdk.WalleSDK" : "com.dalmevia.kds.unity.CpsUnityBridge");
            Object target = cls.getMethod("getInstance").invoke(null);
            // getMethods has no set order, so of two overloads that both fit the words, either may
            // be called.
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name)) continue;
                Object[] values = convert(m.getParameterTypes(), args);
                // The words do not fit this overload, so the next one with the same name is tried.
                if (values == null) continue;
                // Static methods are called without the instance.
                Object result = m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : target, values);
                System.out.println("< " + (m.getReturnType() == void.class ? "(void)" : String.valueOf(result)));
                return;
            }
            System.out.println("< no public method " + name + " taking " + args.size() + " argument(s)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The SDK call itself threw; the cause is printed and the script goes on.
            System.out.println("< threw " + e.getCause());
        } catch (ReflectiveOperationException e) {
            System.out.println("< " + e);
        }
    }

    /** The argument values for these parameter types, or null when the words don't fit them. */
    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // Context parameters always take the running activity and use up no word.
            if (Context.class.isAssignableFrom(t)) {
                values[i] = activity;
            } else if (t.isInterface() && t != CharSequence.class) {
                values[i] = Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[]{t}, (proxy, m, a) -> {
                    // Object methods on the proxy: equals is identity, hashCode is 0 and toString
                    // is the interface's simple name. Only the interface's own methods are
                    // printed.
                    if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : t.getSimpleName();
                    System.out.println("  " + t.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                    return null;
                });
            } else {
                if (next >= args.size()) return null;
                String w = args.get(next++);
                if (t == String.class) values[i] = w;
                else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(w);
                else if (t == long.class || t == Long.class) values[i] = Long.parseLong(w);
                else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(w);
                else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(w);
                else if (t == boolean.class || t == Boolean.class) values[i] = Boolean.parseBoolean(w);
                else if (w.startsWith("{")) values[i] = new com.google.gson.Gson().fromJson(w, t);
                else return null;
            }
        }
        // Every word must be used up; a word left over means the overload does not fit.
        return next == args.size() ? values : null;
    }

    /** Runs the main looper until the SDK's threads have been quiet for a while. */
    private static void settle() {
        int quiet = 0;
        // At most 300 rounds of 50 ms, about 15 s. It stops after 20 quiet rounds in a row, about
        // 1 s with no new Unity message and an idle looper.
        for (int i = 0; i < 300 && quiet < 20; i++) {
            int before = UnityPlayer.sent.size();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
            quiet = UnityPlayer.sent.size() == before && Shadows.shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Splits on whitespace outside quotes: login 'a b' 3 gives [login, a b, 3].
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            // A quote toggles quoting and opens a word, so '' gives an empty word. Quotes can sit
            // inside a word: a'b c'd is the single word ab cd.
            if (c == '\'') {
                quoted = !quoted;
                if (w == null) w = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (w != null) words.add(w.toString());
                w = null;
            } else {
                if (w == null) w = new StringBuilder();
                w.append(c);
            }
        }
        if (w != null) words.add(w.toString());
        return words;
    }
}
