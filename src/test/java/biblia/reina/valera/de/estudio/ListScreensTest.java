/*
 * Tests the three verse-list screens: the rows they show, their empty messages, each context-menu
 * action, a row tap opening its chapter, and a colour pick whose mark fails. Each list holds one
 * leading item before its verses, so helpers treat position 1 as the first verse row. A screen
 * fills in after it is built, so open() polls the main looper until a verse row or the expected
 * empty message appears. Context menus are built by hand for position 1 and passed to the
 * activity's own menu callbacks, so titles, visibility and selection can be checked without a long
 * press.
 */
package biblia.reina.valera.de.estudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * The text of verse _id 1, Genesis 1:1, as the test data holds it.
     */
    private static final String V1 = "EN el principio crió Dios los cielos y la tierra.";
    /**
     * The order here matches the empty messages in emptyScreensShowTheirMessage.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(NotesActivity.class, FavoritesActivity.class, HighlightedActivity.class);
    private final Context app = RuntimeEnvironment.getApplication();
    private BibleDatabase db;

    @Before
    public void setUp() { db = new BibleDatabase(app); db.open(); }

    /**
     * Puts verse 1 in all three lists: a note on Genesis 1:1, a favourite and mark 1.
     */
    private void everyList() {
        db.saveNote(db.getBookId(1), 1, 1, "nota");
        db.toggleFavorite("1");
        db.setMark("1", 1);
    }

    /**
     * Polls up to 200 times with a 20 ms sleep each, about 4 s, then idles once more. It returns
     * even if the condition never holds, leaving the failure to the assertions.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> c, String emptyMsg) throws Exception {
        T a = Robolectric.buildActivity(c).setup().get();
        // A null message waits for a verse row; otherwise it waits until that message is on
        // screen.
        waitFor(() -> emptyMsg == null ? row(a) != null : shows(a, emptyMsg));
        return a;
    }

    private static ListView list(Activity a) { return a.findViewById(R.id.versiculosList); }

    private static View row(Activity a) {
        ListView lv = list(a);
        // The child index subtracts the first visible position from 1. With fewer than two items
        // there is no verse row and the result is null.
        return lv.getCount() < 2 ? null : lv.getChildAt(1 - lv.getFirstVisiblePosition());
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * A depth-first search of the view tree for a TextView whose text is exactly s.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private static boolean shows(Activity a, String s) { return shows(a.getWindow().getDecorView(), s); }

    private String str(int id) { return app.getString(id); }

    private static MenuItem item(Activity a, int id) {
        ListView lv = list(a);
        // The menu info names position 1 and its row id, as a long press on that row would, so
        // onCreateContextMenu can fill the menu for that verse.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(a), 1, lv.getItemIdAtPosition(1));
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        menu.setCurrentMenuInfo(info);
        a.onCreateContextMenu(menu, lv, info);
        return menu.findItem(id);
    }

    private static void select(Activity a, int id) {
        // The screen must report the item as handled.
        assertTrue(a.onContextItemSelected(item(a, id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a verse's mark from the highlighted list; 0 means it is not in that list.
     */
    private int mark(String id) {
        try (Cursor c = app.getContentResolver().query(NotesProvider.HIGHLIGHTED_URI, null, null, null, null)) {
            while (c.moveToNext()) if (c.getString(c.getColumnIndex("_id")).equals(id)) return c.getInt(c.getColumnIndex("mark"));
            return 0;
        }
    }

    @Test
    public void eachScreenListsItsVerses() throws Exception {
        // Each list gets a different verse: a note on verse 1, verse 2 as a favourite and verse 3
        // marked.
        db.saveNote(db.getBookId(1), 1, 1, "nota");
        db.toggleFavorite("2");
        int blue = app.getColor(R.color.markBlue);
        db.setMark("3", blue);

        View n = row(open(NotesActivity.class, null));
        // Book, chapter and verse number sit in separate views; joined, they read "Génesis1:1".
        assertEquals("Génesis1:1", text(n, R.id.ver_book) + text(n, R.id.ver_chap) + text(n, R.id.ver_num));
        assertEquals(V1, text(n, R.id.ver_texto));
        assertEquals("nota", text(n, R.id.ver_nota));
        // The note date is shown in AppUtils.DATE_FORMAT.
        assertEquals(new SimpleDateFormat(AppUtils.DATE_FORMAT, Locale.US).format(new Date()), text(n, R.id.note_date));

        Activity f = open(FavoritesActivity.class, null);
        // One favourite gives a count of 2: the leading item plus the verse.
        assertEquals(2, list(f).getCount());
        assertEquals("Génesis1:2", text(row(f), R.id.ver_book) + text(row(f), R.id.ver_chap) + text(row(f), R.id.ver_num));

        Activity h = open(HighlightedActivity.class, null);
        assertEquals("3", text(row(h), R.id.ver_num));
        Spanned book = (Spanned) ((TextView) row(h).findViewById(R.id.ver_book)).getText();
        // The highlighted row puts a block glyph before the book name, coloured with the verse's
        // mark.
        assertEquals("█ Génesis", book.toString());
        assertEquals(blue, book.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Each screen logs "Screen / View / <name>" under Analytics.TAG.
        List<String> tracked = ShadowLog.getLogsForTag(Analytics.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(tracked.containsAll(List.of("Screen / View / Notes", "Screen / View / Favorites", "Screen / View / Highlighted")));
    }

    @Test
    public void emptyScreensShowTheirMessage() throws Exception {
        int[] msgs = {R.string.notes_empty, R.string.favorites_empty, R.string.highlighted_empty};
        // Each screen, with no matching verses, must show its own empty message.
        for (int i = 0; i < 3; i++) assertTrue(shows(open(SCREENS.get(i), str(msgs[i])), str(msgs[i])));
    }

    @Test
    public void favouriteItemTogglesFavourite() throws Exception {
        everyList();
        // Verse 2 is also a favourite, so position 1 is verse 1 (rows are ordered by _id) and the
        // list keeps a verse after verse 1 leaves.
        db.toggleFavorite("2");
        Activity f = open(FavoritesActivity.class, null);
        // On the favourites screen the item offers removal.
        assertEquals(str(R.string.fav_del), item(f, R.id.fav).getTitle().toString());
        select(f, R.id.fav);
        assertFalse(db.isFavorite("1"));
        assertTrue(shows(f, str(R.string.fav_ok_del)));

        Activity n = open(NotesActivity.class, null);
        // Verse 1 is no longer a favourite, so the same item on the notes screen adds it back.
        select(n, R.id.fav);
        assertTrue(db.isFavorite("1"));
        assertTrue(shows(n, str(R.string.fav_ok)));
    }

    @Test
    public void markItemPicksColourOrRemovesMark() throws Exception {
        db.saveNote(db.getBookId(1), 1, 1, "nota");
        Activity n = open(NotesActivity.class, null);
        // An unmarked verse offers "mark", and choosing it opens a bottom sheet of colour
        // swatches. Tapping blue stores markBlue, confirms with mark_ok and closes the sheet.
        assertEquals(str(R.string.mark), item(n, R.id.mark).getTitle().toString());
        select(n, R.id.mark);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(R.id.blue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getColor(R.color.markBlue), mark("1"));
        assertTrue(shows(n, str(R.string.mark_ok)));
        assertFalse(sheet.isShowing());

        // Verse 2 is marked too, so the highlighted list keeps a row. On a marked verse the item
        // offers removal, which clears the mark without a colour sheet.
        db.setMark("2", 1);
        Activity h = open(HighlightedActivity.class, null);
        assertEquals(str(R.string.mark_del), item(h, R.id.mark).getTitle().toString());
        select(h, R.id.mark);
        assertEquals(0, mark("1"));
        assertTrue(shows(h, str(R.string.mark_ok_del)));
    }

    @Test
    public void copyAndShareCarryTheVerse() throws Exception {
        everyList();
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = open(c, null);
            select(a, R.id.copy);
            String copied = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
            // The copied text starts with a cross, the reference, a blank line and the quoted
            // verse; startsWith allows more text after it.
            assertTrue(c + ": " + copied, copied.startsWith("✝ Génesis 1:1\n\n\"" + V1 + "\""));
            assertTrue(shows(a, str(R.string.copy_ok)));

            select(a, R.id.share);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            // Sharing wraps the send intent in a chooser. The inner intent's subject is share_text
            // and its text equals what was copied.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c.getSimpleName(), str(R.string.share_text), inner.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(copied, inner.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void whatsAppItemOnlyWhenInstalled() throws Exception {
        everyList();
        Activity f = open(FavoritesActivity.class, null);
        // Both items stay hidden until a "com.whatsapp" package is installed. After that the
        // WhatsApp item shows and its intent targets that package.
        assertFalse(item(f, R.id.whats).isVisible());
        assertFalse(item(f, R.id.listen).isVisible());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        assertTrue(item(f, R.id.whats).isVisible());
        select(f, R.id.whats);
        Intent sent = shadowOf(f).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("✝ Génesis 1:1"));
    }

    @Test
    public void noteItemOpensTheVerseNote() throws Exception {
        everyList();
        // The note item opens a dialog with the verse text and its note.
        select(open(NotesActivity.class, null), R.id.note);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View d = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(V1, text(d, R.id.ver_texto));
        assertEquals("nota", text(d, R.id.ver_nota));
    }

    @Test
    public void rowTapOpensItsChapter() throws Exception {
        everyList();
        for (Class<? extends Activity> c : SCREENS) {
            Activity a = open(c, null);
            row(a).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(ChapterActivity.class.getName(), i.getComponent().getClassName());
            // The Book, Chap and Ver extras, joined, read "111": book 1, chapter 1, verse 1.
            assertEquals("111", "" + i.getIntExtra("Book", 0) + i.getIntExtra("Chap", 0) + i.getIntExtra("Ver", 0));
            assertEquals(c.getSimpleName(), "Génesis", i.getStringExtra("BookName"));
        }
    }

    @Test
    public void failedMarkFadesFromThePickedColour() throws Exception {
        everyList();
        // The stored pick names verse id 99999 at position 1. Each swatch then tints row 1 with
        // its own colour, shows no mark_ok and leaves verse 1's mark at 1.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putString("ver_id_color", "99999").putInt("ver_position_color", 1).commit();
        int[][] swatches = {{R.id.violet, R.color.markViolet}, {R.id.brown, R.color.markBrown}};
        for (Class<? extends Activity> c : SCREENS) {
            for (int[] s : swatches) {
                Activity a = open(c, null);
                View swatch = new View(a);
                swatch.setId(s[0]);
                // onColorClick is public on each screen and is called by reflection, with a bare
                // view that carries the swatch's id.
                c.getMethod("onColorClick", View.class).invoke(a, swatch);
                assertEquals(c.getSimpleName(), app.getColor(s[1]), ((ColorDrawable) row(a).getBackground()).getColor());
                assertFalse(shows(a, str(R.string.mark_ok)));
            }
        }
        // Six failed picks, two swatches on each of three screens, leave verse 1's mark unchanged.
        assertEquals(1, mark("1"));
    }
}
