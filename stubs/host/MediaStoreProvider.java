// Stands in for the device's MediaStore provider (authority "media", a host part, not the app's):
// lists the audio and video files under external storage with the columns the app queries
// (content://media/external/audio/media, .../video/media, .../file) and deletes the file of each
// row a delete matches. Register it under Robolectric with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " title_key TEXT, artist TEXT, duration INTEGER, _size INTEGER, is_music INTEGER, album_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, media_type INTEGER)");
        return true;
    }

    /** Rows for what is on external storage now, as the device's scanner would have them. */
    private void scan() {
        // Every query and delete drops all rows and rescans, so a file's _id can differ between
        // calls; the real provider keeps a row's _id while the row exists.
        db.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int mediaType = file.isDirectory() ? 0 : ext.matches("mp3|m4a|aac|wav|ogg|flac") ? 2 : ext.matches("mp4|3gp|mkv|webm") ? 3 : 0;
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        // No tags are read; every row gets the value the real provider uses only when a file has
        // no artist tag.
        values.put("artist", "<unknown>");
        values.put("duration", mediaType == 0 ? 0 : duration(file));
        values.put("_size", file.length());
        values.put("is_music", mediaType == 2 ? 1 : 0);
        values.put("album_id", 0);
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("datetaken", file.lastModified());
        values.put("media_type", mediaType);
        db.insert("files", null, values);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
        }
    }

    private static long duration(File file) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    /** external/audio/media, external/video/media or external/file. */
    private static String where(Uri uri, String selection) {
        String type = uri.getPathSegments().get(1);
        String media = type.equals("audio") ? "media_type = 2" : type.equals("video") ? "media_type = 3" : "1";
        return selection == null ? media : media + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored; the real provider adds the row and returns its URI.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row changes; the real provider updates the matching rows and returns their count.
        return 0;
    }
}
