/*
 * A read-only content provider that turns three exact URIs into SQL on BibleDatabase. Every branch
 * returns the same verse columns ordered by verse _id, and the notes branch adds notas and date.
 * The database is opened once in onCreate and kept for every later query. Projection, selection,
 * arguments and sort order are ignored, and all writes throw.
 */
package biblia.reina.valera.de.estudio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Answers the three verse lists: verses with a note, favourite verses and marked verses.
 */
public class NotesProvider extends ContentProvider {

    public static final String AUTHORITY = "biblia.reina.valera.de.estudio.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    public static final Uri FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
    public static final Uri HIGHLIGHTED_URI = Uri.parse("content://" + AUTHORITY + "/highlighted");

    /**
     * A shared SELECT prefix; each branch appends its own FROM clause, so all three answers have
     * the same verse columns.
     */
    private static final String VERSE_COLUMNS = "SELECT v._id, v.texto, v.numero, v.capitulo, v.libro, v.mark, v.bis";

    private BibleDatabase database;

    @Override
    public boolean onCreate() {
        database = new BibleDatabase(getContext());
        database.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sql;
        // Uri.equals compares the whole URI string, so an extra path segment or query falls
        // through to the unknown-URI exception.
        if (CONTENT_URI.equals(uri)) {
            // Notes are keyed by the book's _id, verses by its numero.
            sql = VERSE_COLUMNS + ", n.notas, n.date FROM notas n JOIN libros l ON l._id = n.libro"
                    + " JOIN versiculos v ON v.libro = l.numero AND v.capitulo = n.capitulo AND v.numero = n.numero";
        } else if (FAVORITES_URI.equals(uri)) {
            sql = VERSE_COLUMNS + " FROM versiculos v WHERE v.fav = 1";
        } else if (HIGHLIGHTED_URI.equals(uri)) {
            // Any non-zero mark counts, including colour ints with the alpha bit set, which are
            // negative (0xFF2196F3 is -14575885).
            sql = VERSE_COLUMNS + " FROM versiculos v WHERE v.mark <> 0";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The caller's selection and sort arguments take no part in the query.
        return database.query(sql + " ORDER BY v._id");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
