/*
 * Builds a weak reference to the fragment it is given.
 */
package biblia.reina.valera.de.estudio;

import java.lang.ref.WeakReference;

public class WeakRefHelper {
    public static void weakRef(androidx.fragment.app.Fragment fragment) {
        new WeakReference<>(fragment);
    }
}
