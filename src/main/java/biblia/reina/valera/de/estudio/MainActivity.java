/*
 * Lists the books from the libros table, ordered by numero, and opens a chapter dialog for the
 * tapped book with its numero, chapter count and name. The options menu gets one item per LISTS
 * entry, and each item's id is its index. On selection, that index picks the list activity to
 * start, after the interstitial has been offered. The database is opened in onCreate and closed in
 * onDestroy, and the book list's cursor is read from it for that whole span.
 */
package biblia.reina.valera.de.estudio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The launcher: the list of books; a book opens its chapter grid, the menu the three verse lists.
 */
public class MainActivity extends BaseActivity {

    /**
     * LISTS and LIST_TITLES are parallel arrays, so they must keep the same length and order;
     * index i gives a menu item's id and title and the activity it opens.
     */
    private static final Class<?>[] LISTS = {NotesActivity.class, FavoritesActivity.class, HighlightedActivity.class};
    private static final int[] LIST_TITLES = {R.string.notes, R.string.favorites, R.string.highlighted};

    private BibleDatabase database;

    private final AppUtils utils = AppUtils.INSTANCE;
    private final AdManager adManager = AdManager.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        utils.setupWindow(this, getWindow());
        ToolbarHelper.INSTANCE.trackScreen(this, "Books");

        // The intro starts on every launch until "neverPermissions" is true, and a missing
        // preference reads as false.
        if (!utils.getPrefs(this).getBoolean("neverPermissions", false)) {
            startActivity(new Intent(this, IntroActivity.class));
        }
        adManager.loadAd(this);

        database = new BibleDatabase(this);
        database.open();
        ListView books = findViewById(R.id.versiculosList);
        // SimpleCursorAdapter needs an _id column, which is why the query selects _id even though
        // only nombre is shown.
        books.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                database.query("SELECT _id, numero, nombre, capitulos FROM libros ORDER BY numero"),
                new String[]{"nombre"}, new int[]{android.R.id.text1}, 0));
        books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the position is the shared cursor, already moved to that book's row.
                Cursor book = (Cursor) parent.getItemAtPosition(position);
                new ChapterDialog(MainActivity.this).showChapters(book.getInt(book.getColumnIndex("numero")),
                        book.getInt(book.getColumnIndex("capitulos")), book.getString(book.getColumnIndex("nombre")));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < LISTS.length; i++) {
            // Item id and order are both i, so id 1 becomes LISTS[1], FavoritesActivity.
            menu.add(Menu.NONE, i, i, LIST_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The interstitial is offered before the list screen starts.
        adManager.showInterstitial(this);
        startActivity(new Intent(this, LISTS[item.getItemId()]));
        return true;
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
