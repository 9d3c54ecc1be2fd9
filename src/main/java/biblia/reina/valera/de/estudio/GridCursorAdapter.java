package biblia.reina.valera.de.estudio;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds a book's chapter numbers to the cells of the chapter grid.
 */
public class GridCursorAdapter extends SimpleCursorAdapter {

    public GridCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
