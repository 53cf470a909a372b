package com.ralreno.oncon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;

/**
 * The phone's gallery for the start (Robolectric has no media provider): the pictures and videos
 * of its camera roll (DCIM/Camera on the external storage), one table each, seen through the
 * media store's addresses (external/images/media, external/video/media and their thumbnails,
 * which the camera roll has none of) and queried with the app's own projection and selection.
 */
public class PhoneGallery extends ContentProvider {

    private static PhoneGallery provider;
    private SQLiteDatabase db;

    /** Puts the files into the camera roll, as the phone's camera leaves them. */
    public static void add(String... paths) throws java.io.IOException {
        if (provider == null) {
            provider = Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        }
        File roll = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        roll.mkdirs();
        for (String path : paths) {
            File from = new File(path);
            File file = new File(roll, from.getName());
            Files.copy(from.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String name = file.getName();
            boolean video = name.toLowerCase().matches(".*\\.(mp4|3gp|mov)");
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("_size", file.length());
            row.put("bucket_id", String.valueOf(roll.getAbsolutePath().toLowerCase().hashCode()));
            row.put("bucket_display_name", roll.getName());
            row.put("date_added", System.currentTimeMillis() / 1000);
            provider.db.insert(video ? "video" : "images", null, row);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("create table " + table + " (_id integer primary key autoincrement, _data text, _display_name text,"
                    + " title text, _size integer, bucket_id text, bucket_display_name text, date_added integer,"
                    + " picasa_id text, duration integer, mime_type text)");
        }
        db.execSQL("create table thumbnails (_id integer primary key autoincrement, image_id integer, video_id integer, _data text)");
        return true;
    }

    /** external/images/media → images, external/video/media → video, …/thumbnails → thumbnails. */
    private static String table(Uri uri) {
        java.util.List<String> path = uri.getPathSegments();
        if (path.size() > 2 && path.get(2).equals("thumbnails")) {
            return "thumbnails";
        }
        return path.size() > 1 && path.get(1).equals("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
