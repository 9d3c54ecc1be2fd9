/*
 * Shows a book's chapters as a numbered grid in a dialog and opens the chosen chapter. Each call
 * opens a database and a chapter cursor that feed the grid adapter. The chapter picked last for
 * the book is stored in preferences under "last" plus the book name, and is drawn highlighted and
 * scrolled to. A tap saves the new choice under that key, dismisses the dialog and starts
 * ChapterActivity with the book number, chapter, chapter count and book name.
 */
package biblia.reina.valera.de.estudio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ChapterDialog {
    private Context context;
    private GridView gridView;
    private String lastChapter;
    private TextView selectedView;
    private SharedPreferences prefs;

    private final AppUtils utils = AppUtils.INSTANCE;

    public ChapterDialog(Context context) {
        this.context = context;
    }

    public void showChapters(final int bookNumber, final int chapterQuant, final String bookName) {
        final BibleDatabase db = new BibleDatabase(context);
        db.open();
        final Cursor chapters = db.getChapters(bookNumber);
        prefs = utils.getPrefs(context);
        lastChapter = prefs.getString("last" + bookName, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.dialog_chapters, null);
        // The minimum height in pixels shrinks as the text scale grows: with scaledDensity 2.0 it
        // is 4000 / 2.0 = 2000, truncated by the int cast.
        rowView.setMinimumHeight((int) (4000/context.getResources().getDisplayMetrics().scaledDensity));

        // Maps the cursor's "capitulo" column into each cell's capitulo_name text.
        String[] from = new String[] { "capitulo"};
        int[] to = new int[] { R.id.capitulo_name};
        TextView header = rowView.findViewById(R.id.gridHeader);
        header.setText(context.getResources().getString(R.string.chap_list));
        header.setTextSize(32);
        header.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        header.setGravity(Gravity.START);
        header.setBackgroundResource(R.drawable.border_bottom);
        header.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
        gridView = rowView.findViewById(R.id.chapterGrid);

        // Built with no cursor; the chapter cursor is swapped in only after the click listener is
        // set.
        SimpleCursorAdapter entryAdapter = new GridCursorAdapter(context,
                R.layout.chapter_item, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView chapNumber = view.findViewById(R.id.capitulo_name);
                String id = (String) chapNumber.getText();
                // Both branches set the background and color because grid cells are recycled, and
                // a reused cell would otherwise keep the highlight of the chapter it showed
                // before. The match is on text, so a stored "5" highlights the cell showing 5.
                if (id.equals(lastChapter)) {
                    chapNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text_dark));
                    chapNumber.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    chapNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text));
                    chapNumber.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                return view;
            }
        };
        gridView.setAdapter(entryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedView = view.findViewById(R.id.capitulo_name);

                // The chapter number is read back from the cell's text rather than the cursor, so
                // the stored value has the same form as the text compared in getView.
                final Integer selectedChapter = Integer.valueOf(selectedView.getText().toString());
                view.setSelected(true);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(selectedChapter));
                editor.apply();

                // Dismissing fires the listener below, which closes the cursor and database; the
                // steps after this use only the number already read.
                dialog.dismiss();
                Intent prevIntent = new Intent(context, ChapterActivity.class);
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                prevIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                prevIntent.putExtra("Book", bookNumber);
                prevIntent.putExtra("Chap", selectedChapter);
                prevIntent.putExtra("ChapQuant", chapterQuant);
                prevIntent.putExtra("BookName", bookName);
                context.startActivity(prevIntent);
            }
        });

        entryAdapter.swapCursor(chapters);
        // The grid reads the cursor while the dialog shows, so both are closed only when it goes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                chapters.close();
                db.close();
            }
        });

        // Stored values come from String.valueOf of an Integer, so parseInt below receives a plain
        // number.
        if (lastChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the grid lays out first; positions start at 0, so chapter 5 is
                    // the cell at index 4.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }

        dialog.setContentView(rowView);
        dialog.show();
    }
}
