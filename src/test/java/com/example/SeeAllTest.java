/*
 * Covers SeeAllActivity, whose ViewPager holds one VideoRepository page per tab: "What's New" at
 * index 0, then the cached categories in order. The screen is opened either by tapping a home tile
 * or directly with a CatName extra. The tests check which tab is selected and that a page shows
 * its cached themes first and then the server's next page. They also cover a failed page load with
 * its footer retry, and a stale cache falling back to cached tabs when the server answers with an
 * error. The helpers read a page's row names and find the retry button in its last row, so they
 * depend on the row layout ids.
 */
package com.example;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.SeeAllActivity;
import com.example.retrofit.APIClient;
import com.example.songlist.VideoRepository;
import com.example.utils.OfflineJsonStore;
import com.google.android.material.tabs.TabLayout;
import com.mbit.introbit.intromaker.R;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: a category tile opens SeeAllActivity, a tab per category, each a paged theme list. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllTest {
    /**
     * The full Birthday list in display order. The first four come from the cache and the last two
     * only arrive with the server's next page.
     */
    static final List<String> BIRTHDAY = List.of("Birthday Balloons", "Birthday Cake", "Birthday Candles",
            "Birthday Confetti", "Birthday Stars", "Birthday Party Hat");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Tab and page indexes match, so category tab n is page n, with What's New at 0.
     */
    static VideoRepository page(SeeAllActivity seeAll, int position) {
        return Host.page(seeAll, R.id.viewPager, position);
    }

    /** The names on the page's theme rows. */
    static List<String> themes(VideoRepository page) {
        // Only rows that have a tvVideoName count, so a footer row or any row without a name is
        // left out of the list.
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            android.widget.TextView name = page.recyclerView.getChildAt(i).findViewById(R.id.tvVideoName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static View footerRetry(VideoRepository page) {
        ViewGroup list = page.recyclerView;
        // The footer is taken to be the last laid-out child; if it is scrolled off, this reads
        // some theme row instead.
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btnRetry);
    }

    @Test
    public void tileTapOpensItsTabWithCachedThemesThenTheNextPage() throws Exception {
        MainActivity main = HomeTest.loadedHome();
        ViewGroup tiles = main.findViewById(R.id.rvMainCategory);
        // Tile 1 is the Birthday category, as the CatName extra below confirms; the home screen
        // finishes when it opens SeeAll.
        tiles.getChildAt(1).performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("Birthday", intent.getStringExtra("CatName"));
        SeeAllActivity seeAll = Host.next(main);

        TabLayout tabs = seeAll.findViewById(R.id.tabLayout);
        assertEquals(List.of("What's New", "Birthday", "Love", "Travel", "Party"), Host.texts(tabs));
        ViewPager pager = seeAll.findViewById(R.id.viewPager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // Birthday is tab 1 because What's New takes tab 0, so the pager opens on index 1 and that
        // tab is selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());

        VideoRepository birthday = page(seeAll, 1);
        // The first four come from the cache, the rest from the server's next page.
        assertEquals(BIRTHDAY.subList(0, 4), birthday.items.subList(0, 4).stream().map(t -> t.themeName).toList());
        // Rows 5 and 6 only appear once the next page arrives from the server, hence the wait.
        assertTrue(Host.waitFor(() -> themes(birthday).equals(BIRTHDAY)));
        assertTrue(birthday.isAllLoaded);
        assertEquals(List.of("Birthday Balloons", "Love Hearts", "Travel Map"), themes(page(seeAll, 0)));
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // MyApplication.seeAllPage follows the selected tab, here set by tapping the strip.
        assertEquals(2, MyApplication.seeAllPage);
        assertEquals(List.of("Love Hearts", "Love Letter", "Love Roses"), themes(page(seeAll, 2)));
        // Love's three themes show and the page counts as fully loaded without any wait.
        assertTrue(page(seeAll, 2).isAllLoaded);

        seeAll.onBackPressed();
        assertTrue(seeAll.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(seeAll).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedOnACategoryBeyondTheScreenItsTabIsSelectedAndScrolledIntoView() throws Exception {
        MainActivity home = HomeTest.loadedHome();
        // The cached categories are more than the tab row shows at once.
        JSONArray cached = new JSONArray(OfflineJsonStore.readThemeJson(home));
        for (String name : List.of("Baby", "Magic", "Neon", "Wish")) {
            // Each added category gets a distinct Id and zero themes. With What's New, four cached
            // and four added categories there are nine tabs, so Wish is index 8.
            cached.put(new JSONObject().put("Id", 10 + cached.length()).put("Cat_Name", name).put("themes_total_count", 0));
        }
        OfflineJsonStore.saveThemeJson(home, cached.toString());
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class,
                new Intent().putExtra("CatName", "Wish")).setup().get();
        page(seeAll, 8);
        TabLayout tabs = seeAll.findViewById(R.id.tabLayout);
        View wish = ((ViewGroup) tabs.getChildAt(0)).getChildAt(8);
        assertTrue(wish.isSelected());
        // The strip scrolls after layout, so the test waits for scrollX to move. The Wish tab's
        // left and right edges must then lie inside the window from scrollX to scrollX plus the
        // strip's width.
        assertTrue(Host.waitFor(() -> tabs.getScrollX() > 0));
        assertTrue(tabs.getScrollX() <= wish.getLeft() && wish.getRight() <= tabs.getScrollX() + tabs.getWidth());
    }

    @Test
    public void errorStatusForAnOldCacheShowsTheCachedTabs() {
        // The cache is aged four hours and the server answers with an error, yet the tabs and the
        // Love page still come from the cache.
        HomeTest.setLoadTime(HomeTest.loadedHome(), System.currentTimeMillis() - 4 * HomeTest.HOUR);
        APIClient.baseUrl = Host.errorServer();
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class,
                new Intent().putExtra("CatName", "Love")).setup().get();
        TabLayout tabs = seeAll.findViewById(R.id.tabLayout);
        assertTrue(Host.waitFor(() -> Host.texts(tabs).equals(List.of("What's New", "Birthday", "Love", "Travel", "Party"))));
        assertEquals(List.of("Love Hearts", "Love Letter", "Love Roses"), themes(page(seeAll, 2)));
    }

    @Test
    public void failedPageShowsRetryAndRetryLoadsIt() {
        HomeTest.loadedHome();
        // The next-page fetch fails, while the four cached Birthday themes stay on screen.
        APIClient.baseUrl = Host.NO_SERVER;
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class,
                new Intent().putExtra("CatName", "Birthday")).setup().get();
        VideoRepository birthday = page(seeAll, 1);
        // The failure shows as loadFailed together with a visible retry button in the footer.
        assertTrue(Host.waitFor(() -> birthday.loadFailed && footerRetry(birthday).getVisibility() == View.VISIBLE));
        assertEquals(BIRTHDAY.subList(0, 4), themes(birthday));

        // The base URL is restored before the retry, so the same page request now succeeds and
        // clears loadFailed.
        APIClient.baseUrl = Host.serverUrl;
        footerRetry(birthday).performClick();
        assertTrue(Host.waitFor(() -> themes(birthday).equals(BIRTHDAY)));
        assertFalse(birthday.loadFailed);
    }
}
