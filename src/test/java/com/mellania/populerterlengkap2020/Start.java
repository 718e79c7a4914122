/*
 * Runs the app from its launcher activity and prints and draws its screen. When a player number is
 * given, it also opens that player with the cache bound and its playlist services run.
 */
package com.mellania.populerterlengkap2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): runs the app under Robolectric, the Android host here, from its launcher
 * activity, prints the texts its screen shows and writes target/launcher.png. With -Dopen=N (1 to
 * 8) it then taps the Nth player, binds it to the audio cache, runs the playlist services
 * that the player starts as Android would, and prints and draws that screen too
 * (target/player.png). Surefire runs it only when it is named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and layout, so its views have a
        // size to draw.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(launcher, "launcher");
        String open = System.getProperty("open");
        // Without -Dopen, only the launcher is shown.
        if (open == null || open.isEmpty()) {
            return;
        }
        // The launcher's entries are the children of the first view under the content root. For
        // example, -Dopen=3 taps child index 2.
        ViewGroup list = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The host binds the player to the audio cache service, as Android does.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registering the binder first lets the player's bindService connect during its setup.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(launcher, AudioCacheService.class), cache.onBind(new Intent(launcher, AudioCacheService.class)));
        list.getChildAt(Integer.parseInt(open) - 1).performClick();
        // The tap only records the activity intent. The player is then built from that intent, so
        // it gets the same extras.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        runPlaylistServices();
        show(player, "player");
    }

    /** Runs each started playlist manager, on its own worker thread, until none is left. */
    static void runPlaylistServices() throws Exception {
        Intent intent;
        // Loops until the queue is empty. Each round idles the main looper, so services started by
        // delivered broadcasts are handled in a later round.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // Non-IntentService starts, such as the cache's, are taken off the queue but not run.
            if (IntentService.class.isAssignableFrom(type)) {
                Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
                // The worker looper is read from IntentService's private field and idled to run
                // onHandleIntent.
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // The decor view holds the whole window, title included, and its measured size sets the
        // bitmap size.
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels because the class runs in NATIVE graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must exist there.
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/" + name + ".png");
    }

    private static void print(View view) {
        // Walks the tree depth first and prints only visible TextViews with text, in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
