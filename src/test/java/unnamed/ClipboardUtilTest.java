package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Copying a link or a message's text: what is set is read back; an empty clipboard reads null. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipboardUtilTest {

    @Test
    public void copiedTextIsReadBackAndEmptyClipboardGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ClipboardUtil.getClipboardText(context));
        ClipboardUtil.setClipboardText(context, "http://127.0.0.1/share?id=7");
        assertEquals("http://127.0.0.1/share?id=7", ClipboardUtil.getClipboardText(context));
    }
}
