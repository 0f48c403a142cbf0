package com.zalbetia.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.baidu.alredor.settings.guide.StartActivity;
import com.baidu.simeji.AlredorIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: Robolectric creates the Application from the manifest, then this
 * opens the launcher activity (and the screen it hands on to), and starts the input method on a text
 * field. It prints what came up. Run: mvn -B test -Dtest=ProgramStart
 */
@RunWith(HostRunner.class)
public class ProgramStart {

    @Test
    public void start() {
        Started started = startAll();
        System.out.println(started.report);
    }

    /** What came up: the activity, the input method and its keyboard view. */
    public static final class Started {
        public Activity activity;
        public AlredorIME ime;
        public View inputView;
        public MainKeyboardView keyboardView;
        public EditText editor;
        public String report;
    }

    public static Started startAll() {
        Started s = new Started();
        StringBuilder out = new StringBuilder();
        Application app = RuntimeEnvironment.getApplication();
        out.append("Application: ").append(app.getClass().getName()).append('\n');

        // The launcher activity; it hands on to the next screen and finishes. Only the screen that
        // stays is shown and gets the window's focus.
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (shown.get().isFinishing() && next != null && next.getComponent() != null) {
            shown = Robolectric.buildActivity(activityClass(next), next).setup();
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity activity = shown.windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        s.activity = activity;
        out.append("Activity: ").append(activity.getClass().getName()).append('\n');
        printViews(activity.getWindow().getDecorView(), "  ", out);

        // The input method, started on a plain text field as the system would.
        ServiceController<AlredorIME> controller = Robolectric.buildService(AlredorIME.class).create();
        AlredorIME ime = controller.get();
        s.ime = ime;
        EditText editor = new EditText(activity);
        s.editor = editor;
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
        info.packageName = app.getPackageName();
        info.fieldId = 1;
        InputConnection connection = editor.onCreateInputConnection(info);
        // As the system does: the window gets its token, the field's input starts, and the soft
        // input is shown (showWindow makes the input view and starts it).
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        attachToken(ime.getWindow(), new Binder());
        method.startInput(connection, info);
        method.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        View inputView = ime.getWindow().getWindow().getDecorView();
        s.inputView = inputView;
        out.append("Input method: ").append(ime.getClass().getName())
                .append(ime.isInputViewShown() ? " (shown)" : " (not shown)").append('\n');
        s.keyboardView = findKeyboardView(inputView);
        if (s.keyboardView != null && s.keyboardView.getKeyboard() != null) {
            out.append("  keyboard ").append(s.keyboardView.getWidth()).append('x')
                    .append(s.keyboardView.getHeight()).append('\n');
            for (String row : keyRows(s.keyboardView.getKeyboard())) {
                out.append("  ").append(row).append('\n');
            }
        }
        s.report = out.toString();
        return s;
    }

    /** Focus moves to another text field, of this app's package: the system starts input on it again. */
    public static void startInputOn(Started s, String packageName) {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        info.fieldId = 2;
        InputMethod method = (InputMethod) s.ime.onCreateInputMethodInterface();
        method.startInput(s.editor.onCreateInputConnection(info), info);
        method.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }

    /** The user has turned the keyboard on and picked it in the system's settings. */
    public static void keyboardOnAndPicked() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), AlredorIME.class.getName(), "Alredor", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    /** Taps come a second apart, as a user's do (ClickThrottle drops taps closer than that on the wall clock). */
    public static void userPause() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** The user's pause between taps: background work runs and the clock moves on. */
    public static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** A one-colour photo on the device's shared storage, as the user's gallery holds it. */
    public static File devicePhoto(String name, int width, int height, int color) throws IOException {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    /** A tap on the shown keyboard at the centre of the key with this code, as a finger does it. */
    public static void tapKey(Started s, int code) {
        Key2 key = s.keyboardView.getKeyboard().getKeyByCode(code);
        if (key == null) {
            throw new IllegalArgumentException("no key " + code + " in " + keyRows(s.keyboardView.getKeyboard()));
        }
        touch(s.keyboardView, MotionEvent.ACTION_DOWN, key);
        touch(s.keyboardView, MotionEvent.ACTION_UP, key);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the keys of each character in turn (letters and the characters the shown page holds). */
    public static void type(Started s, String text) {
        for (int i = 0; i < text.length(); i++) {
            tapKey(s, text.charAt(i));
        }
    }

    public static void touch(MainKeyboardView view, int action, Key2 key) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A long press on the key; the finger slides onto the more key with this code and lifts. */
    public static void longPressAndSlide(Started s, int code, int moreKey) {
        Key2 key = s.keyboardView.getKeyboard().getKeyByCode(code);
        touchAt(s, MotionEvent.ACTION_DOWN, key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(s.keyboardView.isMoreKeysPanelShowing());
        MoreKeysKeyboardView panel = findPanel(s.ime.getWindow().getWindow().getDecorView());
        assertEquals(key.moreKeys.length, panel.getKeyboard().keys.size());
        Key2 target = panel.getKeyboard().getKeyByCode(moreKey);
        int[] panelAt = new int[2];
        int[] keyboardAt = new int[2];
        panel.getLocationInWindow(panelAt);
        s.keyboardView.getLocationInWindow(keyboardAt);
        float x = panelAt[0] - keyboardAt[0] + panel.getPaddingLeft() + target.getX() + target.getWidth() / 2f;
        float y = panelAt[1] - keyboardAt[1] + panel.getPaddingTop() + target.getY() + target.getHeight() / 2f;
        touchAt(s, MotionEvent.ACTION_MOVE, x, y);
        touchAt(s, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    public static void touchAt(Started s, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        s.keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static MoreKeysKeyboardView findPanel(View view) {
        if (view instanceof MoreKeysKeyboardView) {
            return (MoreKeysKeyboardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MoreKeysKeyboardView found = findPanel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system's attachToken, less the display-area bookkeeping that the host has no part of. */
    private static void attachToken(Dialog softInputWindow, IBinder token) {
        try {
            Method setToken = softInputWindow.getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(softInputWindow, token);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainKeyboardView findKeyboardView(View view) {
        if (view instanceof MainKeyboardView) {
            return (MainKeyboardView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MainKeyboardView found = findKeyboardView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The keyboard's keys, one line a row, top to bottom. */
    public static List<String> keyRows(Keyboard keyboard) {
        List<String> rows = new ArrayList<>();
        int y = Integer.MIN_VALUE;
        StringBuilder row = null;
        for (Key2 key : keyboard.keys) {
            if (key.getY() != y) {
                if (row != null) {
                    rows.add(row.toString().trim());
                }
                row = new StringBuilder();
                y = key.getY();
            }
            row.append(key.getLabel() != null ? key.getLabel() : "[" + key.getCode() + "]").append(' ');
        }
        if (row != null) {
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void printViews(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent, out);
            }
        }
    }
}
