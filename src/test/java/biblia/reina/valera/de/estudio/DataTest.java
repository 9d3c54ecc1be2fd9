/*
 * Tests BibleDatabase writes and reads and how they appear through the NotesProvider URIs, queried
 * via the app's ContentResolver. Each test opens its own database handle and closes it afterwards.
 * It covers notes dated today and replaced when saved again, favourite toggling, marks added and
 * cleared, and chapter and book details for Genesis and Psalms.
 */
package biblia.reina.valera.de.estudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private BibleDatabase db;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Reads one column as strings from every row of a provider URI; try-with-resources closes the
     * cursor.
     */
    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void noteIsListedWithTodaysDateAndReplacedOnSaveAgain() {
        // The same yyyy-MM-dd form, in Locale.US, that the note's date column holds.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Notes are keyed by the book's _id, so the book numero 19 is first turned into that _id.
        int psalms = db.getBookId(19);
        assertNull(db.getNote(psalms, 23, 1));

        db.saveNote(psalms, 23, 1, "Mi pastor");
        // getNote returns the note text and its date joined by "|".
        assertEquals("Mi pastor|" + today, db.getNote(psalms, 23, 1));
        // Saving the same verse again replaces the note, leaving one row in the notes list.
        db.saveNote(psalms, 23, 1, "Nada me faltará");
        assertEquals("Nada me faltará|" + today, db.getNote(psalms, 23, 1));

        try (Cursor c = resolver.query(NotesProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The row's columns come from versiculos, so libro is the book numero 19 and not the
            // _id used in the notes key.
            assertEquals(57, c.getInt(c.getColumnIndexOrThrow("_id")));
            assertEquals(19, c.getInt(c.getColumnIndexOrThrow("libro")));
            assertEquals(23, c.getInt(c.getColumnIndexOrThrow("capitulo")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("numero")));
            assertEquals("Nada me faltará", c.getString(c.getColumnIndexOrThrow("notas")));
            assertEquals(today, c.getString(c.getColumnIndexOrThrow("date")));
        }
        // A neighbouring verse with no note gives null.
        assertNull(db.getNote(psalms, 23, 2));
    }

    @Test
    public void favouriteTogglesInAndOutOfFavouritesList() {
        assertTrue(column(NotesProvider.FAVORITES_URI, "_id").isEmpty());
        // toggleFavorite returns the new state: true on the first call and false on the second.
        assertTrue(db.toggleFavorite("33"));
        assertTrue(db.isFavorite("33"));
        // Verse ids are passed and read back as strings, so the list holds "33".
        assertEquals(List.of("33"), column(NotesProvider.FAVORITES_URI, "_id"));
        assertFalse(db.toggleFavorite("33"));
        assertFalse(db.isFavorite("33"));
        assertTrue(column(NotesProvider.FAVORITES_URI, "_id").isEmpty());
    }

    @Test
    public void markPutsVerseInHighlightedListAndZeroTakesItOut() {
        // As an int, 0xFF2196F3 is negative (-14575885), which the highlighted list still treats
        // as marked.
        int blue = 0xFF2196F3;
        assertTrue(db.setMark("2", blue));
        assertEquals(List.of("2"), column(NotesProvider.HIGHLIGHTED_URI, "_id"));
        // The mark column, read as a string, equals String.valueOf(blue), which is "-14575885".
        assertEquals(List.of(String.valueOf(blue)), column(NotesProvider.HIGHLIGHTED_URI, "mark"));
        // Setting mark 0 succeeds and takes the verse out of the highlighted list.
        assertTrue(db.setMark("2", 0));
        assertTrue(column(NotesProvider.HIGHLIGHTED_URI, "_id").isEmpty());
        // An id with no verse row makes setMark return false.
        assertFalse(db.setMark("9999", blue));
    }

    @Test
    public void chaptersAndBookInfo() {
        // The cursor has an _id column for cursor adapters. getChapters gives [1, 2] here while
        // getChapterCount gives 50, so the two do not come from the same rows.
        try (Cursor c = db.getChapters(1)) {
            assertTrue(c.getColumnIndex("_id") >= 0);
            List<Integer> chapters = new ArrayList<>();
            while (c.moveToNext()) chapters.add(c.getInt(c.getColumnIndexOrThrow("capitulo")));
            assertEquals(List.of(1, 2), chapters);
        }
        try (Cursor c = db.getChapters(19)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(23, c.getInt(c.getColumnIndexOrThrow("capitulo")));
        }
        assertEquals(150, db.getChapterCount(19));
        assertEquals("Salmos", db.getBookName(19));
        assertEquals(50, db.getChapterCount(1));
        assertEquals("Génesis", db.getBookName(1));
    }
}
