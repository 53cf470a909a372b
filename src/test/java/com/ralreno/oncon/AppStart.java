package com.ralreno.oncon;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric hosts the app as Android would. The application of the manifest is
 * created, then the manifest's LAUNCHER activity, or the one named by -Dactivity=CLASS as `am start`
 * would, is brought to resumed; its view tree is printed with its texts and the screen is saved as
 * target/start-CLASS.png. Run with: mvn -Pstart test [-Dactivity=CLASS] [-Dextras="key=value;..."]
 * An extra is a string, or typed as key:int=5, key:long=5, key:boolean=true, or an object given as
 * JSON after its class, key:com.example.Item={"id":"7"} (put as Parcelable or Serializable).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no LAUNCHER activity", intent);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        }
        putExtras(intent, System.getProperty("extras", ""));
        Class<? extends Activity> type;
        Activity activity;
        while (true) {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            activity = controller.get();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                break;
            }
            // As on Android, a screen that finishes in onCreate goes no further: the screen it
            // started, if any, is the one that shows.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("== " + type.getName() + " finished in onCreate"
                    + (next == null ? " ==" : ", started " + next.getComponent().getClassName() + " =="));
            if (next == null || next.getComponent() == null) {
                return;
            }
            intent = next;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        System.out.println("== " + type.getName() + " (resumed) ==");
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else if (key.contains(":")) {
                String name = key.substring(0, key.indexOf(':'));
                Object object;
                try {
                    String type = key.substring(key.indexOf(':') + 1);
                    // key:CLASS[]=[{json},…] puts an ArrayList of that class (a list callers pass)
                    object = type.endsWith("[]")
                            ? new ArrayList<>(Arrays.asList((Object[]) new Gson().fromJson(value,
                                    Class.forName("[L" + type.substring(0, type.length() - 2) + ";"))))
                            : new Gson().fromJson(value, Class.forName(type));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("extra " + key, e);
                }
                if (object instanceof Parcelable) {
                    intent.putExtra(name, (Parcelable) object);
                } else {
                    intent.putExtra(name, (Serializable) object);
                }
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
