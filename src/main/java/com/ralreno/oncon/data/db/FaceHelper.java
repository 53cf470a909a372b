package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.onconference.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;

/**
 * Emoticons (the gifface table of the account database) and image loading through Glide.
 *
 * Face lists, both the bundled one (assets/exprfile.txt) and the server's, are JSON:
 * {"suburl":"base url","list":[{"class_name":"...","image_name":"class icon","extension_name":"gif",
 * "suburl":"...","faces":[{"image_name":"...","image_des":"...","extension_name":"..."}]}]}.
 * Each class is stored as one row with isclassImage "1" (its icon) plus one row per face.
 * Bundled faces have isdefault "0" and are raw resources; downloaded ones have isdefault "1" and
 * are fetched from suburl + image_name + "." + extension_name.
 */
public class FaceHelper {

    private static final String TABLE = "gifface";
    private static final HashMap<String, FaceHelper> instances = new HashMap<String, FaceHelper>();

    public SQLiteDatabase db;

    public static synchronized FaceHelper getInstance(String username) {
        String key = username == null ? "" : username;
        FaceHelper helper = instances.get(key);
        if (helper == null || helper.db == null) {
            helper = new FaceHelper(DatabaseMan.getInstance().getDB(key));
            instances.put(key, helper);
        }
        return helper;
    }

    private FaceHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /** Class icons whose isclassImage is the given flag ("1" for the type bar), in stored order. */
    public ArrayList<GifFaceData> findClassCountByType(String type) {
        return query("select * from " + TABLE + " where isclassImage = ? order by _id", new String[]{type});
    }

    /** The faces of one class, without the class's own icon row. */
    public ArrayList<GifFaceData> findByClassNameAndNoClass(String className) {
        return query("select * from " + TABLE + " where class_name = ? and isclassImage <> '1' order by _id",
                new String[]{className == null ? "" : className});
    }

