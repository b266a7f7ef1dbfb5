package com.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.LanguageActivity;
import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.OnlineAdsActivity;
import com.example.activity.SettingsActivity;
import com.example.retrofit.APIClient;
import com.mbit.introbit.intromaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        resetPrefs();
        app = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        resetPrefs();
        Locale.setDefault(Locale.US);
    }

    static void resetPrefs() {
        try {
            java.lang.reflect.Field f = com.example.utils.TextPrefs.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void explore() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("TEXTS " + Host.texts(settings.getWindow().getDecorView()));
        settings.findViewById(R.id.llLanguageMain).performClick();
        LanguageActivity language = Host.next(settings);
        language.findViewById(R.id.language_french_layout).performClick();
        System.out.println("LOCALE " + Locale.getDefault() + " " + app.getResources().getConfiguration().getLocales());
        SettingsActivity s2 = Host.next(language);
        System.out.println("TEXTS " + Host.texts(s2.getWindow().getDecorView()) + s2.getResources().getConfiguration().getLocales());
        s2.findViewById(R.id.llRateUs).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.rateBar)).setRating(3f);
        AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("D1 " + d.isShowing() + " D2 " + d2.isShowing() + " " + ((TextView) d2.findViewById(R.id.tvMsgStar)).getText());
        d2.findViewById(R.id.tvSubmit).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ((EditText) d2.findViewById(R.id.edtMain)).setText("hi");
        d2.findViewById(R.id.tvSubmit).performClick();
        System.out.println("INTENT " + shadowOf(s2).getNextStartedActivity() + " " + d2.isShowing());

        OnlineAdsActivity ads = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        RecyclerView rv = ads.findViewById(R.id.rvAds);
        Host.waitFor(() -> rv.getChildCount() == 2 && ((ImageView) rv.getChildAt(1).findViewById(R.id.ivAds)).getDrawable() instanceof BitmapDrawable);
        System.out.println("ROWS " + rv.getChildCount() + " " + ((ImageView) rv.getChildAt(1).findViewById(R.id.ivAds)).getDrawable());
        rv.getChildAt(1).performClick();
        System.out.println("INTENT " + shadowOf(ads).getNextStartedActivity());
    }
}
