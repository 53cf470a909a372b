package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Shares to WeCom (企业微信) through its app's share screen: a link as "title content url" text,
 * or a picture file. Without WeCom installed a toast says so.
 */
public class WeWorkShare {

    private static final String PACKAGE = "com.tencent.wework";

    private final Activity activity;

    public WeWorkShare(Activity activity) {
        this.activity = activity;
    }

    /** thumbRes is the picture shown with the link when the page has none. */
    public void shareWeb(int thumbRes, String url, String title, String content) {
        shareText(url, title, content);
    }

    public void shareWeb(String thumbUrl, String url, String title, String content) {
        shareText(url, title, content);
    }

    public void shareImage(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        start(intent);
    }

    private void shareText(String url, String title, String content) {
        StringBuilder text = new StringBuilder();
        if (title != null && title.length() > 0) text.append(title).append(' ');
        if (content != null && content.length() > 0 && !content.equals(title)) text.append(content).append(' ');
        if (url != null) text.append(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        start(intent);
    }

    private void start(Intent intent) {
        intent.setPackage(PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未安装企业微信", Toast.LENGTH_SHORT).show();
        }
    }
}
