/*
 * Opens and queries the app's SQLite file through a SQLiteOpenHelper that fills it from a bundled
 * script the first time the file is created. open() must run before any query method, because each
 * one uses db, and close() releases it. Books are read from libros; verses, favourites and colour
 * marks from versiculos; notes from notas. Callers own any Cursor returned by query, getChapters
 * or getVerse and must close it, while the single-value lookups close their own.
 */
package biblia.reina.valera.de.estudio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The books, verses and notes, created on first use from assets/bible.sql (one statement a line).
 */
public class BibleDatabase {

    private static final String DATABASE_NAME = "bible.db";
    /**
     * When the stored version is lower than this number, onUpgrade is called instead of onCreate,
     * so the asset script runs only for a new file.
     */
    private static final int DATABASE_VERSION = 1;

    private final DatabaseHelper helper;
    /**
     * Null until open(). Every method that queries or updates uses it.
     */
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper runs onCreate inside a transaction. If any statement fails, nothing
            // is kept, and the next open runs the script again.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("bible.sql"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each non-blank line is executed as a whole statement, so a statement split
                    // across lines reaches execSQL incomplete and fails.
                    if (!line.trim().isEmpty()) db.execSQL(line);
                }
            } catch (IOException e) {
                // onCreate cannot throw a checked exception, so the read error is wrapped in an
                // unchecked one, which stops the open.
                throw new IllegalStateException("bible.sql cannot be read", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void open() {
        // The first call creates the file and runs onCreate. Later calls reuse the open database.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public Cursor query(String sql, String... args) {
        // Each argument is bound as text to a ? placeholder in order.
        return db.rawQuery(sql, args);
    }

    /** One row a chapter that has text, in order, with _id and capitulo. */
    public Cursor getChapters(int book) {
        // CursorAdapter needs an _id column, and MIN(_id) supplies one per chapter: the lowest
        // verse id in that chapter.
        return query("SELECT MIN(_id) AS _id, capitulo FROM versiculos WHERE libro = ? GROUP BY capitulo ORDER BY capitulo",
                String.valueOf(book));
    }

    /** The verse's cursor, already on its row. */
    public Cursor getVerse(int id) {
        Cursor cursor = query("SELECT * FROM versiculos WHERE _id = ?", String.valueOf(id));
        // If no verse has this id, the cursor is empty, and reading a column from it throws.
        cursor.moveToFirst();
        return cursor;
    }

    private String bookValue(String column, int book) {
        // The column is pasted into the SQL text, so it must be a column name. Only the fixed
        // names below are passed. Try-with-resources closes the cursor.
        try (Cursor cursor = query("SELECT " + column + " FROM libros WHERE numero = ?", String.valueOf(book))) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public String getBookName(int book) {
        return bookValue("nombre", book);
    }

    public int getBookId(int book) {
        // An unknown book gives null, and Integer.parseInt(null) throws NumberFormatException. The
        // same holds for getChapterCount.
        return Integer.parseInt(bookValue("_id", book));
    }

    public int getChapterCount(int book) {
        return Integer.parseInt(bookValue("capitulos", book));
    }

    /** "note|date", or null when the verse has none. */
    public String getNote(int bookId, int chapter, int verse) {
        try (Cursor cursor = query("SELECT notas, date FROM notas WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookId), String.valueOf(chapter), String.valueOf(verse))) {
            // String concatenation turns a null date column into the text "null" after the
            // separator.
            return cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getString(1) : null;
        }
    }

    /** Stores the note with today's date, replacing the verse's earlier note. */
    public void saveNote(int bookId, int chapter, int verse, String note) {
        ContentValues values = new ContentValues();
        values.put("libro", bookId);
        values.put("capitulo", chapter);
        values.put("numero", verse);
        values.put("notas", note);
        // Today's date in Locale.US keeps ASCII digits, so formatDate can parse it.
        values.put("date", new SimpleDateFormat(AppUtils.DATE_FORMAT, Locale.US).format(new Date()));
        // On a uniqueness conflict in notas, the old row is deleted and this one is inserted.
        db.insertWithOnConflict("notas", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFavorite(String id) {
        try (Cursor cursor = query("SELECT fav FROM versiculos WHERE _id = ?", id)) {
            // A missing row, or any fav value other than 1, counts as not favourite.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    /** True when the verse has just become a favourite, false when it no longer is one. */
    public boolean toggleFavorite(String id) {
        // The new state is the opposite of what is stored, read just before the update.
        boolean favorite = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        db.update("versiculos", values, "_id = ?", new String[]{id});
        return favorite;
    }

    /** 0 clears the mark; true when the verse's row was updated. */
    public boolean setMark(String id, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        // update returns the number of rows changed, so an unknown id gives false.
        return db.update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }
}