    /** The face with the given name (without extension), or null. */
    public GifFaceData findImageByImageName(String imageName) {
        ArrayList<GifFaceData> list = query("select * from " + TABLE
                + " where image_name = ? and isclassImage <> '1' order by _id limit 1", new String[]{imageName});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<GifFaceData> query(String sql, String[] args) {
        return query(db, sql, args);
    }

    private static ArrayList<GifFaceData> query(SQLiteDatabase db, String sql, String[] args) {
        ArrayList<GifFaceData> list = new ArrayList<GifFaceData>();
        if (db == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                do {
                    GifFaceData face = new GifFaceData();
                    face.image_name = c.getString(c.getColumnIndex("image_name"));
                    face.isdefault = c.getString(c.getColumnIndex("isdefault"));
                    face.image_des = c.getString(c.getColumnIndex("image_des"));
                    face.class_name = c.getString(c.getColumnIndex("class_name"));
                    face.isclassImage = c.getString(c.getColumnIndex("isclassImage"));
                    face.extension_name = c.getString(c.getColumnIndex("extension_name"));
                    face.suburl = c.getString(c.getColumnIndex("suburl"));
                    list.add(face);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Stores the bundled face list (isdefault "0"). With replace set, bundled rows already in the
     * table are removed first.
     */
    public static void getAllDefaultFace(String json, SQLiteDatabase db, boolean replace) {
        if (db == null) {
            return;
        }
        if (replace) {
            db.delete(TABLE, "isdefault = ?", new String[]{"0"});
        }
        for (GifFaceData face : parseFaces(json, "0")) {
            save(db, face);
        }
    }

    /**
     * Stores the server's face list and returns the faces of class "type" (all faces when type is
     * empty).
     */
    public static ArrayList<GifFaceData> parseFaceJsonFromNet(String json, SQLiteDatabase db, String type) {
        ArrayList<GifFaceData> result = new ArrayList<GifFaceData>();
        for (GifFaceData face : parseFaces(json, "1")) {
            if (db != null) {
                save(db, face);
            }
            if (!"1".equals(face.isclassImage) && (TextUtils.isEmpty(type) || type.equals(face.class_name))) {
                result.add(face);
            }
        }
        return result;
    }

    /**
     * Stores the classes of the server's list that are not in the table yet and returns their
     * icon rows, so the type bar can show them.
     */
    public static ArrayList<GifFaceData> parseFaceJsonAddNewClass(String json, SQLiteDatabase db) {
        ArrayList<GifFaceData> faces = parseFaces(json, "1");
        ArrayList<GifFaceData> newClasses = new ArrayList<GifFaceData>();
        ArrayList<String> known = new ArrayList<String>();
        for (GifFaceData face : query(db, "select * from " + TABLE + " where isclassImage = '1'", null)) {
            known.add(face.class_name);
        }
        for (GifFaceData face : faces) {
            if (known.contains(face.class_name)) {
                continue;
            }
            if (db != null) {
                save(db, face);
            }
            if ("1".equals(face.isclassImage)) {
                newClasses.add(face);
            }
        }
        return newClasses;
    }

    /** Stores the server's face list and returns the face called png_name (with or without extension). */
    public static GifFaceData parseFaceJsonFromNetToimage_name(String json, SQLiteDatabase db, String png_name) {
        String name = png_name == null ? "" : png_name;
        if (name.indexOf('.') > 0) {
            name = name.substring(0, name.indexOf('.'));
        }
        GifFaceData found = null;
        for (GifFaceData face : parseFaces(json, "1")) {
            if (db != null) {
                save(db, face);
            }
            if (found == null && !"1".equals(face.isclassImage) && name.equals(face.image_name)) {
                found = face;
            }
        }
        return found;
    }

    private static ArrayList<GifFaceData> parseFaces(String json, String isdefault) {
        ArrayList<GifFaceData> faces = new ArrayList<GifFaceData>();
        if (TextUtils.isEmpty(json)) {
            return faces;
        }
        try {
            JSONObject root = new JSONObject(json);
            String rootSuburl = root.optString("suburl");
            JSONArray classes = root.optJSONArray("list");
            if (classes == null) {
                classes = root.optJSONArray("classes");
            }
            if (classes == null) {
                return faces;
            }
            for (int i = 0; i < classes.length(); i++) {
                JSONObject cls = classes.getJSONObject(i);
                String className = cls.optString("class_name");
                String ext = cls.optString("extension_name", "png");
                String suburl = cls.optString("suburl", rootSuburl);
                GifFaceData icon = new GifFaceData();
                icon.image_name = cls.optString("image_name", className);
                icon.image_des = cls.optString("image_des", className);
                icon.class_name = className;
                icon.isclassImage = "1";
                icon.isdefault = isdefault;
                icon.extension_name = ext;
                icon.suburl = suburl;
                faces.add(icon);
                JSONArray list = cls.optJSONArray("faces");
                for (int j = 0; list != null && j < list.length(); j++) {
                    JSONObject f = list.getJSONObject(j);
                    GifFaceData face = new GifFaceData();
                    face.image_name = f.optString("image_name");
                    face.image_des = f.optString("image_des");
                    face.class_name = className;
                    face.isclassImage = "0";
                    face.isdefault = isdefault;
                    face.extension_name = f.optString("extension_name", ext);
                    face.suburl = f.optString("suburl", suburl);
                    faces.add(face);
                }
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return faces;
    }

    /** Inserts the face, or updates the row with the same name, class and icon flag. */
    private static void save(SQLiteDatabase db, GifFaceData face) {
        ContentValues values = new ContentValues();
        values.put("image_name", face.image_name);
        values.put("isdefault", face.isdefault);
        values.put("image_des", face.image_des);
        values.put("class_name", face.class_name);
        values.put("isclassImage", face.isclassImage);
        values.put("extension_name", face.extension_name);
        values.put("suburl", face.suburl);
        try {
            int updated = db.update(TABLE, values, "image_name = ? and class_name = ? and isclassImage = ?",
                    new String[]{face.image_name, face.class_name, face.isclassImage});
            if (updated == 0) {
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Shows a picture: the local file when localPath names one, else the url, else only the
     * placeholder resource (which is also shown while loading and on failure; 0 for none).
     */
    public static void loadPicByGlide(Context context, String url, String localPath, int placeholder,
                                      ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            RequestOptions options = new RequestOptions();
            if (placeholder != 0) {
                options = options.placeholder(placeholder).error(placeholder);
            }
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                Glide.with(context).load(new File(localPath)).apply(options).into(imageView);
            } else if (!TextUtils.isEmpty(url)) {
                Glide.with(context).load(url).apply(options).into(imageView);
            } else if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
        } catch (Exception e) {
            // a destroyed activity cannot load any more
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Plays an animated face from a raw resource (rawId other than 0) or from a url, and records
     * in faceData whether it loaded.
     */
    public static void loadGifByGlide(Context context, String url, int rawId, ImageView imageView,
                                      final GifFaceData faceData) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            RequestBuilder<GifDrawable> request = Glide.with(context).asGif();
            request = rawId != 0 ? request.load(rawId) : request.load(url);
            request.listener(resultListener(faceData)).into(imageView);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Shows a downloadable face: the cached copy at imagePath when there is one, else the file at
     * src. The face plays as a GIF when it is one and as a still picture otherwise.
     */
    public static void loadGifFaceNew(Context context, String src, String imagePath, String imageName,
                                      ImageView imageView, final GifFaceData faceData) {
        if (context == null || imageView == null) {
            return;
        }
        Object source = !TextUtils.isEmpty(imagePath) && new File(imagePath).exists() ? new File(imagePath) : src;
        try {
            if (imageName != null && imageName.toLowerCase().endsWith(".gif")) {
                Glide.with(context).asGif().load(source).listener(resultListener(faceData)).into(imageView);
            } else {
                Glide.with(context).load(source).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        if (faceData != null) faceData.loadGifResult = false;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (faceData != null) faceData.loadGifResult = true;
                        return false;
                    }
                }).into(imageView);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    private static RequestListener<GifDrawable> resultListener(final GifFaceData faceData) {
        return new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target,
                                        boolean isFirstResource) {
                if (faceData != null) faceData.loadGifResult = false;
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (faceData != null) faceData.loadGifResult = true;
                return false;
            }
        };
    }
}
