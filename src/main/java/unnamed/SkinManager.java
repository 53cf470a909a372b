package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The current skin: resources looked up by their entry name in the unpacked skin
 * (SkinLoader.getSkinFolder): images "<name>.png", colours and strings from colors.properties
 * and strings.properties. Anything the skin lacks comes from the app's own resources.
 */
public class SkinManager {

    public interface SkinListener {
        void onSkinChanged();
    }

    private static SkinManager instance;

    private Context context;
    private File skinFolder;
    private final Properties colors = new Properties();
    private final Properties strings = new Properties();
    private final List<WeakReference<SkinListener>> listeners = new ArrayList<WeakReference<SkinListener>>();

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context context() {
        if (context == null) {
            context = com.ralreno.oncon.application.MyApplication.getInstance();
        }
        return context;
    }

    /** Loads the unpacked skin (or none) and restyles every bound view. */
    public void applySkin() {
        Context ctx = context();
        File folder = ctx == null ? null : SkinLoader.getSkinFolder(ctx);
        synchronized (this) {
            colors.clear();
            strings.clear();
            skinFolder = null;
            if (folder != null && folder.isDirectory()) {
                skinFolder = folder;
                load(new File(folder, "colors.properties"), colors);
                load(new File(folder, "strings.properties"), strings);
            }
        }
        notifyListeners();
    }

    private static void load(File file, Properties into) {
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            into.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public void addListener(SkinListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<SkinListener>(listener));
        }
    }

    private void notifyListeners() {
        final ArrayList<SkinListener> live = new ArrayList<SkinListener>();
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                SkinListener l = listeners.get(i).get();
                if (l == null) {
                    listeners.remove(i);
                } else {
                    live.add(l);
                }
            }
        }
        if (live.isEmpty()) {
            return;
        }
        // Views are touched on the main thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SkinListener l : live) {
                    l.onSkinChanged();
                }
            }
        });
    }

    private String entryName(int resId) {
        try {
            return context().getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDrawable(int resId) {
        Context ctx = context();
        String name = entryName(resId);
        File folder = skinFolder;
        if (folder != null && name != null) {
            File image = new File(folder, name + ".png");
            if (image.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                if (bitmap != null) {
                    return new BitmapDrawable(ctx.getResources(), bitmap);
                }
            }
        }
        return ctx.getResources().getDrawable(resId);
    }

    public int getColor(int resId) {
        String name = entryName(resId);
        String value = name == null ? null : colors.getProperty(name);
        if (value != null) {
            try {
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException e) {
                Logger.error(AppConfig2.logTag, "bad skin colour " + name + "=" + value);
            }
        }
        return context().getResources().getColor(resId);
    }

    public ColorStateList getColorStateList(int resId) {
        String name = entryName(resId);
        if (name != null && colors.getProperty(name) != null) {
            return ColorStateList.valueOf(getColor(resId));
        }
        return context().getResources().getColorStateList(resId);
    }

    public String getString(int resId) {
        String name = entryName(resId);
        String value = name == null ? null : strings.getProperty(name);
        return value != null ? value : context().getResources().getString(resId);
    }

    /** Shows the skin's version of each attribute's resource on the view. */
    public void apply(View view, List<SkinAttr> attrs) {
        for (SkinAttr attr : attrs) {
            try {
                if ("background".equals(attr.attrName)) {
                    String type = context().getResources().getResourceTypeName(attr.resId);
                    if ("color".equals(type)) {
                        view.setBackgroundColor(getColor(attr.resId));
                    } else {
                        view.setBackground(getDrawable(attr.resId));
                    }
                } else if ("src".equals(attr.attrName) && view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(getDrawable(attr.resId));
                } else if ("text".equals(attr.attrName) && view instanceof TextView) {
                    ((TextView) view).setText(getString(attr.resId));
                } else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
                    ((TextView) view).setTextColor(getColorStateList(attr.resId));
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }
}
