/*
 * Static helpers that put plain text on the system clipboard and read it back through the
 * android.text ClipboardManager; copy and copyText delegate to setClipboardText.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪切板工具类
 */
public class ClipboardUtil {

    /**
     * 将文字存入剪贴板
     *
     * @param context
     *            上下文对象
     * @param text
     *            文本
     */
    public static void setClipboardText(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    /**
     * 获取剪贴板中的文本
     *
     * @param context
     *            上下文对象
     * @return 剪贴板中的文本
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null, not an empty string, when the clipboard holds no text; each getText call
        // reads the clipboard anew.
        if (cmb.getText() != null) {
            return cmb.getText().toString();
        }
        return null;
    }

    /** Same as setClipboardText. */
    public static void copy(Context context, String text) {
        setClipboardText(context, text);
    }

    public static void copyText(Context context, String text) {
        setClipboardText(context, text);
    }
}
