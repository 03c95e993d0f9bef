package com.DalveFen.Screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: runs the replacement server, boots the launcher activity that the
 * manifest names under Robolectric, and prints each screen it shows (activity and visible texts) with a
 * PNG of it under target/screens/. Given -Demail and -Dpassword, it signs in through the login screen.
 * Run: {@code mvn -q test -Dtest=StartApp [-Demail=... -Dpassword=...]} (not one of the tests: the name
 * is outside surefire's test patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start(Integer.getInteger("replacement.port"));
        try {
            Intent launch = BaseApplication.applicationContext.getPackageManager()
                    .getLaunchIntentForPackage(BaseApplication.applicationContext.getPackageName());
            Activity screen = follow(Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
            String email = System.getProperty("email");
            if (email != null && !email.isEmpty()) {
                List<EditText> fields = new ArrayList<>();
                collect(screen.getWindow().getDecorView(), EditText.class, fields);
                for (EditText field : fields) {
                    int type = field.getInputType() & 0xfff;
                    if (field.isShown()) {
                        field.setText((type & 0x80) != 0 ? System.getProperty("password", "") : email);
                    }
                }
                click(screen, "Sign in");
                screen = follow(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Shows the screen, then follows the activities it starts, waiting for the server's answers. */
    private static Activity follow(Activity screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            for (int wait = 0; wait < 100 && shadowOf(screen).peekNextStartedActivity() == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            show(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                return screen;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        return screen;
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
        for (TextView text : texts) {
            if (text.isShown() && text.getText().length() > 0) {
                System.out.println("   " + (text instanceof EditText ? "[" + text.getText() + "]" : text.getText()));
            }
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void click(Activity screen, String label) {
        List<Button> buttons = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            if (button.isShown() && button.getText().toString().equalsIgnoreCase(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " on " + screen.getClass().getSimpleName());
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }
}
