/*
 * Static helpers for UI and device work: clearing the app's data directory, reading the mobile
 * country code and screen size, loading a bundled bold font onto views, rotating bitmaps, opening
 * a store page, drawing weighted random outcomes and playing short sound assets. Sound playback
 * keeps one MediaPlayer in a static field. playSound runs on the two-thread pool from ThreadPools
 * and locks on the class while it swaps that player, so only one player exists at a time.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.model.SoundType;

import app.model.GameConfig;

import java.io.File;
import java.security.SecureRandom;

public abstract class AppUtils {

    /**
     * The player for the current sound; each playSound call releases it and replaces it while
     * holding the AppUtils.class lock.
     */
    private static MediaPlayer player;

    static MediaPlayer getPlayer() {
        return player;
    }

    static void setPlayer(MediaPlayer player) {
        AppUtils.player = player;
    }

    /**
     * Deletes every entry in the app's data directory, found as the parent of the cache directory,
     * except lib; the cache folder itself is removed too.
     */
    public static void clearAppData(Context context) {
        File cacheDirectory = context.getCacheDir();
        File appDirectory = new File(cacheDirectory.getParent());
        if (appDirectory.exists()) {
            String[] fileNames = appDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteRecursively(new File(appDirectory, fileName));
                }
            }
        }
    }

    /**
     * A network operator string begins with the three-digit mobile country code followed by the
     * network code, so only the first three characters are kept. With no telephony service or an
     * empty operator, the fixed fallback is returned.
     */
    public static String getMobileCountryCode() {
        final TelephonyManager telephonyManager = (TelephonyManager) SelriVioApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = null;
        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperator();
        }
        if (networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
            return networkOperator.substring(0, 3);
        }
        return "310";
    }

    /**
     * Depth first: a directory's contents are deleted before the directory itself, because
     * File.delete removes only empty directories.
     */
    private static void deleteRecursively(final File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] fileNames = fileOrDirectory.list();
            for (String fileName : fileNames) {
                deleteRecursively(new File(fileOrDirectory, fileName));
            }
        }

        if (fileOrDirectory != null) {
            fileOrDirectory.delete();
        }
    }

    /**
     * Builds a new Typeface from the bundled bold font asset on every call; nothing is cached.
     */
    public static Typeface loadBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
    }

    /**
     * Returns 1 or 0 from one draw between 0 and 99. Priority 3 accepts even values, 50 of 100.
     * Priority 2 accepts multiples of 3, which is 34 of 100 (0, 3, up to 99). Any other priority
     * accepts multiples of 5, 20 of 100.
     */
    public static int rollChance(int priority) {
        int winOrLoseFlag = 0;
        SecureRandom random = new SecureRandom();
        final int rootValue = random.nextInt(100); // 0 inclusive, 100 exclusive
        if (priority == 3) { // 50 %
            if (rootValue % 2 == 0) {  //50%
                winOrLoseFlag = 1;
            }
        } else if (priority == 2) { // 33 % 
            if (rootValue % 3 == 0) { // 33%
                winOrLoseFlag = 1;
            }
        } else { // 20% chance
            if (rootValue % 5 == 0) {
                winOrLoseFlag = 1;
            }
        }

        return winOrLoseFlag;
    }

    /**
     * Pixel size of the default display, read through the application context's window manager.
     */
    public static int getScreenHeight() {
        return ((WindowManager)SelriVioApplication.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth() {
        return ((WindowManager)SelriVioApplication.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Loads the same bold font asset as loadBoldTypeface, again without caching.
     */
    public static Typeface createBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
    }

    /**
     * First tries the store app by setting its package on a view intent for the details page. If
     * that throws, for example because the store app is absent, it logs the error and opens the
     * same address with no package set, so any app that handles the link can open it. A second
     * failure is only logged. The %3D and %26 in the referrer are encoded = and &, so they stay
     * inside the referrer value.
     */
    public static void openPlayStore(Context context, String packageName) {
        // https://play.google.com/store/apps/details?id=com.mycompany.myapp
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dalignit2%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                CrashReporter.recordException(AppUtils.class.getSimpleName(), e);
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dalignit2%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames")));
            } catch (Exception ex) {
                CrashReporter.recordException(AppUtils.class.getSimpleName(), ex);
            }
        }
    }

    /**
     * Does nothing unless the saved sound setting is ON. The work goes to the fixed pool, so
     * prepare, which loads the file synchronously, never blocks the caller. The outer catch logs a
     * submission that the executor refuses.
     */
    public static void playSound(final SoundType soundType) {
        if (GameConfig.GameFactory.load(
                SelriVioApplication.appContext,
                GameConfig.GameType.SOUND)
                == GameConfig.Toggle.ON) {
            try {
                ThreadPools.fixedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The class lock makes release, replace and start one step, so the two
                            // pool threads never touch the shared player at once. Each new sound
                            // stops and frees the previous one.
                            synchronized (AppUtils.class) {
                                final Context context = SelriVioApplication.appContext;
                                if (getPlayer() != null) {
                                    try {
                                        getPlayer().release();
                                    } catch (Exception e) {
                                        CrashReporter.recordException(AppUtils.class.getSimpleName(), e);
                                    }
                                }
                                setPlayer(new MediaPlayer());
                                final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                // The ring stream's volume index goes to both channels, so the
                                // sound is silent when the ringer is at 0.
                                final int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                AssetFileDescriptor descriptor;
                                // Each listed sound type maps to its own asset; any other value,
                                // including null, plays the move sound.
                                if (soundType == SoundType.LOOSE_GAME) {
                                    descriptor = context.getAssets().openFd("sounds/failed.mp3");
                                } else if (soundType == SoundType.WIN_GAME) {
                                    descriptor = context.getAssets().openFd("sounds/win.mp3");
                                } else if (soundType == SoundType.PUT_CANDY) {
                                    descriptor = context.getAssets().openFd("sounds/put.mp3");
                                } else if (soundType == SoundType.SCROLL_CANDY) {
                                    descriptor = context.getAssets().openFd("sounds/scroll.mp3");
                                } else if (soundType == SoundType.MILL_FORMED) {
                                    descriptor = context.getAssets().openFd("sounds/mill.mp3");
                                } else if (soundType == SoundType.EAT_CANDY) {
                                    descriptor = context.getAssets().openFd("sounds/eat.mp3");
                                } else if (soundType == SoundType.CHAT) {
                                    descriptor = context.getAssets().openFd("sounds/chat.mp3");
                                } else {
                                    descriptor = context.getAssets().openFd("sounds/move.mp3");
                                }
                                // The descriptor is closed as soon as setDataSource returns or
                                // throws, since the player does not need it after that call.
                                try {
                                    getPlayer().setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                                } finally {
                                    descriptor.close();
                                }
                                getPlayer().setVolume(volume, volume);
                                getPlayer().prepare();
                                getPlayer().start();
                            }
                        } catch (Exception e) {
                            CrashReporter.recordException(AppUtils.class.getSimpleName(), e);
                        }
                    }
                });
            } catch (Exception e) {
                CrashReporter.recordException(AppUtils.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Rotates about the origin and lets createBitmap size the result to the rotated bounds, so a
     * 100 by 50 bitmap turned 90 degrees comes back 50 by 100; true turns on filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Asks for the bold style on top of the bold font, unlike the three setters below, which apply
     * the font with its default style.
     */
    public static void applyBoldFontStyled(TextView textView, Context context) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
        textView.setTypeface(typeface, Typeface.BOLD);
    }

    public static void applyBoldFontToButton(Button button, Context context) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
        button.setTypeface(typeface);
    }

    public static void applyBoldFontToEditText(EditText editText, Context context) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
        editText.setTypeface(typeface);
    }

    public static void applyBoldFontToTextView(TextView textView, Context context) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
        textView.setTypeface(typeface);
    }
}
