/*
 * Shows the permission intro as a pager built in code, with one slide for each of the integers 0
 * to 5, and logs the screen as "Intro".
 */
package biblia.reina.valera.de.estudio;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * The permission intro: one PermissionFragment slide for each of the six steps.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // The pager has no layout id because it is built in code, and fragment pager adapters
        // place their pages by the container's view id.
        pager.setId(View.generateViewId());
        setContentView(pager);
        ToolbarHelper.INSTANCE.trackScreen(this, "Intro");
        pager.setAdapter(new ChapterPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, Arrays.asList(0, 1, 2, 3, 4, 5)));
    }
}
