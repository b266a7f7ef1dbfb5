/*
 * Drives the language picker under Robolectric and checks that a picked row is saved to TextPrefs,
 * becomes both the default and the resource locale, survives an app restart, and is the only
 * selected row when the screen opens again. Each test starts from Host.setUp and ends with
 * Host.tearDown. The helpers read the picker's rows as the children of the container that holds
 * the English row, so their order is the on-screen order. locale() reads the first entry of a
 * configuration's locale list.
 */
package com.example;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.activity.LanguageActivity;
import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.SettingsActivity;
import com.example.utils.TextPrefs;
import com.mbit.introbit.intromaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language (LanguageActivity, LocaleContextWrapper and the LocaleChanger library). */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * The application that Host.setUp returns, used to reach TextPrefs and the app-wide resources.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    static Locale locale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    static List<View> rows(LanguageActivity language) {
        // Rows are found through their parent: the English row's container holds every language
        // row, so its children in index order give the positions that selected() reports.
        ViewGroup list = (ViewGroup) language.findViewById(R.id.language_english_layout).getParent();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<Integer> selected(LanguageActivity language) {
        List<Integer> selected = new ArrayList<>();
        // Returns the positions of the rows whose selected state is set; the tests expect exactly
        // one, for example [0] when the picker first opens from settings.
        for (int i = 0; i < rows(language).size(); i++) {
            if (rows(language).get(i).isSelected()) {
                selected.add(i);
            }
        }
        return selected;
    }

    static LanguageActivity language() {
        // setup() runs create, start and resume, so the returned screen already shows its rows and
        // their selection.
        return Robolectric.buildActivity(LanguageActivity.class).setup().get();
    }

    @Test
    public void pickingARowSavesAndAppliesItAndReturnsToSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.llLanguageMain).performClick();
        // Host.next gives the activity the settings screen started, so this picker is the one its
        // language row opened.
        LanguageActivity language = Host.next(settings);
        assertEquals(List.of(0), selected(language));

        language.findViewById(R.id.language_french_layout).performClick();
        TextPrefs prefs = TextPrefs.getInstance(app);
        assertEquals("French", prefs.getString("pref_key_selected_langugae", null));
        assertEquals("fr", prefs.getString("pref_key_langugage_code", null));
        // The click saves a name and a short code, but the locale it applies also carries a
        // country, so the assertions compare against the full fr/BE Locale.
        Locale french = new Locale("fr", "BE");
        assertEquals(french, Locale.getDefault());
        assertEquals(french, locale(app.getResources()));
        // A pick finishes the picker without waiting for back.
        assertTrue(language.isFinishing());

        SettingsActivity back = Host.next(language);
        assertEquals("French", ((TextView) back.findViewById(R.id.tvSelectedLanguage)).getText().toString());
        assertEquals(french, locale(back.getResources()));
        // A freshly built home screen shows that the locale also reaches activities created after
        // the pick, not only screens open at the time.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(french, locale(home.getResources()));
    }

    @Test
    public void anAppRestartRestoresThePickedLocale() {
        language().findViewById(R.id.language_korean_layout).performClick();
        // After Host.restart, the asserts below show that the Korean pick outlives the running
        // process state.
        Host.restart(app);

        Locale korean = new Locale("ko", "KR");
        assertEquals(korean, Locale.getDefault());
        assertEquals(korean, locale(app.getResources()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(korean, locale(settings.getResources()));
        assertEquals("Korean", ((TextView) settings.findViewById(R.id.tvSelectedLanguage)).getText().toString());
    }

    @Test
    public void eachPickedRowIsTheOnlySelectedOneWhenTheScreenOpensAgain() {
        int count = rows(language()).size();
        // Seventeen rows are expected, and the loop below visits each one, so adding or removing a
        // language means changing this count.
        assertEquals(17, count);
        for (int i = 0; i < count; i++) {
            // Each pick is made on one fresh screen and checked on another, so the selection shown
            // must come from the saved choice. The default locale must also stay within
            // MyApplication.supportedLocales.
            rows(language()).get(i).performClick();
            LanguageActivity again = language();
            assertEquals(List.of(i), selected(again));
            assertTrue(MyApplication.supportedLocales.contains(Locale.getDefault()));
        }
        LanguageActivity language = language();
        // Back opens the settings screen explicitly and finishes the picker.
        language.onBackPressed();
        assertEquals(SettingsActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        assertTrue(language.isFinishing());
    }
}
