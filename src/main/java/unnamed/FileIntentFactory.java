package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Intents that open a local file in whatever app on the device views its type (by the file's
 * extension; any app when the type is unknown).
 */
public class FileIntentFactory {

    public static Intent createOpenIntent(String filePath) {
        File file = new File(filePath);
        Context context = MyApplication.getInstance();
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // the app's file provider, as declared in the manifest
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeTypeOf(file.getName()));
        return intent;
    }

    public static Intent createOpenFileIntent(String filePath) {
        return createOpenIntent(filePath);
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
