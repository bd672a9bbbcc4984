package elmevan.wjw.theboat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.util.PreUtil;
import standin.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server per test on this machine (port: theboat.port),
 * which the app reaches through the theboat.server setting, and helpers that let the main
 * looper run while the server's replies arrive on xUtils' threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PORT = System.getProperty("theboat.port", "8686");
    /** The stand-in's verified driver (stubs/data.json). */
    protected static final String DRIVER_PHONE = "13800000000";
    protected static final String DRIVER_PASSWORD = "123456";

    static {
        System.setProperty("theboat.server", "http://127.0.0.1:" + PORT);
    }

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Integer.parseInt(PORT));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs what the test left posted. ButterKnife turns all its click handlers off (a static flag)
     * on each click and back on in a task posted to the main looper; if the test ended before it
     * ran, every @OnClick of later tests in this JVM would be ignored.
     */
    @After
    public void runPosted() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops the image loads Glide still had running when the last test ended. Its singleton
     * outlives the test, and such a load never finishes (its result was to be posted to the main
     * looper of that test); a later load of the same image and size would join it and wait for ever.
     */
    @Before
    public void dropGlideLoads() throws Exception {
        if (!com.bumptech.glide.Glide.isSetup()) return;
        java.lang.reflect.Method engine = com.bumptech.glide.Glide.class.getDeclaredMethod("getEngine");
        java.lang.reflect.Field jobs = com.bumptech.glide.load.engine.Engine.class.getDeclaredField("jobs");
        engine.setAccessible(true);
        jobs.setAccessible(true);
        ((java.util.Map<?, ?>) jobs.get(engine.invoke(com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication())))).clear();
    }

    /** Restarts the stand-in (fresh state) on stubs/data.json as changed by edit. */
    protected void serveData(java.util.function.Consumer<com.alibaba.fastjson.JSONObject> edit) throws Exception {
        java.nio.file.Path seed = java.nio.file.Paths.get("stubs/data.json");
        com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(new String(
                java.nio.file.Files.readAllBytes(seed), java.nio.charset.StandardCharsets.UTF_8));
        edit.accept(data);
        java.nio.file.Path file = java.nio.file.Files.createTempFile("data", ".json");
        java.nio.file.Files.write(file, data.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("theboat.data", file.toString());
        try {
            server = StandInServer.start(Integer.parseInt(PORT));
        } finally {
            System.clearProperty("theboat.data");
            java.nio.file.Files.delete(file);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.nanoTime() > end) fail("condition not reached in 10 s");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending replies arrive for a short while (for checks that something does not happen). */
    protected static void settle() {
        long end = System.nanoTime() + 1_500_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next activity the app started, from any context; null when none. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String pref(String key) {
        return PreUtil.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view, then runs the main looper: ButterKnife ignores further clicks until a task
     * it posts has run.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the stand-in's driver in through the login screen, as the user does. */
    protected static void logIn() {
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Logs the driver in on the login screen opened with this intent; returns the screen it started, or null. */
    protected static Intent logIn(Intent intent) {
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.phone, DRIVER_PHONE);
        type(login, R.id.pwd, DRIVER_PASSWORD);
        click(login, R.id.login);
        waitUntil(() -> !pref(Constant.TOKEN).isEmpty());
        return nextStarted();
    }
}
