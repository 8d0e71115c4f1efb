package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stands in for the phone's media library (MediaStore, authority "media"): an in-memory SQLite
 * database with the audio, images and video columns the app reads, filled from
 * stubs/data/media.json, whose paths are taken under the phone's storage
 * (Environment.getExternalStorageDirectory(), a temp folder in Robolectric). The photos are put
 * there as the files they name; audio and video files stay absent.
 * content://media/external/{audio,images,video}/media are queried with the app's projection,
 * selection, arguments and sort order as given, the selection checked on its own first.
 */
public class MediaLibraryProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, album TEXT, artist TEXT,"
                + " duration INTEGER, album_id INTEGER, year INTEGER, is_music INTEGER, date_added INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, datetaken INTEGER,"
                + " _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER,"
                + " datetaken INTEGER, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        for (Map.Entry<String, JsonElement> table : Server.data("media.json").getAsJsonObject().entrySet())
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet())
                    if (column.getValue().getAsJsonPrimitive().isNumber())
                        values.put(column.getKey(), column.getValue().getAsLong());
                    else
                        values.put(column.getKey(), column.getValue().getAsString());
                values.put("_data", new File(Environment.getExternalStorageDirectory(), values.getAsString("_data")).getPath());
                if (table.getKey().equals("images"))
                    picture(new File(values.getAsString("_data")));
                db.insert(table.getKey(), null, values);
            }
        return true;
    }

    /** Puts a photo on the phone's storage: a small solid-colour PNG, its colour from the file name. */
    private static void picture(File file) {
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), Server.png(file.getName().replaceFirst("\\..*$", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** content://media/external/<table>/media */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only the second path segment is read, so the volume and any row id after "media" are
        // ignored: an item URI gives every row, unlike MediaStore, which gives that one row.
        builder.setTables(uri.getPathSegments().get(1));
        // Like a current phone's, it checks the selection on its own first, so one that closes the
        // WHERE parenthesis to smuggle in a GROUP BY is refused.
        builder.setStrict(true);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // MediaStore accepts new rows; this one refuses every write.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
