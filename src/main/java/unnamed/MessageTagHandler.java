package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * The chat text's own tag that Html does not know: <at>name</at>, a mention of a member, shown
 * in the link colour.
 */
public class MessageTagHandler implements Html.TagHandler {
    private static final int MENTION_COLOR = Color.rgb(0x1e, 0x6e, 0xc8);

    private int mentionStart = -1;

    /** The context is the caller's; mentions need nothing from it. */
    public MessageTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"at".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            mentionStart = output.length();
        } else if (mentionStart >= 0 && mentionStart < output.length()) {
            output.setSpan(new ForegroundColorSpan(MENTION_COLOR), mentionStart, output.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mentionStart = -1;
        }
    }
}
