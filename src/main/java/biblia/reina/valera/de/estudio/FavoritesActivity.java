/*
 * Shows the user's favorite verses in a list filled by a CursorLoader over
 * NotesProvider.FAVORITES_URI, and lets each verse be opened, unfavorited, color-marked,
 * annotated, copied or shared. onCreate builds the toolbar, a loading overlay, a header row and an
 * adapter whose getView turns each row's raw column values (book number, chapter, mark code) into
 * display text and a background color. Favorite, mark and color changes are written through
 * BibleDatabase, and then loader 112 is restarted so the list requeries. showColorPicker hands the
 * chosen verse id and list position to onColorClick through SharedPreferences. The database is
 * opened in onCreate and closed in onDestroy.
 */
package biblia.reina.valera.de.estudio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor columns bound, index for index, to the row view ids in viewIds; the two arrays must
     * stay the same length and order.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
    };

    int[] viewIds = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark
    };

    private VerseCursorAdapter adapter;
    /**
     * These fields are overwritten on every getView call, so they point at the most recently bound
     * row only; handlers re-find views inside their own row instead of reading them.
     */
    private TextView verseTextView, verseNumView, chapterView, bookView, verseIdView, markView, toolbarTitle, bookIdView;
    /**
     * Built at construction with this activity; showNote receives the verse id parsed from the
     * row's ver_id text.
     */
    private NoteDialog noteOpener = new NoteDialog(this);
    private ListView listView;
    private BottomSheetDialog colorDialog;
    private SharedPreferences prefs;
    public Context context;
    private String version;
    /**
     * Same object as this; restartLoader calls go through it and must reuse id 112 so they replace
     * the loader started by initLoader.
     */
    private AppCompatActivity loaderOwner;
    /**
     * fontSize is the saved preference, where 0 means the layout's own text sizes are kept.
     */
    private int markColor, whiteColor, fontSize;
    private RelativeLayout loadingLayout;
    private BibleDatabase database;
    private final ToolbarHelper toolbarHelper = ToolbarHelper.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    /**
     * The row's text sizes in sp, measured in getView before any fontSize override is applied.
     */
    private float verseTextSp, bookTextSp;

    @Override
    public void onBackPressed() {
        // The slide transition is set before super finishes the activity so that it applies to
        // this back navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * Handles the verse context menu; the verse is identified only by the text of the row views,
     * not by the cursor.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is a ListView position that counts the header, which is the index
        // showColorPicker stores for onColorClick.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        RelativeLayout parentRow = (RelativeLayout) info.targetView;

        TextView verId = parentRow.findViewById(R.id.ver_id);
        TextView verNum = parentRow.findViewById(R.id.ver_num);
        TextView verVers = parentRow.findViewById(R.id.ver_texto);
        TextView verChap = parentRow.findViewById(R.id.ver_chap);
        TextView verBook = parentRow.findViewById(R.id.ver_book);
        TextView verMark = parentRow.findViewById(R.id.ver_mark);

        String ver_id = String.valueOf(verId.getText());
        String ver_num = String.valueOf(verNum.getText());
        String ver_chap = String.valueOf(verChap.getText());

        String ver_vers = String.valueOf(verVers.getText());
        String ver_book = String.valueOf(verBook.getText());
        String ver_mark = String.valueOf(verMark.getText());

        // ver_chap already ends with ':' from getView, so book "B", chapter "3:" and number "16"
        // give "✝ B 3:16", followed by the quoted verse, the app title and a store link.
        String msgCopy = "✝ " + ver_book + " " + ver_chap + ver_num + "\n\n\"" + ver_vers + "\"\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        Intent sendIntent;

        int itemId = item.getItemId();
        // toggleFavorite's return value picks between the two messages, and the loader then
        // requeries so the list matches the database.
        if (itemId == R.id.fav) {
            if (database.toggleFavorite(ver_id)) {
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
            } else {
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
            }
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

            return true;
        } else if (itemId == R.id.mark) {
            // getView sets the row color with setBackgroundColor, so the background is a
            // ColorDrawable here.
            int bgColor = ((ColorDrawable) parentRow.getBackground()).getColor();
            // Mark code "0" means the verse is unmarked, so the picker opens; any other code
            // clears the mark to 0 and fades the row back to white.
            if (ver_mark.equals("0")) {
                showColorPicker(ver_id, listPosition);
            } else {
                database.setMark(ver_id, 0);
                appUtils.animateBackground(context, parentRow, bgColor, whiteColor, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
            }
            // This requery also runs when only the picker was opened; onColorClick restarts the
            // loader again after a color is saved.
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.note) {
            noteOpener.showNote(Integer.parseInt(ver_id));
            return true;
        } else if (itemId == R.id.copy) {
            // Uses the deprecated android.text ClipboardManager, which copies plain text only.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText(msgCopy);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
            }
            return true;
        } else if (itemId == R.id.share) {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
            sendIntent.putExtra(Intent.EXTRA_TEXT, msgCopy);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
            return true;
        } else if (itemId == R.id.whats) {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Targets the WhatsApp package directly; onCreateContextMenu shows this item only when
            // isWhatsAppInstalled reports true.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msgCopy);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        context = FavoritesActivity.this;
        loaderOwner = FavoritesActivity.this;
        // context and loaderOwner are assigned first because later steps and callbacks use them.
        appUtils.setupWindow(FavoritesActivity.this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View customView = LayoutInflater.from(this).inflate(R.layout.custom_toolbar, null);
            toolbarTitle = customView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (toolbarHelper != null) {
            toolbarHelper.trackScreen(this, "Favorites");
        }
        toolbarTitle.setText(getResources().getString(R.string.favorites));
        prefs = getSharedPreferences(AppUtils.PREFS_NAME, MODE_PRIVATE);
        version = appUtils.getBibleVersion(context);
        // Default 0 leaves the row layout's sizes untouched in getView.
        fontSize = prefs.getInt("fontSize", 0);
        // Results are delivered later to onLoadFinished, which uses adapter, loadingLayout and
        // context; these are assigned further down in this method, before the activity starts.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        // The database must be open before any row is bound, because getView calls getBookName and
        // getChapterCount on it.
        database = new BibleDatabase(this);
        database.open();
        listView = findViewById(R.id.versiculosList);

        // A white overlay added over the content root hides the list until the first load;
        // onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar pg = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pg.setIndeterminate(true);
        // The spinner is also the list's empty view, and it sits centered at 100x100 px inside the
        // overlay.
        listView.setEmptyView(pg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(pg, params);
        ViewGroup rootLayout = findViewById(android.R.id.content);
        rootLayout.addView(loadingLayout);

        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.favorites));
        // A size of 34 is taken as sp by setTextSize(float).
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // Set width and height
        AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) header.getLayoutParams();
        // A freshly created TextView has no layout params yet, so the else branch normally runs;
        // ListView headers need AbsListView params.
        if (listParams != null) {
            listParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            listParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            listParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,   // Set width to fill parent
                    AbsListView.LayoutParams.WRAP_CONTENT    // Set height to wrap content
            );
        }
        header.setLayoutParams(listParams);

        // The header is not selectable and takes list position 0, so list positions run one ahead
        // of cursor rows. info.position and getViewByPosition both use list positions, so they
        // stay consistent.
        listView.addHeaderView(header, null, false);

        // The cursor is null until onLoadFinished swaps one in; flag 0 sets no automatic requery.
        adapter = new VerseCursorAdapter(
                this,
                R.layout.verse_item,
                null,
                projection,
                viewIds,
                0
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills the row from the columns, so the views read below hold raw
                // values such as the book number and the mark code.
                View view = super.getView(position, convertView, parent);
                verseIdView = view.findViewById(R.id.ver_id);
                verseTextView = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView verseMenuButton = view.findViewById(R.id.ver_menu);
                // bookView still holds the numeric book id here, so this parse fails if the text
                // has already been replaced by a name.
                int bookNum = Integer.parseInt(bookView.getText().toString());
                String book = database.getBookName(bookNum);
                String chap = chapterView.getText().toString();
                String bookTitle = appUtils.formatText(book, version);
                String verse = appUtils.formatText(verseTextView.getText().toString(), version);
                String markCode = String.valueOf(markView.getText());
                // The number is copied to the hidden book_id view before bookView is overwritten
                // with the name, because the row click handler still needs the id.
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(verse));
                bookView.setText(bookTitle);
                // The ':' appended here is why the click handler runs cleanNumber and why msgCopy
                // joins chapter and verse number with no separator.
                chapterView.setText(chap + ":");
                // Mark codes: "0" means white, "1" means the default markColor, and any other
                // value is already a stored ARGB colour int from onColorClick. For example,
                // "1" paints markColor.
                int mcInt = Integer.parseInt(markCode);
                if (mcInt == 1) {
                    mcInt = markColor;
                }
                // For code "0" the parsed value is ignored and the row is painted whiteColor; for
                // a stored color such as the result of onColorClick, that int is used as is.
                view.setBackgroundColor(markCode.equals("0") ? whiteColor : mcInt);
                // Dividing the pixel size by scaledDensity gives sp; for example, 48 px at a
                // scaledDensity of 3 is 16 sp.
                verseTextSp = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // With fontSize 18, the verse text becomes 18 sp and the book, chapter and number
                // become 20 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }
                // The listener reads views inside the clicked row, not the shared fields, which by
                // then may point at a different row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView ver_num_view = view.findViewById(R.id.ver_num);
                        TextView ver_book_view = view.findViewById(R.id.ver_book);
                        TextView ver_chap_view = view.findViewById(R.id.ver_chap);
                        TextView ver_book_id_view = view.findViewById(R.id.book_id);
                        String bookName = ver_book_view.getText().toString();
                        // cleanNumber is applied because the chapter text carries the ':' added
                        // above; a plain parse of "3:" would throw.
                        int chapNum = Integer.parseInt(appUtils.cleanNumber(ver_chap_view.getText().toString()));
                        int bookID = Integer.parseInt(ver_book_id_view.getText().toString());
                        int verNum = Integer.parseInt(ver_num_view.getText().toString());
                        // The chapter count comes from the database for the row's numeric book id,
                        // not for its displayed name.
                        appUtils.openChapter(context, bookName, chapNum, bookID, verNum, database.getChapterCount(bookID), 0);
                    }
                });
                verseMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu opens for the row that contains this button, so the same
                        // context-menu handlers run as for a long press.
                        openContextMenu(v);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The context menu is registered on the whole list, so every data row gets the verse menu
        // and AdapterContextMenuInfo.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                RelativeLayout rowHolder = view.findViewById(R.id.ver_holder);
                TextView vid = rowHolder.findViewById(R.id.ver_id);

                // The row is marked selected and the list then requeries through loader 112.
                view.setSelected(true);

                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
            }
        });


    }

    /**
     * Builds the menu from the same row views that onContextItemSelected reads.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verse_menu, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        // info.targetView is the row itself, which is expected to be a RelativeLayout containing
        // the ver_* views.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout parentRow = (RelativeLayout) info.targetView;
        TextView verId = parentRow.findViewById(R.id.ver_id);
        String ver_id = String.valueOf(verId.getText());
        // COMENTAR AUDIO
        listen.setVisible(false);

        if (appUtils.isWhatsAppInstalled(context)) {
            whatsapp.setVisible(true);
        } else {
            whatsapp.setVisible(false);
        }

        // Only the title changes here; the fav action itself is decided by toggleFavorite's return
        // value.
        if (database.isFavorite(ver_id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The mark title follows the row's painted color: white shows the "mark" title, and any
        // other color shows the removal title.
        int bgColor = ((ColorDrawable) parentRow.getBackground()).getColor();
        mark.setTitle(bgColor == whiteColor ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate; no row may be bound after this point.
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen; the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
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
        // Each time the screen comes to the front, the ExtraData preference is reset to an empty
        // string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A color swatch handler: it switches on the swatch's view id and saves that color as the
     * verse's mark.
     */
    public void onColorClick(View v) {

        // Reads the verse id and list position stored by showColorPicker; if none were stored, it
        // falls back to "1" and 0.
        final String ver_id = prefs.getString("ver_id_color", "1");
        int verPosition = prefs.getInt("ver_position_color", 0);

        // The stored position counts the header row, matching info.position from the context menu.
        View view = appUtils.getViewByPosition(verPosition, listView);

        // Colors are read as ARGB ints, and that int is stored as the mark code that getView
        // paints directly.
        int gray = getResources().getColor(R.color.markGray);
        int blue = getResources().getColor(R.color.markBlue);
        int green = getResources().getColor(R.color.markGreen);
        int skyblue = getResources().getColor(R.color.markSkyBlue);
        int marineblue = getResources().getColor(R.color.markMarineBlue);
        int pink = getResources().getColor(R.color.markPink);
        int yellow = getResources().getColor(R.color.markYellow);
        int orange = getResources().getColor(R.color.markOrange);
        int violet = getResources().getColor(R.color.markViolet);
        int brown = getResources().getColor(R.color.markBrown);

        // A successful mark fades the row in to the color; otherwise it fades back to white
        int id = v.getId();
        // Each branch is the same: when setMark returns true the row fades from white to the color
        // and a message shows; otherwise it fades from the color to white over 300 ms.
        if (id == R.id.blue) {
            if (database.setMark(ver_id, blue)) {
                appUtils.animateBackground(context, view, whiteColor, blue, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, blue, whiteColor, 300, 0);
            }

        } else if (id == R.id.yellow) {
            if (database.setMark(ver_id, yellow)) {
                appUtils.animateBackground(context, view, whiteColor, yellow, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, yellow, whiteColor, 300, 0);
            }

        } else if (id == R.id.pink) {
            if (database.setMark(ver_id, pink)) {
                appUtils.animateBackground(context, view, whiteColor, pink, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, pink, whiteColor, 300, 0);
            }
        } else if (id == R.id.gray) {
            if (database.setMark(ver_id, gray)) {
                appUtils.animateBackground(context, view, whiteColor, gray, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, gray, whiteColor, 300, 0);
            }

        } else if (id == R.id.green) {
            if (database.setMark(ver_id, green)) {
                appUtils.animateBackground(context, view, whiteColor, green, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, green, whiteColor, 300, 0);
            }
        } else if (id == R.id.marineblue) {
            if (database.setMark(ver_id, marineblue)) {
                appUtils.animateBackground(context, view, whiteColor, marineblue, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, marineblue, whiteColor, 300, 0);
            }
        } else if (id == R.id.skyblue) {
            if (database.setMark(ver_id, skyblue)) {
                appUtils.animateBackground(context, view, whiteColor, skyblue, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, skyblue, whiteColor, 300, 0);
            }
        } else if (id == R.id.orange) {
            if (database.setMark(ver_id, orange)) {
                appUtils.animateBackground(context, view, whiteColor, orange, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, orange, whiteColor, 300, 0);
            }

        } else if (id == R.id.violet) {
            if (database.setMark(ver_id, violet)) {
                appUtils.animateBackground(context, view, whiteColor, violet, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, violet, whiteColor, 300, 0);
            }

        } else if (id == R.id.brown) {
            if (database.setMark(ver_id, brown)) {
                appUtils.animateBackground(context, view, whiteColor, brown, 300, 0);
                appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, view, brown, whiteColor, 300, 0);
            }

        }

        // This runs for every swatch click, including ids that match no branch.
        v.setSelected(true);

        // The requery repaints the row from the database, replacing the animated color with the
        // stored mark.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);

        // colorDialog is only set by showColorPicker, so the check covers calls made when no
        // picker was opened.
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = NotesProvider.FAVORITES_URI;

        // No projection, selection or sort order is passed, so the provider's defaults decide the
        // rows and their order.
        return new CursorLoader(this, uri, null, null, null, null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // After the first result the loading overlay stays hidden, including on later restarts.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor, unlike changeCursor, does not close the previous cursor; the loader owns and
        // closes the cursors it delivers.
        adapter.swapCursor(cursor);

        // An empty result shows a long message.
        if (cursor.getCount() == 0) {
            appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }

    }

    /**
     * The selection is handed to onColorClick through preferences. apply() updates the
     * in-memory values at once, so the swatch handler sees them even before the disk write ends.
     */
    public void showColorPicker(String id, int position) {
        // Stores the verse id and its list position before showing the picker, so that
        // onColorClick can find the verse and its row.
        SharedPreferences.Editor e = prefs.edit();
        e.putString("ver_id_color", id);
        e.putInt("ver_position_color", position);
        e.apply();

        // A new bottom sheet is built for each call and kept in colorDialog so that onColorClick
        // can dismiss it.
        View popUpView = getLayoutInflater().inflate(R.layout.color_picker, null);
        colorDialog = new BottomSheetDialog(FavoritesActivity.this);
        colorDialog.setContentView(popUpView);
        colorDialog.show();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is released from the adapter here because the loader is about to close it.
        adapter.swapCursor(null);
    }

}
