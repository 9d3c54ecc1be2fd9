/*
 * Shows one verse with its stored note in an editable dialog. showNote reads the verse row, the
 * book name and the note from a database opened for that dialog, then fills the views. On OK it
 * saves a non-empty trimmed note and reopens ChapterActivity at that verse's book, chapter and
 * verse.
 */
package biblia.reina.valera.de.estudio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class NoteDialog {
    private Context context;
    private BibleDatabase database;
    private EditText noteInput;

    private final AppUtils utils = AppUtils.INSTANCE;

    public NoteDialog(Context context) {
        this.context = context;
    }

    /**
     * Opens the database here; it and the verse cursor are closed when the dialog goes, by OK,
     * Cancel or back.
     */
    public void showNote(int verseId) {
        database = new BibleDatabase(context);
        database.open();
        // getString is called without moving the cursor, so getVerse must return a cursor already
        // positioned on the verse's row.
        final Cursor verse = database.getVerse(verseId);
        utils.getPrefs(context);
        final String verColumn = utils.getBibleVersion(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        ScrollView rowView = (ScrollView) inflater.inflate(R.layout.dialog_note, null);
        // The minimum height in pixels falls as the text scale rises: a scaledDensity of 3.0 gives
        // 3000 / 3.0 = 1000.
        rowView.setMinimumHeight((int) (3000 / context.getResources().getDisplayMetrics().scaledDensity));
        final String verseText, verseNumber, verseChapter, bookName;
        final int bookNumber, bookId;

        verseNumber = verse.getString(verse.getColumnIndex("numero"));
        // Two book keys are used: the book number for the name and the chapter count, and the id
        // from getBookId for reading and saving notes.
        bookNumber = Integer.parseInt(verse.getString(verse.getColumnIndex("libro")));
        verseChapter = verse.getString(verse.getColumnIndex("capitulo"));
        // The book name and the verse text both go through formatText with the selected Bible
        // version.
        bookName = utils.formatText(database.getBookName(bookNumber), verColumn);
        bookId = database.getBookId(bookNumber);
        verseText = utils.formatText(verse.getString(verse.getColumnIndex("texto")), verColumn);
        // Null means no note is stored yet; the date line is then hidden and the input starts
        // empty.
        String verseNote = database.getNote(bookId, Integer.parseInt(verseChapter), Integer.parseInt(verseNumber));

        TextView verTexto = rowView.findViewById(R.id.ver_texto);
        TextView verNum = rowView.findViewById(R.id.ver_num);
        TextView verChap = rowView.findViewById(R.id.ver_chap);
        TextView verBook = rowView.findViewById(R.id.ver_book);
        noteInput = rowView.findViewById(R.id.ver_nota);
        TextView noteDate = rowView.findViewById(R.id.note_date);
        Button ok = rowView.findViewById(R.id.ok);
        Button cancel = rowView.findViewById(R.id.cancel);

        verBook.setText(bookName);
        verChap.setText(verseChapter + ":");
        verNum.setText(verseNumber);
        verTexto.setText(verseText);
        // A stored note is "text|date", and notes[1] must exist or the split throws; only the last
        // bar is split on, so a note body that itself contains "|" shows whole.
        if (verseNote != null) {
            String[] notes = verseNote.split("\\|(?=[^|]*$)");
            noteInput.setText(notes[0]);
            noteDate.setText("(" + utils.formatDate(notes[1]) + ")");
        } else noteDate.setVisibility(View.GONE);


        dialog.setContentView(rowView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                verse.close();
                database.close();
            }
        });
        // The buttons get their listeners after show; this still runs on the UI thread before any
        // click can be handled.
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = noteInput.getText().toString().trim();

                // An empty or all-blank input saves nothing and just closes the dialog, so
                // clearing the text leaves any stored note in place.
                if (!note.equals("")) {
                    database.saveNote(bookId, Integer.parseInt(verseChapter), Integer.parseInt(verseNumber), note);

                    Intent prevIntent = new Intent(context, ChapterActivity.class);
                    prevIntent.putExtra("Book", bookNumber);
                    prevIntent.putExtra("Chap", Integer.parseInt(verseChapter));
                    // This query runs before the dismiss below, whose listener closes the
                    // database.
                    prevIntent.putExtra("ChapQuant", database.getChapterCount(bookNumber));
                    prevIntent.putExtra("BookName", bookName);
                    prevIntent.putExtra("Ver", Integer.parseInt(verseNumber));
                    context.startActivity(prevIntent);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
