/*
 * Shows the verses the user has highlighted and lets each one be reopened, shared, copied,
 * favorited, noted or recolored. Rows come from a CursorLoader (id 112) on
 * NotesProvider.HIGHLIGHTED_URI and are rendered by an anonymous VerseCursorAdapter that swaps the
 * stored book number for its name and colors a marker block. Each change through the context menu
 * or color sheet writes to highlightStore and then restarts loader 112 so the list is requeried.
 * Choosing a color is split in two: showColorPicker saves the verse id and list position in
 * SharedPreferences, and onColorClick reads them back when a color is tapped. highlightStore is
 * opened in onCreate and closed in onDestroy.
 */
package biblia.reina.valera.de.estudio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

  public Context context;
  /**
   * Opened in onCreate and closed in onDestroy; used for favorites, marks, book names and chapter
   * counts while the screen lives.
   */
  private BibleDatabase highlightStore;
  private NoteDialog noteHelper = new NoteDialog(this);
  /**
   * White cover holding a spinner, added over the whole content view in onCreate and hidden once
   * the first query result arrives.
   */
  private RelativeLayout loadingOverlay;
  private VerseCursorAdapter versesAdapter;
  /**
   * Holds the last color sheet shown so onColorClick can dismiss it; stays null until
   * showColorPicker runs.
   */
  private BottomSheetDialog colorDialog;
  private SharedPreferences prefs;
  private ListView versesList;
  /**
   * These row views are overwritten by every getView call, so they only ever point at the most
   * recently bound row.
   */
  private TextView verseIdView, verseText, bookIdView;
  private TextView verseNumView, markView, chapterView, bookNameView;
  /**
   * Set to this in onCreate so listeners inside anonymous classes can reach the LoaderManager.
   */
  private AppCompatActivity loaderOwner;
  private TextView toolbarTitle;
  private String version;
  /**
   * Each is computed in getView by dividing the pixel text size by scaledDensity, so they hold sp
   * values, e.g. 32 px / 2.0 = 16 sp.
   */
  private float verseTextSp, bookTextSp;
  /**
   * fontSize 0 keeps the layout's text sizes; markColor is shown for rows whose mark code is 1.
   */
  private int fontSize, defaultColor, markColor;

  private final ToolbarHelper toolbarHelper = ToolbarHelper.INSTANCE;
  private final AppUtils appUtils = AppUtils.INSTANCE;

  /**
   * projection and viewIds are parallel: column i is bound into view i, so "libro" lands in
   * R.id.ver_book and reordering one array without the other misplaces data.
   */
  String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
  int[] viewIds = {
    R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap,
    R.id.ver_book, R.id.ver_mark
  };

  @Override
  public void onBackPressed() {
    // Sets the slide animation used when this screen closes.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    // The verse data is read back from the row's text views rather than from the cursor, so the
    // values carry getView's formatting.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int pos = info.position;

    RelativeLayout rl = (RelativeLayout) info.targetView;
    TextView verId = rl.findViewById(R.id.ver_id);
    TextView verNum = rl.findViewById(R.id.ver_num);
    TextView verTexto = rl.findViewById(R.id.ver_texto);
    TextView verChap = rl.findViewById(R.id.ver_chap);
    TextView verBook = rl.findViewById(R.id.ver_book);
    TextView verMark = rl.findViewById(R.id.ver_mark);

    // bookName may start with the "█ " marker and chapNum ends with the ":" getView appended; e.g.
    // "█ Juan", "3:" and "16" give "✝ Juan 3:16" in verseStr.
    String verseId = String.valueOf(verId.getText());
    String verseNum = String.valueOf(verNum.getText());
    String chapNum = String.valueOf(verChap.getText());
    String versText = String.valueOf(verTexto.getText());
    String bookName = String.valueOf(verBook.getText());
    String verseMark = String.valueOf(verMark.getText());

    String verseStr = bookName.replace("█", "✝") + " " + chapNum +
            verseNum + "\n\n\"" + versText + "\"\n\n" + getResources()
            .getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" +
            getPackageName();

    switch (item.getItemId()) {

      case R.id.fav:

        // true means the verse became a favorite, false that it was removed; the list is then
        // requeried so rows reflect the new state.
        if (highlightStore.toggleFavorite(verseId)) {
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
        } else {
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
        }
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        return true;

      case R.id.whats:

        Intent whats = new Intent();
        whats.setAction(Intent.ACTION_SEND);
        // Sends only to WhatsApp; onCreateContextMenu hides this item when
        // appUtils.isWhatsAppInstalled reports false.
        whats.setPackage("com.whatsapp");
        whats.putExtra(Intent.EXTRA_TEXT, verseStr);
        whats.setType("text/plain");
        startActivity(whats);
        return true;

      case R.id.share:

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
        share.putExtra(Intent.EXTRA_TEXT, verseStr);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources()
                .getString(R.string.share)));
        return true;

      case R.id.copy:

        // Uses the android.text ClipboardManager; the null check skips both the copy and the
        // message when no service is returned.
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {

          clipboard.setText(verseStr);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
        }
        return true;

      case R.id.mark:

        // Assumes the row background is a ColorDrawable; any other drawable makes this cast throw.
        int currentColor = ((ColorDrawable) rl.getBackground()).getColor();

        // Mark text "0" means unmarked, so the picker opens; any other code clears the mark to 0
        // and fades the row from its current color to defaultColor.
        if (verseMark.equals("0")) {
          showColorPicker(verseId, pos);
        } else {
          highlightStore.setMark(verseId, 0);
          appUtils.animateBackground(context, rl, currentColor, defaultColor, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
        }
        // Runs in both branches, so the list is requeried even when only the picker was opened;
        // onColorClick requeries again after a color is chosen.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        return true;

      case R.id.note:

        // The verse id text must be numeric, otherwise parseInt throws.
        noteHelper.showNote(Integer.parseInt(verseId));
        return true;

    }
    return super.onContextItemSelected(item);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Reuses the notes layout, which supplies the versiculosList list view.
    setContentView(R.layout.activity_notes);

    context = this;
    loaderOwner = this;

    appUtils.setupWindow(this, getWindow());
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {

      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);

      // toolbarTitle is assigned only inside this block and is used unconditionally below, so the
      // screen depends on a support action bar being present.
      final LayoutInflater inflater = LayoutInflater.from(this);
      View customView = inflater.inflate(R.layout.custom_toolbar, null);
      toolbarTitle = customView.findViewById(R.id.toolbar_title);

      actionBar.setCustomView(customView);
      actionBar.setDisplayShowCustomEnabled(true);

    }

    if (toolbarHelper != null) {
      toolbarHelper.trackScreen(this, "Highlighted");
    }
    toolbarTitle.setText(getResources().getString(R.string.highlighted));

    // prefs must exist before onResume, showColorPicker and onColorClick, which all read or write
    // it.
    prefs = getSharedPreferences(AppUtils.PREFS_NAME, MODE_PRIVATE);
    version = appUtils.getBibleVersion(context);
    fontSize = prefs.getInt("fontSize", 0);

    // Query results reach onLoadFinished after onCreate returns, by which time the adapter and
    // overlay created below exist.
    LoaderManager.getInstance(this).initLoader(112, null, this);
    defaultColor = getResources().getColor(R.color.colorDarkGray);
    markColor = getResources().getColor(R.color.colorMark);

    highlightStore = new BibleDatabase(this);
    highlightStore.open();

    versesList = findViewById(R.id.versiculosList);
    // The overlay covers the content until onLoadFinished makes it invisible.
    loadingOverlay = new RelativeLayout(this);
    loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));

    ProgressBar progressBar = new ProgressBar(this, null, android.R.
            attr.progressBarStyleLarge);
    progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    progressBar.setIndeterminate(true);
    // The same ProgressBar serves as the list's empty view and as the overlay's child, so the list
    // toggles its visibility as rows come and go.
    versesList.setEmptyView(progressBar);

    // Spinner is 100 by 100 pixels, centered in the overlay.
    RelativeLayout.LayoutParams params = new RelativeLayout.
            LayoutParams(100, 100);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    loadingOverlay.addView(progressBar, params);
    ViewGroup rootView = findViewById(android.R.id.content);
    rootView.addView(loadingOverlay);

    TextView headerTextView = new TextView(this);
    headerTextView.setText(getResources().getString(R.string.highlighted));
    headerTextView.setTextSize(34);
    headerTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
    headerTextView.setPadding(appUtils.dpToPx(context, 15),
            appUtils.dpToPx(context, 15), 0,
            appUtils.dpToPx(context, 15));
    headerTextView.setGravity(Gravity.START);

    // A freshly built TextView has no layout params yet, so the else branch normally runs; list
    // headers need AbsListView.LayoutParams.
    AbsListView.LayoutParams headerLayoutParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
    if (headerLayoutParams != null) {
      headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      headerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      headerLayoutParams = new AbsListView.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    headerTextView.setLayoutParams(headerLayoutParams);
    // The header takes list position 0 and is not selectable, so verse rows start at 1 and
    // positions taken from the context menu include the header.
    versesList.addHeaderView(headerTextView, null, false);

    // Starts with no cursor; onLoadFinished supplies one and onLoaderReset removes it.
    versesAdapter = new VerseCursorAdapter(
            this,
            R.layout.verse_item,
            null,
            projection,
            viewIds,
            0
    ) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // super binds the cursor columns into the row per projection and viewIds; the code below
        // then rewrites several of those views.
        View view = super.getView(position, convertView, parent);

        verseIdView = view.findViewById(R.id.ver_id);
        verseText = view.findViewById(R.id.ver_texto);
        verseNumView = view.findViewById(R.id.ver_num);
        markView = view.findViewById(R.id.ver_mark);
        chapterView = view.findViewById(R.id.ver_chap);
        bookNameView = view.findViewById(R.id.ver_book);
        bookIdView = view.findViewById(R.id.book_id);
        ImageView verMenu = view.findViewById(R.id.ver_menu);

        // the book column holds the book number; it is replaced by the book's name below
        int bookNum = Integer.parseInt(bookNameView.getText().toString());
        // Right after binding, the book view holds the numeric "libro" value, which is resolved to
        // a display name here.
        String bookName = highlightStore.getBookName(bookNum);
        String chapNum = chapterView.getText().toString();
        String bookTitle = appUtils.formatText(bookName, version);
        String verseTxt = appUtils.formatText(verseText.getText().toString(),
                version);
        String markCode = String.valueOf(markView.getText());

        // Keeps the numeric book id in a separate view before the book view is overwritten with
        // the name; the row click handler parses it back.
        bookIdView.setText(bookNameView.getText().toString());
        // Verse text is treated as HTML after formatText, so markup in it is rendered rather than
        // shown.
        verseText.setText(Html.fromHtml(verseTxt));
        // The mark code is 0 (none), 1 (default mark, shown as markColor) or a stored ARGB int
        // such as the negative values onColorClick writes, which parseInt accepts.
        int color = Integer.parseInt(markCode);

        if (color == 1) {
          color = markColor;
        }
        bookNameView.setTypeface(Typeface.DEFAULT);
        // Marked rows get a colored "█ " block in front of the book name; this prefix is what the
        // share text and the row click strip or replace.
        if (!markCode.equals("0")) {
          bookNameView.setText(appUtils.colorizeMarker("█ " + bookTitle, "█", color));
        } else {
          bookNameView.setText(bookTitle);
        }
        // The colon becomes part of the chapter text that the click and context-menu handlers
        // later read back.
        chapterView.setText(chapNum + ":");

        verseTextSp = verseText.getTextSize() /
                getResources().getDisplayMetrics().scaledDensity;
        bookTextSp = bookNameView.getTextSize() /
                getResources().getDisplayMetrics().scaledDensity;

        // With fontSize 18 the book, chapter and verse number become 20 sp and the verse text 18
        // sp; 0 or less leaves layout sizes alone.
        if (fontSize > 0) {

          bookNameView.setTextSize(fontSize + 2);
          chapterView.setTextSize(fontSize + 2);
          verseNumView.setTextSize(fontSize + 2);
          verseText.setTextSize(fontSize);

        }

        // A tap on a row opens that book and chapter at the tapped verse, using the numeric book
        // id kept in book_id.
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            TextView verseNum = view.findViewById(R.id.ver_num);
            TextView bookName = view.findViewById(R.id.ver_book);
            TextView chapterNum = view.findViewById(R.id.ver_chap);
            TextView bookId = view.findViewById(R.id.book_id);

            String book = bookName.getText().toString();
            String chap = appUtils.cleanNumber(chapterNum.getText().toString());
            int chapInt = Integer.parseInt(chap);
            int bookInt = Integer.parseInt(bookId.getText().toString());
            int verseInt = Integer.parseInt(verseNum.getText().toString());

            // The marker prefix is removed so only the book name is passed on; the chapter count
            // comes from the database for the same book number.
            appUtils.openChapter(context, book.replace("█ ", ""), chapInt,
                    bookInt, verseInt, highlightStore.getChapterCount(bookInt), 0);

          }
        });

        // The overflow icon opens the same context menu as a long press.
        verMenu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openContextMenu(view);
          }
        });

        return view;
      }
    };

    versesList.setAdapter(versesAdapter);
    // Enables the long-press menu built in onCreateContextMenu and handled in
    // onContextItemSelected.
    registerForContextMenu(versesList);

    versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {

        RelativeLayout verseHolder = view.findViewById(R.id.ver_holder);
        TextView verseId = verseHolder.findViewById(R.id.ver_id);

        // Marks the tapped row selected and requeries the list.
        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

      }
    });

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    // Inflates the shared verse menu and then adjusts it to this row's state.
    super.onCreateContextMenu(menu, v, menuInfo);

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.verse_menu, menu);

    MenuItem fav = menu.findItem(R.id.fav);
    MenuItem mark = menu.findItem(R.id.mark);
    MenuItem whats = menu.findItem(R.id.whats);
    MenuItem listen = menu.findItem(R.id.listen);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    RelativeLayout rl = (RelativeLayout) info.targetView;
    TextView verId = rl.findViewById(R.id.ver_id);
    String verseId = String.valueOf(verId.getText());

    // The listen entry is always hidden on this screen.
    listen.setVisible(false);
    if (appUtils.isWhatsAppInstalled(context)) {
      whats.setVisible(true);
    } else {
      whats.setVisible(false);
    }

    // Only favorites get the remove title; others keep the title from the menu resource.
    if (highlightStore.isFavorite(verseId)) {
      fav.setTitle(getResources().getText(R.string.fav_del));
    }

    // Marked state is judged by the row background here, while the mark action judges by the
    // ver_mark text, so both rely on the background equaling defaultColor exactly when the mark is
    // 0.
    if (((ColorDrawable) rl.getBackground()).getColor() == defaultColor) {
      mark.setTitle(getResources().getText(R.string.mark));
    } else {
      mark.setTitle(getResources().getText(R.string.mark_del));
    }

  }

  @Override
  public void onDestroy() {
    // Closes the database opened in onCreate before the activity goes away.
    highlightStore.close();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The up arrow finishes the screen; the call still falls through to super.
    if (itemId == android.R.id.home) {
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
    // Clears the "ExtraData" preference every time the screen returns to the foreground.
    prefs.edit().putString("ExtraData", "").apply();

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  // Click handler of the color buttons in the color picker sheet
  public void onColorClick(View v) {

    // Reads back what showColorPicker saved; if nothing was saved the defaults are verse id "1"
    // and position 0.
    String verseId = prefs.getString("ver_id_color", "1");
    int position = prefs.getInt("ver_position_color", 0);

    // Finds the row view at the saved list position, which counts the header row.
    View pView = appUtils.getViewByPosition(position, versesList);

    int colorGray = getResources().getColor(R.color.markGray);
    int colorBlue = getResources().getColor(R.color.markBlue);
    int colorGreen = getResources().getColor(R.color.markGreen);
    int colorSkyBlue = getResources().getColor(R.color.markSkyBlue);
    int colorMarineBlue = getResources().getColor(R.color.markMarineBlue);
    int colorPink = getResources().getColor(R.color.markPink);
    int colorYellow = getResources().getColor(R.color.markYellow);
    int colorOrange = getResources().getColor(R.color.markOrange);
    int colorViolet = getResources().getColor(R.color.markViolet);
    int colorBrown = getResources().getColor(R.color.markBrown);

    // on success the row fades to the chosen color, otherwise it fades back to the default color
    switch (v.getId()) {

      case R.id.pink:

        // The chosen color's ARGB int becomes the verse's mark code, which getView later parses to
        // draw the marker; a true result fades the row in, false fades it back to defaultColor.
        if (highlightStore.setMark(verseId, colorPink)) {
          appUtils.animateBackground(context, pView, defaultColor, colorPink, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorPink, defaultColor, 300, 0);
        }
        break;

      case R.id.skyblue:

        if (highlightStore.setMark(verseId, colorSkyBlue)) {
          appUtils.animateBackground(context, pView, defaultColor, colorSkyBlue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorSkyBlue, defaultColor, 300, 0);
        }
        break;

      case R.id.brown:

        if (highlightStore.setMark(verseId, colorBrown)) {
          appUtils.animateBackground(context, pView, defaultColor, colorBrown, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorBrown, defaultColor, 300, 0);
        }
        break;

      case R.id.blue:

        if (highlightStore.setMark(verseId, colorBlue)) {
          appUtils.animateBackground(context, pView, defaultColor, colorBlue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorBlue, defaultColor, 300, 0);
        }
        break;

      case R.id.yellow:

        if (highlightStore.setMark(verseId, colorYellow)) {
          appUtils.animateBackground(context, pView, defaultColor, colorYellow, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorYellow, defaultColor, 300, 0);
        }
        break;

      case R.id.marineblue:

        if (highlightStore.setMark(verseId, colorMarineBlue)) {
          appUtils.animateBackground(context, pView, defaultColor, colorMarineBlue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorMarineBlue, defaultColor, 300, 0);
        }
        break;

      case R.id.green:

        if (highlightStore.setMark(verseId, colorGreen)) {
          appUtils.animateBackground(context, pView, defaultColor, colorGreen, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorGreen, defaultColor, 300, 0);
        }
        break;

      case R.id.orange:

        if (highlightStore.setMark(verseId, colorOrange)) {
          appUtils.animateBackground(context, pView, defaultColor, colorOrange, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorOrange, defaultColor, 300, 0);
        }
        break;

      case R.id.violet:

        if (highlightStore.setMark(verseId, colorViolet)) {
          appUtils.animateBackground(context, pView, defaultColor, colorViolet, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorViolet, defaultColor, 300, 0);
        }
        break;

      case R.id.gray:

        if (highlightStore.setMark(verseId, colorGray)) {
          appUtils.animateBackground(context, pView, defaultColor, colorGray, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.
                  content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, pView, colorGray, defaultColor, 300, 0);
        }
        break;

    }

    // After any button, the list is requeried so the new mark shows and the sheet is closed.
    v.setSelected(true);
    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

    // colorDialog is null if this handler runs before any picker has been shown.
    if (colorDialog != null) {
      colorDialog.dismiss();
    }

  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

    // Every finished load hides the overlay and hands the new cursor to the adapter.
    loadingOverlay.setVisibility(View.INVISIBLE);
    versesAdapter.swapCursor(data);

    // An empty result leaves the list blank and shows a long message instead.
    if (data.getCount() == 0) {

      appUtils.showMessage(context, findViewById(android.R.id.
              content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
    }

  }

  @NonNull
  @Override
  public Loader<Cursor> onCreateLoader(int id,
                                       @Nullable Bundle args) {

    // No projection, selection or sort order is given, so the provider decides columns and order;
    // its columns must include those named in projection.
    Uri uri = NotesProvider.HIGHLIGHTED_URI;
    return new CursorLoader(this, uri, null, null,
            null, null);

  }

  /**
   * The verse id and list position are saved in SharedPreferences, not fields, for onColorClick to
   * read back when a color in the sheet is tapped.
   */
  public void showColorPicker(String verseId,
                              int position) {

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("ver_id_color", verseId);
    editor.putInt("ver_position_color", position);
    editor.apply();

    View sheetView = getLayoutInflater()
            .inflate(R.layout.color_picker, null);
    // A new sheet is built on every call and stored in colorDialog, replacing any earlier
    // reference.
    colorDialog = new BottomSheetDialog(this);
    colorDialog.setContentView(sheetView);
    colorDialog.show();

  }

  @Override
  public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    // Drops the cursor so the adapter no longer reads from data the loader is releasing.
    versesAdapter.swapCursor(null);
  }

}
