/*
 * Opens SearchActivity over every cached theme once Host.home has loaded the cache. Two themes'
 * files are created first so the rows show mixed download state. A mixed-case query then narrows
 * the list, and the download is triggered from a filtered row. The checks on search.filteredItems
 * and search.items show that a tap is mapped through the filtered list, not the unfiltered
 * positions.
 */
package com.example;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.MainActivity;
import com.example.activity.SearchActivity;
import com.example.model.ThemeItem;
import com.mbit.introbit.intromaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search screen, as the engine opens it: every cached theme, filtered by name, downloads on the filtered row. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void listsThemesFiltersIgnoringCaseAndDownloadsTheFilteredRow() throws Exception {
        MainActivity home = Host.home();
        // Love Roses is on the device already: its sound and bundle are in the download folder.
        ThemeItem roses = ThemeDownloadTest.themes(home, "Love").get(2);
        // Two empty files at the theme's sound and bundle paths are enough for the row to count as
        // downloaded. createNewFile returns false if a file is already there, so the assert also
        // needs the folder to start without them.
        assertTrue(new File(roses.soundPath).createNewFile() && new File(roses.bundlePath).createNewFile());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rvSearch);
        // All twelve cached themes are laid out, in category order.
        assertEquals(12, results.getChildCount());
        assertEquals("Birthday Balloons", Host.texts(results).get(0));
        // Birthday's four cached themes fill rows 0 to 3 and Love Hearts, Letter and Roses rows 4
        // to 6. So row 5 is Love Letter, still to download, and row 6 is Roses, whose files were
        // just created.
        assertEquals(View.VISIBLE, results.getChildAt(5).findViewById(R.id.ivThumbDownload).getVisibility());
        assertEquals(View.GONE, results.getChildAt(6).findViewById(R.id.ivThumbDownload).getVisibility());

        ((EditText) search.findViewById(R.id.inputSearch)).setText("lOvE");
        // The query "lOvE" checks that case is ignored. The list updates after the text change,
        // hence the wait.
        assertTrue(Host.waitFor(() -> results.getChildCount() == 3));
        assertEquals(List.of("Love Hearts", "Love Letter", "Love Roses"), Host.texts(results));

        View row = results.getChildAt(1);
        row.findViewById(R.id.ivThumbDownload).performClick();
        // Index 1 of the filtered list is Love Letter, the row whose icon was tapped.
        ThemeItem letter = search.filteredItems.get(1);
        assertTrue(Host.waitFor(() -> letter.isDownloaded));
        assertEquals(100, letter.progress);
        assertEquals("100", ((TextView) row.findViewById(R.id.tvCounter)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ivThumbDownload).getVisibility());
        // Index 1 of the full list is Birthday Cake. It must stay untouched, which fails if the
        // click were resolved against unfiltered positions.
        ThemeItem cake = search.items.get(1);
        assertFalse(cake.isDownloaded || cake.isDownloading || cake.progress != 0);
    }
}
