/*
 * Robolectric tests that drive the app's reading path: the book list in MainActivity, the chapter
 * grid dialog it opens, ChapterActivity's verse list, and the note dialog shown on a long press of
 * a verse. The tests share two kinds of state with the app: the "BiblePreferences" file (the
 * neverPermissions flag and the last chapter per book) and the Bible database reached through
 * BibleDatabase. Preferences must be written before an activity is built, because the activity
 * reads them during setup. After each click, idle() must run so that the dialogs and activity
 * starts queued by the app have happened before anything is asserted.
 */
package biblia.reina.valera.de.estudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Opens the same preferences file the app reads (mode 0 is MODE_PRIVATE). The tests write with
     * commit(), so the value is stored before the next activity is built.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);
    }

    /**
     * Runs the tasks queued on the main looper. Without this, dialogs and clicks posted by the
     * code under test could still be pending when the asserts run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with a NullPointerException if no view under root has the id, and with a
     * ClassCastException if that view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the same extras that the chapter grid sends (book 1, chapter 2, 50 chapters,
     * Génesis). The verse is the one to scroll to: verse 5 puts the list's first visible position
     * at 4, because positions are zero-based.
     */
    private static Intent chapterIntent(int verse) {
        return new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("Book", 1)
                .putExtra("Chap", 2).putExtra("ChapQuant", 50).putExtra("BookName", "Génesis").putExtra("Ver", verse);
    }

    /**
     * Builds the row from the adapter and calls the long-click listener directly rather than
     * through a laid-out screen. The position is zero-based, so position 4 is verse 5.
     */
    private static Dialog longPress(ChapterActivity activity, int position) {
        ListView verses = activity.findViewById(R.id.versiculosList);
        View row = verses.getAdapter().getView(position, null, verses);
        // A true return means the listener consumed the long click.
        assertTrue(verses.getOnItemLongClickListener().onItemLongClick(verses, row, position, verses.getItemIdAtPosition(position)));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void launcherListsTheBooksAndOpensTheIntroUnlessNeverPermissions() {
        // On a fresh launch without neverPermissions, MainActivity starts IntroActivity.
        // Robolectric only records that start, so the test can read it back.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        prefs().edit().putBoolean("neverPermissions", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        ListView books = main.findViewById(R.id.versiculosList);
        // There are 66 books at positions 0 to 65, from Génesis to Apocalipsis.
        assertEquals(66, books.getAdapter().getCount());
        assertEquals("Génesis", text(books.getAdapter().getView(0, null, books), android.R.id.text1));
        assertEquals("Apocalipsis", text(books.getAdapter().getView(65, null, books), android.R.id.text1));
    }

    @Test
    public void bookOpensChapterGridThatRemembersAndHighlightsTheLastChapter() {
        // Setting the flag keeps IntroActivity from being started. Any activity start recorded
        // later can then only be the chapter launch.
        prefs().edit().putBoolean("neverPermissions", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView books = main.findViewById(R.id.versiculosList);
        // Clicks the first book, Génesis. A null view is enough to fire the list's click listener.
        books.performItemClick(null, 0, books.getItemIdAtPosition(0));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.chap_list), text(dialog.getWindow().getDecorView(), R.id.gridHeader));
        GridView grid = dialog.findViewById(R.id.chapterGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid reads its cells through a cursor whose database stays open while the dialog
        // shows. It is closed once a chapter is picked, as asserted below.
        SQLiteCursor chapters = (SQLiteCursor) ((CursorAdapter) grid.getAdapter()).getCursor();
        assertTrue(chapters.getDatabase().isOpen());
        TextView one = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals("1", one.getText().toString());
        // No last chapter is stored yet, so chapter 1 has black text on circle_text.
        assertEquals(Color.BLACK, one.getCurrentTextColor());
        assertEquals(R.drawable.circle_text, shadowOf(one.getBackground()).getCreatedFromResId());

        View cell = grid.getAdapter().getView(1, null, grid);
        // Picking position 1 (chapter 2) closes the dialog and the database. It stores "2" under
        // "last" plus the book name and starts ChapterActivity with the book, chapter, chapter
        // count and name.
        grid.performItemClick(cell, 1, grid.getItemIdAtPosition(1));
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(chapters.getDatabase().isOpen());
        assertEquals("2", prefs().getString("lastGénesis", null));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("Book", 0));
        assertEquals(2, opened.getIntExtra("Chap", 0));
        assertEquals(50, opened.getIntExtra("ChapQuant", 0));
        assertEquals("Génesis", opened.getStringExtra("BookName"));

        // Opening the same book again builds a new dialog. The stored chapter 2 now shows white on
        // circle_text_dark and is selected (position 1), while chapter 1 stays black.
        books.performItemClick(null, 0, books.getItemIdAtPosition(0));
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        grid = again.findViewById(R.id.chapterGrid);
        TextView two = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("2", two.getText().toString());
        assertEquals(Color.WHITE, two.getCurrentTextColor());
        assertEquals(R.drawable.circle_text_dark, shadowOf(two.getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
        assertEquals(1, grid.getSelectedItemPosition());
    }

    @Test
    public void chapterShowsItsVersesScrolledToTheVerse() {
        // With verse 5 in the intent, the list is scrolled so that position 4 is first visible.
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, chapterIntent(5)).setup().get();
        idle();
        // The title joins BookName and Chap with a space.
        assertEquals("Génesis 2", chapter.getTitle().toString());
        ListView verses = chapter.findViewById(R.id.versiculosList);
        // Each row has the verse number in text1 and the verse text in text2; chapter 2 has 25
        // rows.
        assertEquals(25, verses.getAdapter().getCount());
        View first = verses.getAdapter().getView(0, null, verses);
        assertEquals("1", text(first, android.R.id.text1));
        assertTrue(text(first, android.R.id.text2).startsWith("Y FUERON acabados los cielos"));
        assertEquals("25", text(verses.getAdapter().getView(24, null, verses), android.R.id.text1));
        assertEquals(4, verses.getFirstVisiblePosition());
    }

    @Test
    public void longPressOpensTheNoteDialogWhichSavesOrDiscards() {
        // Seeds a note for verse 5 straight into the database before the activity reads it. The
        // same handle checks the results of the dialogs and is closed at the end.
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The note calls take the id that getBookId returns for book number 1, not the number
        // itself.
        int bookId = db.getBookId(1);
        db.saveNote(bookId, 2, 5, "mi nota");
        // Verse 0 asks for no scroll; verse 5 is reached by long-pressing position 4.
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, chapterIntent(0)).setup().get();

        Dialog dialog = longPress(chapter, 4);
        View root = dialog.getWindow().getDecorView();
        assertEquals("Génesis", text(root, R.id.ver_book));
        assertEquals("2:", text(root, R.id.ver_chap));
        assertEquals("5", text(root, R.id.ver_num));
        assertTrue(text(root, R.id.ver_texto).startsWith("Y toda planta del campo"));
        assertEquals("mi nota", text(root, R.id.ver_nota));
        // A verse with a note shows today's date in dd/MM/yyyy between parentheses; the note was
        // saved earlier in this same test.
        assertEquals("(" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ")", text(root, R.id.note_date));
        ((EditText) root.findViewById(R.id.ver_nota)).setText("otra nota");
        // OK with text saves a string that starts with the text and then '|'. It then restarts
        // ChapterActivity on book 1, chapter 2, verse 5.
        root.findViewById(R.id.ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(db.getNote(bookId, 2, 5).startsWith("otra nota|"));
        Intent opened = shadowOf(chapter).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("Ver", 0));
        assertEquals(2, opened.getIntExtra("Chap", 0));
        assertEquals(1, opened.getIntExtra("Book", 0));

        // Verse 1 has no note, so the date is hidden and the field is empty.
        dialog = longPress(chapter, 0);
        root = dialog.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.note_date).getVisibility());
        assertEquals("", text(root, R.id.ver_nota));
        ((EditText) root.findViewById(R.id.ver_nota)).setText("   ");
        root.findViewById(R.id.ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(db.getNote(bookId, 2, 1));
        assertNull(shadowOf(chapter).getNextStartedActivity());

        dialog = longPress(chapter, 0);
        root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.ver_nota)).setText("no guardar");
        // Cancel drops the typed text: no note is stored and no activity is started.
        root.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(db.getNote(bookId, 2, 1));
        assertNull(shadowOf(chapter).getNextStartedActivity());
        db.close();
    }
}
