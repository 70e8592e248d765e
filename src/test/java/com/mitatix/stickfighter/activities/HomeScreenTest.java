/*
 * Checks that the launcher intent resolves to the home screen and that the home screen shows its
 * two tabs with their English titles, a pager with an adapter, and the add button.
 */
package com.mitatix.stickfighter.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class HomeScreenTest extends AppTest {

    @Test
    public void launcherShowsBothTabsAndTheAddButton() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, StartApp.launcherIntent()).setup().get();

        // Confirms that the manifest's MAIN/LAUNCHER filter names this activity, so the screen
        // built above is the one a user starts.
        assertEquals(HomeScreenActivity.class.getName(), StartApp.launcherIntent().getComponent().getClassName());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // The tab titles come from the pager adapter's page titles, so this also checks that both
        // pages were added.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sequences", tabs.getTabAt(0).getText());
        assertEquals("Custom figures", tabs.getTabAt(1).getText());
        assertNotNull(((ViewPager) home.findViewById(R.id.viewPager)).getAdapter());
        assertNotNull(home.findViewById(R.id.fab));
    }
}
