package com.dalterio.sam.fakedirect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.dalterio.sam.fakedirect.model.Composer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.sync.response.LoopbackServer;
import pushserver.PushServer;

/**
 * Starts the app as Android would here (README: `mvn -B test -Dtest=AppStart`): the push-server
 * stand-in on loopback with the SDK pointed at it, the App from the manifest (created lazily, after
 * the stand-in is up), the launcher activity from its MAIN/LAUNCHER filter, then every screen it
 * hands on to; the last one is saved as a PNG.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    @BeforeClass
    public static void startServer() throws Exception {
        sdkServer();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    /** The push-server stand-in on the URL the SDK's setting names, started if it is not running. */
    public static PushServer sdkServer() throws Exception {
        return LoopbackServer.start();
    }

    /** The launcher activity started, then followed through each screen it starts by itself. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (Activity next = activity; next != null; next = next(next))
            activity = next;
        return activity;
    }

    /** Starts the activity the intent names, as Android would. */
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen that the given one starts by itself, at once or when its background work (AsyncTask)
     * is done, started; null if none.
     */
    public static <T extends Activity> T next(Activity from) throws Exception {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null)
                return intent.getComponent() == null ? null : start(intent);
            if (i == 2)
                return null;
            backgroundDone();
        }
    }

    /** Waits until the work queued so far on AsyncTask's serial executor (the splash's load, every save) is done. */
    static void backgroundDone() throws Exception {
        FutureTask<Object> done = new FutureTask<>(() -> null);
        AsyncTask.execute(done);
        done.get(60, TimeUnit.SECONDS);
    }

    /** composers.obj as the next start reads it, once the saves made so far are written. */
    @SuppressWarnings("unchecked")
    public static List<Composer> saved() throws Exception {
        backgroundDone();
        try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("composers.obj"))) {
            return (List<Composer>) in.readObject();
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Screen reached: " + activity.getClass().getName());
        System.out.println("Screenshot: " + screenshot(activity, "start"));
    }
}
