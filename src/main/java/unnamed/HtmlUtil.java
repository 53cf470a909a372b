package unnamed;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML message text: shown styled with its links, or as plain text for titles and sharing.
 */
public class HtmlUtil {

    /** The HTML as styled text; its links are URLSpans. null counts as "". */
    public static Spanned toSpanned(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned fromHtml(String html) {
        return toSpanned(html);
    }

    public static Spanned parseHtml(String html) {
        return toSpanned(html);
    }

    /** The text of the HTML without its tags, trimmed. */
    public static String toPlainText(String html) {
        return toSpanned(html).toString().trim();
    }

    /** The text to share: the plain text on one line, runs of white space made one space. */
    public static String toShareText(String html) {
        return toPlainText(html).replaceAll("[\\s\\u00A0\\uFFFC]+", " ").trim();
    }
}
