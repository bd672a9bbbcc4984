package elmevan.wjw.theboat;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import elmevan.wjw.theboat.activity.LoginActivity;

import static org.junit.Assert.assertEquals;

public class StartGateTest extends AppTest {

    @Test
    public void loggedOutStartOpensLogin() {
        start(MainActivity.class);
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
