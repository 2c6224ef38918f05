/*
 * Walks the pager through positions 0, 1 and 2. At each position it checks the fragment class the
 * adapter built, the pager's current item and that the screen's grid is visible.
 */
package com.calmenix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheThreeScreensEachReachable() {
        // Each class's index in this array is the pager position it must hold.
        Class<?>[] screens = {Tab2.class, CollectionTab1.class, CollectionTab2.class};
        for (int position = 0; position < screens.length; position++) {
            Fragment screen = open(position);
            assertEquals(screens[position], screen.getClass());
            assertEquals(position, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            assertTrue(grid(screen).isShown());
        }
    }
}
