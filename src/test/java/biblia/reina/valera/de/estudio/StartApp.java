/*
 * Launches MainActivity as the launcher does and writes the activity title to standard output,
 * then the text of every TextView in each book row. It asserts nothing, so it fails only if setup
 * or building a view throws. A start of the intro screen is only recorded by Robolectric, so the
 * book list is what gets printed.
 */
package biblia.reina.valera.de.estudio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the texts on its screen:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView books = activity.findViewById(R.id.versiculosList);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            print(books.getAdapter().getView(i, null, books));
        }
    }

    /**
     * Walks depth-first: it prints the view's text if it is a TextView, then visits each child of
     * a ViewGroup in child order.
     */
    private static void print(View view) {
        if (view instanceof TextView) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
