/*
 * Tests the about screen, AboutActivity: its title and fixed texts, and that the back button
 * finishes it.
 */
package elmevan.wjw.theboat.content;

import android.widget.TextView;

import org.junit.Test;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AboutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The about screen (AboutActivity): its texts, and its back button. */
public class AboutTest extends AppTest {

    /**
     * Reads the text of a TextView on the about screen by id.
     */
    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsTextsAndBackClosesIt() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("关于众舟", text(about, R.id.title));
        assertTrue(text(about, R.id.context).startsWith("本平台是一个车身广告平台"));
        // The phone and website texts are only required to be non-empty.
        assertFalse(text(about, R.id.tell).isEmpty());
        assertFalse(text(about, R.id.net).isEmpty());
        assertFalse(about.isFinishing());
        // Before the tap the screen is not finishing, so the change proves the back button closed
        // it.
        click(about, R.id.back);
        assertTrue(about.isFinishing());
    }
}
