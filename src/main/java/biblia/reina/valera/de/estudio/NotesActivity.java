/*
 * Lists the user's verse notes and lets them share, copy, favorite, colour-mark or edit each one.
 * A CursorLoader queries NotesProvider, and onLoadFinished swaps the cursor into an anonymous
 * VerseCursorAdapter whose getView rewrites each bound row: book number to book name, chapter to
 * "N:", mark to a background colour, bis to italics, and the saved font size. Long-press or a
 * row's menu icon opens a context menu handled by onContextItemSelected. Choosing a colour mark
 * takes two steps: showColorPicker stores the verse id and position in SharedPreferences, and
 * onColorClick reads them back. After each change the loader restarts to requery. verseStore is
 * opened in onCreate and closed in onDestroy.
 */
package biblia.reina.valera.de.estudio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Implements the loader callbacks itself, so every initLoader and restartLoader call passes this
 * activity as the callback.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds fontSize, the cleared ExtraData key and the pending colour-pick keys ver_id_color and
     * ver_position_color.
     */
    private SharedPreferences prefs;
    private ListView listView;
    /**
     * These point at the views of whichever row getView bound last, because every getView call
     * overwrites them.
     */
    private TextView verseText, markView, toolbarTitle, verseIdView, verseNumView, bookView, bisView, chapterView, bookIdView;
    /**
     * Opened in onCreate and closed in onDestroy; getView, the row click and both menu handlers
     * use it in between.
     */
    private BibleDatabase verseStore;
    private String bibleVersion;
    private RelativeLayout loadingOverlay;
    private VerseCursorAdapter adapter;
    /**
     * Set to this activity in onCreate and used only as the LoaderManager owner.
     */
    private AppCompatActivity loaderOwner;
    public Context appContext;
    float verseTextSize, bookTextSize;
    /**
     * Created by showColorPicker and dismissed at the end of onColorClick.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * A fontSize of 0 keeps the layout's own text sizes; colorMark is the background used when a
     * row's mark column holds 1.
     */
    int fontSize, colorWhite, colorMark;
    /**
     * Built at field initialisation with this activity; the note menu item uses it to open a
     * verse's note.
     */
    private NoteDialog noteOpener = new NoteDialog(this);

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final ToolbarHelper tracker = ToolbarHelper.INSTANCE;

    // Cursor columns
    String[] columns = new String[]{
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    // Views bound to the columns
    int[] views = new int[]{
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };

    @Override
    public void onBackPressed() {
        // Sets the slide-back animation for leaving this screen, then lets the default back
        // handling finish the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // position includes the list header at index 0, so the first note has position 1; this
        // position is what gets passed to showColorPicker.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        final int mPosition = info.position;
        RelativeLayout layoutView = (RelativeLayout) info.targetView;

        TextView iId = layoutView.findViewById(R.id.ver_id);
        TextView vNum = layoutView.findViewById(R.id.ver_num);
        TextView vTexto = layoutView.findViewById(R.id.ver_texto);
        TextView vChap = layoutView.findViewById(R.id.ver_chap);
        TextView vBook = layoutView.findViewById(R.id.ver_book);
        TextView vMark = layoutView.findViewById(R.id.ver_mark);

        // These values come from views that getView already rewrote. ver_book holds the book name,
        // ver_chap holds "N:", and ver_mark still holds the raw mark column.
        String verse_id = String.valueOf(iId.getText());
        String verse_num = String.valueOf(vNum.getText());
        String verse_chap = String.valueOf(vChap.getText());
        String verse_texto = String.valueOf(vTexto.getText());
        String verse_book = String.valueOf(vBook.getText());
        String verse_mark = String.valueOf(vMark.getText());

        // Text to share
        String theVerse = "✝ " + verse_book + " " + verse_chap + verse_num + "\n\n" + "\"" + verse_texto + "\"\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (menuItem.getItemId()) {
            case R.id.whats:

                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                // Targets the WhatsApp package directly; onCreateContextMenu hides this item
                // unless WhatsApp is installed.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, theVerse);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);

                return true;

            case R.id.share:

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, theVerse);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

                return true;

            case R.id.copy:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    clipboard.setText(theVerse);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }

                return true;

            case R.id.fav:

                // toggleFavorite returns false when it removed the favorite and true when it added
                // one, and the message is chosen to match.
                if (!verseStore.toggleFavorite(verse_id)) {
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                } else {
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                }

                // Every call site uses the same id 0x70, and onCreateLoader ignores the id, so there is only
                // one notes query.
                LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);

                return true;

            case R.id.mark:

                // getView set this background with setBackgroundColor, so it holds the row's
                // current mark colour and is the start point of the fade.
                ColorDrawable dColor = (ColorDrawable) layoutView.getBackground();

                int initialColor = dColor.getColor();

                // The raw mark "0" means unmarked, which opens the picker. Any other value clears
                // the mark to 0 and fades the row from its colour to white.
                if (verse_mark.equals("0")) {
                    showColorPicker(verse_id, mPosition);
                } else {
                    verseStore.setMark(verse_id, 0);
                    appUtils.animateBackground(appContext, layoutView, initialColor, colorWhite, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");

                }

                // Requeries right away. When the picker was opened, onColorClick restarts the
                // loader again once a colour is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);

                return true;

            case R.id.note:

                // The _id text is parsed to an int, so it must be numeric.
                noteOpener.showNote(Integer.parseInt(verse_id));

                return true;

            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        // Define the global context
        appContext = NotesActivity.this;

        // Stored so the anonymous listeners can reach the LoaderManager through this field.
        loaderOwner = NotesActivity.this;

        appUtils.setupWindow(NotesActivity.this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The default title is hidden and replaced by the custom_toolbar view, whose
            // toolbar_title is filled in below.
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(NotesActivity.this);
            View customView = inflater.inflate(R.layout.custom_toolbar, null);

            toolbarTitle = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Track
        if (tracker != null){
            tracker.trackScreen(NotesActivity.this,"Notes");
        }

        toolbarTitle.setText(getResources().getString(R.string.notes));

        prefs = appUtils.getPrefs(appContext);
        bibleVersion = appUtils.getBibleVersion(appContext);
        // A fontSize of 0 (the default when unset) means getView leaves the text sizes alone.
        fontSize = prefs.getInt("fontSize", 0);

        //start the loader
        LoaderManager.getInstance(this).initLoader(0x70,
                null,
                this);

        colorWhite = getResources().getColor(R.color.colorWhite);
        colorMark = getResources().getColor(R.color.colorMark);

        // And the DB Access
        verseStore = new BibleDatabase(this);

        // Opened before the list can bind rows, since getView calls getBookName and the row click
        // calls getChapterCount on it.
        verseStore.open();

        listView = findViewById(R.id.versiculosList);

        // Loading overlay
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));

