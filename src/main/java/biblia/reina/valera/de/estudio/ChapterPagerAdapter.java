/*
 * Feeds a fragment pager with one PermissionFragment for each entry in the positions list, built
 * from that entry and the list's size.
 */
package biblia.reina.valera.de.estudio;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ChapterPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private List<Integer> positions;

    public ChapterPagerAdapter(FragmentManager fm, int mBehavior, List<Integer> positions) {
        super(fm, mBehavior);
        this.positions = positions;
    }

    @Override
    public int getCount() {
        return this.positions.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The pager index picks an entry, so the list [0, 3] shows slide 3 on page 1.
        return PermissionFragment.newInstance(positions.get(position), getCount());
    }
}
