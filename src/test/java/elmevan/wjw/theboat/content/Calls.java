package elmevan.wjw.theboat.content;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import elmevan.wjw.theboat.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** What the tests ask the stand-in server themselves, and the screen the app started last. */
final class Calls {

    private Calls() {
    }

    /** The body of a GET, as text. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        return read(c.getInputStream());
    }

    /** A form POST to the app's API (path like "/Message/lists"). */
    static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(read(c.getInputStream()));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The next started screen of this class, skipping others the app started before it. */
    static Intent started(Class<?> screen) {
        while (true) {
            Intent next = shadowOf(getApplication()).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " not started", next);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
    }
}