// Add an indeterminate progress bar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // These MATCH_PARENT params are replaced by the 100×100 centred params when the bar is
        // added to the overlay below.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

// Set the progress bar as the empty view of the listView
        listView.setEmptyView(progressBar);

// Add a centered progress indicator to the loadingOverlay
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, progressParams);

// Add the loadingOverlay to your activity's layout
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingOverlay);

        TextView tableTitle = new TextView(NotesActivity.this);
        tableTitle.setText(getResources().getString(R.string.notes));
        tableTitle.setTextSize(34);
        tableTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        tableTitle.setPadding(appUtils.dpToPx(appContext, 15), appUtils.dpToPx(appContext, 15), 0, appUtils.dpToPx(appContext, 15));
        tableTitle.setGravity(Gravity.START);

        // Make the header behave like a list item.
        AbsListView.LayoutParams aLp = (AbsListView.LayoutParams) tableTitle.getLayoutParams();

        if (aLp != null) {
            // Full width, height wraps the content
            aLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            aLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            aLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tableTitle.setLayoutParams(aLp);

        // Not selectable, so taps on the title do nothing, but it still shifts every row position
        // by one.
        listView.addHeaderView(tableTitle, null, false);

        // Starts with a null cursor and flags 0; the cursor arrives later through swapCursor in
        // onLoadFinished.
        adapter = new VerseCursorAdapter(this,
                R.layout.note_item,
                null,
                columns,
                views,
                0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Get view for row item
                View view = super.getView(position, convertView, parent);

                verseIdView = view.findViewById(R.id.ver_id);
                verseText = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView verMenu = view.findViewById(R.id.ver_menu);
                bisView = view.findViewById(R.id.ver_bis);

                // Expects the super call to have put the numeric libro value back into ver_book,
                // because this method later replaces that text with the book name on the same
                // recycled view.
                int vBook = Integer.parseInt(bookView.getText().toString());
                String bookName = verseStore.getBookName(vBook);
                String chapNumber = chapterView.getText().toString();

                String yBook = appUtils.formatText(bookName, bibleVersion);
                String vText = appUtils.formatText(verseText.getText().toString(), bibleVersion);
                String bis = String.valueOf(bisView.getText());
                String mark = String.valueOf(markView.getText());

                // Keeps the numeric book id in book_id before ver_book is overwritten, because the
                // row click needs the id.
                bookIdView.setText(bookView.getText().toString());
                verseText.setText(Html.fromHtml(vText));
                bookView.setText(yBook);
                // The trailing colon forms "3:" for display and for the share text; the row click
                // removes it again with cleanNumber.
                chapterView.setText(chapNumber + ":");

                // The mark column holds 0 for none, 1 for the default colorMark, or a colour int
                // written by onColorClick. So "1" becomes colorMark, "0" becomes white, and other
                // values are used as the colour directly.
                if (Integer.parseInt(mark) == 1) {
                    mark = String.valueOf(colorMark);
                }

                //check to see if the mark is set to 0
                view.setBackgroundColor(mark.equals("0") ? colorWhite : Integer.parseInt(mark));

                // Both branches set the typeface, so a recycled row that was italic resets when
                // its new verse has bis other than "1".
                if (bis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Divides pixel size by scaledDensity to get the sizes back in sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                if (fontSize > 0) {
                    // setTextSize takes sp, so with fontSize 16 the book, chapter and number show
                    // at 18 and the verse text at 16.
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Open the verse when the row is clicked
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        TextView verseNumber = view.findViewById(R.id.ver_num);
                        TextView verseBook = view.findViewById(R.id.ver_book);
                        TextView verseChapter = view.findViewById(R.id.ver_chap);
                        TextView verseBookId = view.findViewById(R.id.book_id);

                        String bookName = verseBook.getText().toString();
                        // Turns "3:" back into 3 for openChapter, and passes the book's chapter
                        // count from verseStore along with it.
                        int chapter = Integer.parseInt(appUtils.cleanNumber(verseChapter.getText().toString()));
                        int bookId = Integer.parseInt(verseBookId.getText().toString());
                        int verseNum = Integer.parseInt(verseNumber.getText().toString());

                        appUtils.openChapter(appContext, bookName, chapter, bookId, verseNum, verseStore.getChapterCount(bookId), 0);

                    }
                });

                verMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same context menu that a long-press shows.
                        openContextMenu(v);
                    }
                });

                return view;
            }

        };

        // Long-pressing a row supplies the AdapterContextMenuInfo that both menu methods cast and
        // read.
        registerForContextMenu(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                RelativeLayout item = v.findViewById(R.id.ver_holder);
                TextView iId = item.findViewById(R.id.ver_id);
                // Marks the row as selected and requeries the notes.
                v.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, NotesActivity.this);

            }
        });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Inflate the context menu
        MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.verse_menu, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout layoutView = (RelativeLayout) info.targetView;

        TextView iId = layoutView.findViewById(R.id.ver_id);

        String verse_id = String.valueOf(iId.getText());
        // Listening is always hidden on this screen.
        listen.setVisible(false);

        if (appUtils.isWhatsAppInstalled(appContext)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // Only the favorite title changes here; the action itself is decided later by
        // toggleFavorite.
        if (verseStore.isFavorite(verse_id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable dColor = (ColorDrawable) layoutView.getBackground();

        int sMark = dColor.getColor();

        // The title depends on the background colour, not on the mark text: a white row offers to
        // mark, any other colour offers to remove the mark.
        mark.setTitle(sMark == colorWhite ? getResources().getText(R.string.mark) :
                getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        // Closed before super, after which no row can query it.
        verseStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Ends the screen on the toolbar Up button, and the call still falls through to
                // the super handler.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears ExtraData to an empty string each time the screen returns to the foreground.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the provider's result must contain
        // every name in columns.
        return new CursorLoader(this,
                NotesProvider.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> theLoader) {
        // Drops the cursor so the adapter stops using one the loader is releasing.
        adapter.swapCursor(null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> theLoader, Cursor data) {

        // The first result, empty or not, removes the overlay for good.
        loadingOverlay.setVisibility(View.INVISIBLE);

        // swapCursor does not close the previous cursor; the loader owns it.
        adapter.swapCursor(data);

        // With no notes, a long message tells the user the list is empty.
        if (data.getCount() == 0) {
            appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }

    }

    public void showColorPicker(String verse, int position) {

        // Saved in the shared prefs to be use when needed
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString("ver_id_color", verse);
        editPrefs.putInt("ver_position_color", position);
        editPrefs.apply();

        View view = getLayoutInflater().inflate(R.layout.color_picker, null);

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    public void onColorClick(View view) {

        // Get the verse id and the position to be used

        String verseId = prefs.getString("ver_id_color", "1");
        int vPosition = prefs.getInt("ver_position_color", 0);

        // Get the view based on the position
        View sView = appUtils.getViewByPosition(vPosition, listView);

        int cGray = getResources().getColor(R.color.markGray);
        int cBlue = getResources().getColor(R.color.markBlue);
        int cGreen = getResources().getColor(R.color.markGreen);
        int cSkyBlue = getResources().getColor(R.color.markSkyBlue);
        int cMarineBlue = getResources().getColor(R.color.markMarineBlue);
        int cPink = getResources().getColor(R.color.markPink);
        int cYellow = getResources().getColor(R.color.markYellow);
        int cOrange = getResources().getColor(R.color.markOrange);
        int cViolet = getResources().getColor(R.color.markViolet);
        int cBrown = getResources().getColor(R.color.markBrown);

        // Each of the ten colour cases follows the same pattern: when setMark returns true, fade
        // the row from white to the colour and confirm; when it returns false, fade from the
        // colour back to white.
        switch (view.getId()) {
            case R.id.gray:
                // Set the color
                if (verseStore.setMark(verseId, cGray)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cGray, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cGray, colorWhite, 300, 0);
                }
                break;

            case R.id.blue:

                if (verseStore.setMark(verseId, cBlue)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cBlue, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cBlue, colorWhite, 300, 0);
                }
                break;

            case R.id.green:

                if (verseStore.setMark(verseId, cGreen)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cGreen, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cGreen, colorWhite, 300, 0);
                }
                break;

            case R.id.skyblue:

                if (verseStore.setMark(verseId, cSkyBlue)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cSkyBlue, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cSkyBlue, colorWhite, 300, 0);
                }
                break;

            case R.id.marineblue:

                if (verseStore.setMark(verseId, cMarineBlue)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cMarineBlue, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cMarineBlue, colorWhite, 300, 0);
                }
                break;

            case R.id.pink:
                if (verseStore.setMark(verseId, cPink)) {
                    // Animate the color
                    appUtils.animateBackground(appContext, sView, colorWhite, cPink, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cPink, colorWhite, 300, 0);
                }
                break;

            case R.id.yellow:
                if (verseStore.setMark(verseId, cYellow)) {
                    appUtils.animateBackground(appContext, sView, colorWhite, cYellow, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cYellow, colorWhite, 300, 0);
                }
                break;

            case R.id.orange:
                if (verseStore.setMark(verseId, cOrange)) {
                    appUtils.animateBackground(appContext, sView, colorWhite, cOrange, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cOrange, colorWhite, 300, 0);
                }
                break;

            case R.id.violet:
                if (verseStore.setMark(verseId, cViolet)) {
                    appUtils.animateBackground(appContext, sView, colorWhite, cViolet, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cViolet, colorWhite, 300, 0);
                }
                break;

            case R.id.brown:
                if (verseStore.setMark(verseId, cBrown)) {
                    appUtils.animateBackground(appContext, sView, colorWhite, cBrown, 300, 0);
                    appUtils.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(appContext, sView, cBrown, colorWhite, 300, 0);
                }
                break;
        }

        view.setSelected(true);
        // update the cursor
        LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);

        // The null check covers a colour click arriving before showColorPicker has created the
        // sheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

    }

}
