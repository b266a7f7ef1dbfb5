/*
 * Prepares the emulated device around each test and provides the helpers the screen tests share.
 * setUp starts the API server once per JVM, keyed to a SHA digest of the same bytes it installs as
 * the package signature. It then empties the app and download folders, resets MyApplication's
 * statics, grants storage, links ffmpeg and registers the MediaStore provider. tearDown must run
 * after every test, because servers from answering, the locale delegate and the TextPrefs
 * singleton would otherwise outlive the test's Application. The other helpers build activities the
 * way the launcher does and poll the main looper with waitFor until a condition holds.
 */
package com.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.UnityPlayerActivity;
import com.example.retrofit.APIClient;
import com.example.utils.DownloadConfig;
import com.franmontiel.localechanger.LocaleChanger;
import com.unity3d.player.UnityPlayer;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's and the user's part, for the start and the tests: the server stand-in on loopback,
 * the app's data folder, the signing certificate, the granted storage permission, the installed
 * ffmpeg and the MediaStore provider.
 */
public final class Host {
    /**
     * Signature bytes installed on the package; the server key is derived from them too, so the
     * app and the server agree on one certificate.
     */
    static final byte[] CERTIFICATE = "intro maker test certificate".getBytes();
    /** An API address where nothing answers: every request fails at once. */
    static final String NO_SERVER = "http://127.0.0.1:1/api/";
    /**
     * Set on the first setUp and kept for the whole JVM, so later tests reuse the running server.
     */
    static String serverUrl;
    /** An API address on the server stand-in where every request is answered 404 Not Found. */
    static String errorServer() {
        return serverUrl + "gone/";
    }

    /**
     * Every server that answering started, kept so that tearDown can stop them.
     */
    private static final List<HttpServer> answering = new ArrayList<>();

    /** An API address where a server of its own answers every request 200 OK with that JSON. */
    static String answering(String json) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so every endpoint under /api/ gets the same body.
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length sent is the UTF-8 byte count rather than the string length, so non-ASCII
            // JSON arrives whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        answering.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }
    /** The launcher of the last start, to pause and resume it as Android does. */
    static ActivityController<UnityPlayerActivity> launcher;

    private Host() {
    }

