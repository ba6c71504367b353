package com.dalnovia.selrivio;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import com.dalnovia.selrivio.view.activities.BoardTouch;
import com.dalnovia.selrivio.view.activities.GameBoardActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app as a user would: starts the manifest's launcher activity, clicks the views named in
 * -Dclicks=id1,id2 (resource names), and after each step writes a screenshot and the visible texts
 * to -Dout (default target/run); the name "back" presses the back key, "wait" lets a second pass. Not a test (no Test suffix): run it with
 *   mvn -q test -Dtest=RunApp -Dclicks=id1,id2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Deque<Activity> earlier = new ArrayDeque<>();
    /** The intent each screen below started for a result, to hand it the result when that screen finishes. */
    private static final Map<Activity, Intent> requests = new HashMap<>();

    @BeforeClass public static void serverData() {
        // the server's stored data (the market's product catalogue), there before the application starts and reads it
        if (System.getProperty("firestore.data") == null) {
            System.setProperty("firestore.data", new File("src/test/resources/server-data.json").getAbsolutePath());
        }
    }

    @Test public void run() throws Exception {
        // activities get display contexts, as on a device (the leaderboard measures its display)
        System.setProperty("robolectric.createActivityContexts", "true");
        String qualifiers = System.getProperty("qualifiers", "w360dp-h640dp-xhdpi");
        RuntimeEnvironment.setQualifiers(qualifiers);
        File outDir = new File(System.getProperty("out", "target/run"));
        outDir.mkdirs();
        String clicks = System.getProperty("clicks", "");
        // the game's server (not rebuilt) keeps a quick-match room counter per variant; start it as it would
        com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(1).setValue(100L);
        com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(2).setValue(100L);
        // -Daccount=name@example.org: the device holds that Google account, which Google sign-in offers
        String account = System.getProperty("account", "");
        if (!account.isBlank()) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // the device starts the manifest's content providers with the process (lifecycle-process's initializer)
        for (android.content.pm.ProviderInfo p : pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
        }
        Intent launch = pm.getLaunchIntentForPackage(pkg);
        if (launch == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity yet: the program's start "
                    + "(SplashActivity, DashboardActivity and the screens) is not yet in the build");
        }
        Activity current = follow(start(launch));
        // a moment on the first screen, as on a device: the ad SDK finishes starting meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try (PrintWriter log = new PrintWriter(new File(outDir, "screens.txt"), StandardCharsets.UTF_8)) {
            int step = 0;
            snapshot(current, outDir, step, "launch", log);
            for (String name : clicks.split(",")) {
                if (name.isBlank()) continue;
                step++;
                if (name.trim().equals("back")) {
                    // the device's back key
                    current.onBackPressed();
                    shadowOf(Looper.getMainLooper()).idle();
                    current = returnTo(current, log);
                    snapshot(current, outDir, step, "back", log);
                    continue;
                }
                if (name.trim().matches("point\\d+")) {
                    // a finger on the board's point N (0-23), after a moment's look at the board
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                    BoardTouch.tap((GameBoardActivity) current, Integer.parseInt(name.trim().substring(5)));
                    current = returnTo(current, log);
                    snapshot(current, outDir, step, name.trim(), log);
                    continue;
                }
                if (name.trim().equals("home")) {
                    // the device's Home key and back: screens that finished are gone by then, the current one
                    // stops, and the process goes to the background (ProcessLifecycleOwner waits 700 ms), then returns
                    for (Map.Entry<Activity, ActivityController<? extends Activity>> e : controllers.entrySet()) {
                        if (e.getKey().isFinishing() && !e.getKey().isDestroyed()) e.getValue().pause().stop().destroy();
                    }
                    controllers.get(current).pause().stop();
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    controllers.get(current).restart().resume();
                    shadowOf(Looper.getMainLooper()).idle();
                    snapshot(current, outDir, step, "home", log);
                    continue;
                }
                if (name.trim().equals("wait")) {
                    // a second passes on the device's clock (a sheet that slides in, a found match's short pause)
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    current = returnTo(current, log);
                    snapshot(current, outDir, step, "wait", log);
                    continue;
                }
                int id = current.getResources().getIdentifier(name.trim(), "id", pkg);
                View v = id == 0 ? null : current.findViewById(id);
                if (v == null) throw new IllegalArgumentException("no view with id '" + name + "' on " + current.getClass().getSimpleName());
                // screens this one opened by itself before the click (the first-launch tutorial) are named, not followed
                for (Intent earlier; (earlier = shadowOf(current).getNextStartedActivity()) != null; ) {
                    log.println("  (" + current.getClass().getSimpleName() + " also started " + describe(earlier) + ")");
                }
                // a tap on a view that takes none (a list cell's text) reaches the cell that does
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest before = shadowOf(current).getLastRequestedPermission();
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                if (asked != null && asked != before) {
                    // the user allows what the screen asks for, and the screen goes on with the answer
                    shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                    log.println("  (allowed " + String.join(", ", asked.requestedPermissions) + ")");
                    current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Intent next = shadowOf(current).getNextStartedActivity();
                while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    next = shadowOf(current).getNextStartedActivity();
                }
                if (next != null && next.getComponent() == null) {
                    log.println("  (opened outside the program: " + describe(next) + ")");
                } else if (next != null) {
                    current = open(current, next);
                }
                current = returnTo(current, log);
                snapshot(current, outDir, step, "click " + name, log);
            }
        }
        System.out.println("RunApp: wrote " + outDir.getAbsolutePath() + "/screens.txt and step-*.png");
    }

    private static Activity start(Intent intent) throws Exception {
        String cls = intent.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The screen goes below the one it opens; a screen opened for a result is remembered with its request. */
    private static Activity open(Activity current, Intent next) throws Exception {
        earlier.push(current);
        ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(next)) {
            requests.put(current, shadowOf(current).getNextStartedActivityForResult().intent);
        }
        controllers.get(current).pause().stop();
        return follow(start(next));
    }

    /**
     * A screen that finishes returns to the one that opened it, as the back stack does; one that asked for a
     * result gets the finished screen's result code and data before it resumes, and a screen it then opens is
     * followed (the online game after a match is found).
     */
    private static Activity returnTo(Activity a, PrintWriter log) throws Exception {
        while (a.isFinishing() && !earlier.isEmpty()) {
            log.println("  (" + a.getClass().getSimpleName() + " finished)");
            Activity done = a;
            a = earlier.pop();
            Intent request = requests.remove(a);
            controllers.get(a).restart();
            if (request != null) {
                log.println("  (result " + shadowOf(done).getResultCode() + " to " + a.getClass().getSimpleName() + ")");
                while (shadowOf(a).getNextStartedActivity() != null) { } // what the finished screen started is done with
                shadowOf(a).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            controllers.get(a).resume();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = request == null ? null : shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) a = open(a, next);
        }
        return a;
    }

    private static String describe(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.toUri(0);
    }

    /** A screen that hands on to another and finishes (the launcher) is followed to the next one. */
    private static Activity follow(Activity a) throws Exception {
        while (a.isFinishing()) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) break;
            a = start(next);
        }
        return a;
    }

    private static void snapshot(Activity a, File dir, int step, String what, PrintWriter log) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File(dir, "step-" + step + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        StringBuilder sb = new StringBuilder();
        sb.append("== step ").append(step).append(" (").append(what).append("): ")
          .append(a.getClass().getName()).append(a.isFinishing() ? " (finished)" : "").append(" title='").append(a.getTitle()).append("' -> ").append(png.getPath()).append('\n');
        texts(decor, sb, "  ");
        System.out.print(sb);
        log.print(sb);
    }

    private static void texts(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : safeName(v);
            sb.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
              .append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb, indent);
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }
}
