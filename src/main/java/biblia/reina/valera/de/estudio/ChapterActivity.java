/*
 * Shows one chapter's verses in a two-line list: the verse number above the text. Book, chapter,
 * book name and a target verse come from the intent extras. The activity opens its own
 * BibleDatabase in onCreate and closes it in onDestroy, so the cursor behind the list is only
 * valid in between. A long press passes the verse's _id to NoteDialog.
 */
package biblia.reina.valera.de.estudio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The verses of one chapter (extras Book, Chap, BookName, and Ver to scroll to); a long press on
 * a verse opens its note.
 */
public class ChapterActivity extends BaseActivity {

    private BibleDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        Intent intent = getIntent();
        int chapter = intent.getIntExtra("Chap", 1);
        // Ver defaults to 0, which means no scrolling.
        int verse = intent.getIntExtra("Ver", 0);
        setTitle(intent.getStringExtra("BookName") + " " + chapter);
        ToolbarHelper.INSTANCE.trackScreen(this, "Chapter");

        database = new BibleDatabase(this);
        database.open();
        ListView verses = findViewById(R.id.versiculosList);
        // The query must return _id for the cursor adapter, and that _id arrives as the id in the
        // long-press callback.
        verses.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                database.query("SELECT _id, numero, texto FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                        String.valueOf(intent.getIntExtra("Book", 1)), String.valueOf(chapter)),
                new String[]{"numero", "texto"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        // Verse numbers start at 1 and list positions at 0, with no header, so verse 5 selects
        // position 4.
        if (verse > 0) verses.setSelection(verse - 1);
        verses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new NoteDialog(ChapterActivity.this).showNote((int) id);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