    /**
     * Does the host's part before a screen starts: the app folder as a new install has it, nothing
     * downloaded yet, and MyApplication's screen flags and page positions as a new process has them.
     */
    public static Application setUp() throws Exception {
        // Started only once; while serverUrl stays set, later calls only point APIClient back at
        // it.
        if (serverUrl == null) {
            // The key is the Base64 form of a SHA digest of CERTIFICATE, the same bytes installed
            // as the signature below.
            ApiServer.key = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE));
            serverUrl = ApiServer.start(0);
        }
        // Reset on every call because tests point baseUrl elsewhere.
        APIClient.baseUrl = serverUrl;
        // On the device Retrofit hands its answers to the main thread; it does so where the VM is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        Application app = RuntimeEnvironment.getApplication();
        File appFolder = new File("/data/data/" + app.getPackageName());
        // Removed and remade so each test sees the app folder of a fresh install.
        deleteTree(appFolder);
        appFolder.mkdirs();
        File downloads = new File(DownloadConfig.getDownloadDir());
        deleteTree(downloads);
        downloads.mkdirs();
        // These statics live across tests in one JVM, so they are put back to their start values
        // by hand; isThemeClicked starts true.
        MyApplication.seeAllPage = 0;
        MyApplication.homeScrollPosition = 0;
        MyApplication.isDownloadRunning = false;
        MyApplication.isTemplateLoading = false;
        MyApplication.isThemeClicked = true;
        MyApplication.seeAllActivity = null;
        MyApplication.searchActivity = null;
        MyApplication.notificationActivity = null;
        // The providers come along, so that the FileProvider the manifest declares stays resolvable.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // The package is reinstalled with CERTIFICATE as its only signature.
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Both storage permissions are granted by default; tests that need a refusal deny them
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ffmpeg = new File(app.getFilesDir(), "ffmpeg");
        // The files folder gets a link to the system ffmpeg, made only when nothing exists under
        // that name yet.
        if (!ffmpeg.exists()) {
            Files.createSymbolicLink(ffmpeg.toPath(), new File("/usr/bin/ffmpeg").toPath());
        }
        // Registered under the authority media, the one MediaStore URIs use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Messages collected by UnityPlayer in earlier tests are dropped.
        UnityPlayer.messages.clear();
        return app;
    }

    static void deleteTree(File file) {
        // Deletes depth first, children before their folder, since a folder cannot be deleted
        // while it has entries; listFiles is null for plain or missing files, which ends the
        // recursion, and failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Clears what outlives one test in the JVM, so that the next application starts afresh. */
    public static void tearDown() {
        // Stopped with zero delay, so pending exchanges are not waited for.
        answering.forEach(server -> server.stop(0));
        answering.clear();
        // Cleared so that nothing tied to this Application is held for the next test.
        LocaleChanger.delegate = null;
        try {
            // TextPrefs keeps the first application's preferences; each test has a new one.
            java.lang.reflect.Field prefs = com.example.utils.TextPrefs.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            // With the static field null, the next getInstance call cannot return the instance
            // bound to this test's Application.
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process for the app: the system locale again, no statics kept, then the app's own start. */
    public static void restart(Application app) {
        // The locale goes back to US before onCreate, so any other locale seen afterwards comes
        // from the app's own restore.
        Locale.setDefault(Locale.US);
        Configuration configuration = app.getResources().getConfiguration();
        configuration.setLocale(Locale.US);
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
        // tearDown runs first, so onCreate meets emptied singletons as it would in a new process.
        tearDown();
        app.onCreate();
    }

    /** The device's media info for a file: its duration, as MediaPlayer and MediaMetadataRetriever read it. */
    public static void media(File file, int durationMs) {
        // Keyed by absolute path, so the app sees the duration only when it opens the file by that
        // same path.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(file.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, 0));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /**
     * Points the app's storage paths, which its classes compute once per JVM, at this test's
     * external storage (Robolectric gives each test a new one; the MediaStore stand-in and the
     * FileProvider read it), and makes the app folder. Returns the app folder.
     */
    public static File storage() {
        // Read again on every call because each test gets a different external storage root.
        File root = android.os.Environment.getExternalStorageDirectory();
        com.example.activity.MyApplication.externalStorageDir = root;
        com.example.activity.MyApplication.appDirectory = new File(root, com.example.activity.MyApplication.appFolderName);
        com.example.activity.MyApplication.appDirectoryPath = com.example.activity.MyApplication.appDirectory.getPath();
        com.example.utils.FileUtils.externalRoot = root;
        com.example.utils.FileUtils.appDir = com.example.activity.MyApplication.appDirectory;
        com.example.activity.MyApplication.appDirectory.mkdirs();
        return com.example.activity.MyApplication.appDirectory;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of idling plus a 50 ms sleep give about ten seconds; the sleep lets
        // background threads, such as HTTP calls, post their results to the main looper.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports failure.
                return false;
            }
        }
        // One last check after the final sleep.
        return condition.getAsBoolean();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Pops the intent from the queue, so calling next twice on the same activity starts two
        // different screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's explicit component; the cast is unchecked, so a wrong
        // T fails only where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher as Android starts it, and the home screen it opens, once the server's categories show. */
    public static MainActivity home() throws ClassNotFoundException {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        MainActivity home = next(launcher.get());
        // "Party" is the last served category, so once it shows the whole answer has been laid
        // out.
        assertTrue(waitFor(() -> texts(home.getWindow().getDecorView()).contains("Party")));
        return home;
    }

    /** The page at position of the screen's pager, under the tag its pager adapter gives it. */
    @SuppressWarnings("unchecked")
    public static <T> T page(AppCompatActivity screen, int pagerId, int position) {
        // This is the tag format FragmentPagerAdapter gives its pages: the pager id, then the
        // position.
        String tag = "android:switcher:" + pagerId + ":" + position;
        // Pages may be attached only after later looper runs, so the fragment manager is polled
        // until the tag exists.
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return (T) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out; buttons are TextViews, so their labels count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
