/*
 * Builds the app's three screens into one ViewPager. The status-video screen is at position 0 and
 * the two saved-file screens are at 1 and 2. The page count and tab labels both come from the
 * tab_titles string array.
 */
package com.calmenix.whatsappstatusdownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: one swipeable page for each of the three screens, named in the tab strip.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each page's fragment in the fragment manager, tagged by pager
        // id and position, so a page left and revisited reuses its fragment.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Tab2();
                    case 1:
                        return new CollectionTab1();
                    // Every position from 2 up gets CollectionTab2, so a tab_titles array with
                    // more than three entries would repeat that screen.
                    default:
                        return new CollectionTab2();
                }
            }

            @Override
            public int getCount() {
                // The count comes from the titles array rather than from the switch, so that array
                // decides how many pages exist.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
