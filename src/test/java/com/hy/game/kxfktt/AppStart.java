package com.hy.game.kxfktt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.android.SplashAdActivity;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's start: Robolectric plays the Android host. It launches the manifest's launcher
 * activity, runs the main looper in real time, starts the activities the app starts, and reads
 * commands from standard input (see README). It prints activity starts and the messages logged
 * by the stand-ins for the engine bridge, the native library and the ad SDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String[] TAGS = {"UnityMessenger", "NativeLib", "msdk"};
    private static final String EOF = "\u0000eof";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int printedLogs = 0;
    private Object answer;
    private long last = System.currentTimeMillis();

    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(AppStart.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Lifecycle());
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            input.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("ready: one command a line (see README)");
        while (true) {
            step();
            String line = input.poll();
            if (line == null) {
                Thread.sleep(20);
            } else if (line.equals(EOF)) {
                break;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (Throwable t) {
                    System.out.println("! " + (t.getCause() != null ? t.getCause() : t));
                }
            }
        }
        step();
    }

    /** Advances the main looper by the real time passed, then does the host's part. */
    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
        last = now;
        printLogs();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                c.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
        printLogs();
    }

    /** Prints the stand-ins' messages logged since the last call. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            for (String tag : TAGS) {
                if (tag.equals(item.tag)) {
                    System.out.println("[" + item.tag + "] " + item.msg);
                }
            }
        }
    }

    private void launch(Intent intent) {
        if (intent.getComponent() == null) {
            // For another app (such as the APK installer): the host hands it on.
            System.out.println("[intent] " + intent.getAction() + " " + intent.getType() + " " + intent.getData());
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls && cls == UnityPlayerNativeActivity.class) {
                    return;
                }
            }
            if (!stack.isEmpty()) {
                top().pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + intent);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+");
        String name = words[0];
        switch (name) {
            case "relaunch":
                // The user leaves the app, then opens it again from the launcher.
                top().pause().stop();
                command("wait 500");
                Application app = RuntimeEnvironment.getApplication();
                Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                stack.add(Robolectric.buildActivity(SplashAdActivity.class, launcher).setup());
                return;
            case "home":
                top().pause().stop();
                return;
            case "return":
                top().restart().resume();
                return;
            case "back":
                top().get().onBackPressed();
                return;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < end) {
                    step();
                    Thread.sleep(20);
                }
                return;
            case "click":
                click(line.substring(name.length()).trim());
                return;
            case "png":
                View root = top().get().getWindow().getDecorView();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    root = dialog.getWindow().getDecorView();
                }
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + words[1]);
                return;
            default:
        }
        Object target = null;
        Class<?> cls = UnityPlayerNativeActivity.class;
        if (name.contains(".")) {
            cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
            name = name.substring(name.lastIndexOf('.') + 1);
        } else {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() instanceof UnityPlayerNativeActivity) {
                    target = c.get();
                }
            }
        }
        Method[] methods = cls.getMethods();
        // Overloads that take no String first: a String takes any word.
        Arrays.sort(methods, Comparator.comparing(m -> Arrays.asList(m.getParameterTypes()).contains(String.class)));
        for (Method m : methods) {
            Class<?>[] types = m.getParameterTypes();
            int given = 0;
            for (Class<?> t : types) {
                given += Context.class.isAssignableFrom(t) ? 0 : t == Rect.class ? 4 : 1;
            }
            if (!m.getName().equals(name) || given != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            int w = 1;
            try {
                for (int i = 0; i < types.length; i++) {
                    Class<?> t = types[i];
                    if (Context.class.isAssignableFrom(t)) {
                        args[i] = top().get();
                    } else if (t == Rect.class) {
                        args[i] = new Rect(Integer.parseInt(words[w]), Integer.parseInt(words[w + 1]),
                                Integer.parseInt(words[w + 2]), Integer.parseInt(words[w + 3]));
                        w += 4;
                    } else {
                        args[i] = value(t, words[w++]);
                    }
                }
            } catch (IllegalArgumentException e) {
                continue; // the words don't parse for this overload: try the next
            }
            if (target == null && !Modifier.isStatic(m.getModifiers())) {
                target = cls.getMethod("getInstance", Context.class).invoke(null, top().get());
            }
            Object result = m.invoke(target, args);
            if (m.getReturnType() != void.class) {
                System.out.println("= " + (answer = result));
            }
            return;
        }
        System.out.println("! no call " + name + " with " + (words.length - 1) + " arguments");
    }

    private Object value(Class<?> t, String word) {
        if (word.equals("$") && t.isInstance(answer)) return answer;
        if (word.equals("$")) word = String.valueOf(answer);
        if (t == boolean.class) return Boolean.parseBoolean(word);
        if (t == int.class) return Integer.parseInt(word);
        if (t == long.class) return Long.parseLong(word);
        if (t == float.class) return Float.parseFloat(word);
        if (t == double.class) return Double.parseDouble(word);
        if (t.isEnum()) return Enum.valueOf(t.asSubclass(Enum.class), word);
        if (word.equals("null")) return null;
        if (!t.isAssignableFrom(String.class)) throw new IllegalArgumentException(word + " is no " + t.getName());
        return word.equals("\"\"") ? "" : word;
    }

    /** Clicks the view showing this text in the latest dialog, or else in the top activity. */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top().get().getWindow().getDecorView();
        View view = find(root, text);
        System.out.println(view != null && view.performClick() ? "clicked " + text : "! nothing shows " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) {
            printLogs();
            System.out.println("[activity] started " + a.getClass().getSimpleName());
        }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) {
            printLogs();
            System.out.println("[activity] destroyed " + a.getClass().getSimpleName());
        }
    }
}
