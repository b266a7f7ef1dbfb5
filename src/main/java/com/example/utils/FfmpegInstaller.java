/*
 * Installs an ffmpeg binary into the app's files dir. init picks the ABI and the encrypted copy's
 * path, then prepareFfmpeg chooses a route. If files/ffmpeg exists, it goes straight to
 * installFfmpeg. If the encrypted copy and its zip both exist, InstallTask only unzips. Otherwise
 * copyAssets copies the asset, decrypts it with a key from the app signature into <abi>.zip, and
 * InstallTask unzips it before calling installFfmpeg. All of these read the static appContext,
 * zipBaseName and ffmpegPath, so init must run first.
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.example.activity.MyApplication;
import com.example.ffmpeg.AbiFileNames;
import com.example.ffmpeg.AppSettings;
import com.example.ffmpeg.DeviceAbi;
import com.example.ffmpeg.DownloadCallback;
import com.example.ffmpeg.exception.DownloadException;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FfmpegInstaller {

    public static TextPrefs textPrefs;
    static String ffmpegPath;
    /**
     * ABI string from getAbi, reused as the zip's base name. On an unsupported CPU it is null, and
     * concatenation then yields names such as null.zip.
     */
    static String zipBaseName;
    /**
     * Set only by init; prepareFfmpeg, copyAssets and InstallTask read it.
     */
    private static Context appContext;

    /**
     * Returns null for any CPU type other than x86 and ARMv7, and shows a toast through
     * appContext, which must already be set, on the main thread whatever thread calls it.
     */
    public static String getAbi() {
        String abi = null;
        switch (DeviceAbi.getCpuArch()) {
            case x86:
                abi = "x86";
                break;
            case ARMv7:
                abi = "armeabi-v7a";
                break;
        }

        if (TextUtils.isEmpty(abi)) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, appContext.getString(R.string.device_not_support), Toast.LENGTH_LONG).show());
        }
        return abi;
    }

    /**
     * Unzips off the main thread and installs back on it. onPreExecute sends Unity's LoadLib
     * object DownloadCompleted with 1. doInBackground extracts <zipBaseName>.zip into the files
     * dir. onPostExecute checks the binary size and calls installFfmpeg.
     */
    static final class InstallTask extends AsyncTask<Void, Void, Void> {

        String abi;
        File binary;

        InstallTask() {
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            UnityPlayer.UnitySendMessage("LoadLib", "DownloadCompleted", "1");
        }

        protected final Void doInBackground(Void... voidArr) {
            this.abi = FfmpegInstaller.getAbi();
            this.binary = new File(appContext.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg");
            FfmpegInstaller.unzip(appContext.getFilesDir().getAbsolutePath() + File.separator, FfmpegInstaller.zipBaseName + ".zip");
            return null;
        }

        protected final void onPostExecute(Void voidR) {
            FfmpegInstaller.isValidBinary(this.binary.getAbsolutePath());
            // Runs on the main thread only after unzip has returned.
            FfmpegInstaller.installFfmpeg(appContext);
            super.onPostExecute(voidR);
        }
    }

    /**
     * Must be called before the rest of this class. It sets appContext, the prefs and both path
     * fields, then starts preparation.
     */
    public static void init(Context context) {
        appContext = context;
        textPrefs = TextPrefs.getInstance(context);
        zipBaseName = getAbi();
        ffmpegPath = AbiFileNames.getFilePath(zipBaseName) + ".mbit";

        // A missing key gives -1, and the first run then stores 6637486. Both branches call
        // prepareFfmpeg, so the stored value does not change the route. A stored value that is not
        // a number makes parseLong throw NumberFormatException.
        long old_file_size = Long.parseLong(textPrefs.getString("pref_key_file_size", "-1"));
        if (old_file_size == -1) {
            textPrefs.putString("pref_key_file_size", "6637486");
            prepareFfmpeg();
        } else {
            prepareFfmpeg();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so callers
     * close them.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bytes = new byte[1024];
        while (true) {
            int read = inputStream.read(bytes);
            if (read == -1) {
                return;
            }
            outputStream.write(bytes, 0, read);
        }
    }

    /**
     * Each array element is one argument with no shell parsing. It reads stdout to its end, then
     * blocks in waitFor until the process exits.
     */
    public static void runCommand(String[] command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine != null) {
                "".concat(readLine + "\n");
            } else {
                bufferedReader.close();
                process.waitFor();
                return;
            }
        }
    }

    /**
     * The minimum size is chosen by the path text. A path containing armeabi-v7a needs at least
     * 6637486 bytes; failing that, one containing x86 needs 21898044; any other path gives false.
     * A missing file has length 0 and fails. Example: an armeabi-v7a path to a 7000000-byte file
     * passes.
     */
    public static boolean isValidBinary(String file) {
        File binary = new File(file);
        Logger.logDebug("ffmpegLength", "" + binary.length());
        return file.contains("armeabi-v7a") ? binary.length() >= 6637486 : file.contains("x86") && binary.length() >= 21898044;
    }

    /**
     * Wraps loadFfmpeg so callers need not handle DownloadException; a failure is only printed.
     */
    public static void installFfmpeg(Context context) {
        try {
            loadFfmpeg(context);
        } catch (DownloadException e) {
            e.printStackTrace();
        }
    }

    /**
     * targetDir is the target dir and must end with a separator; entry names are appended to it. Returns
     * false on any IOException.
     */
    private static boolean unzip(String targetDir, String zipName) {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(targetDir + zipName)));
            byte[] buffer = new byte[1024];
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    zipInputStream.close();
                    return true;
                }
                String name = nextEntry.getName();
                if (nextEntry.isDirectory()) {
                    // File entries are written to targetDir plus the entry name. If that parent
                    // folder does not exist yet, FileOutputStream throws and unzip returns false.
                    new File(targetDir + name).mkdirs();
                } else {
                    FileOutputStream fileOutputStream = new FileOutputStream(targetDir + name);
                    while (true) {
                        // On a ZipInputStream, -1 marks the end of the current entry, not the
                        // archive, so this loop copies one entry.
                        int read = zipInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    zipInputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hashes each signing certificate with SHA-1 and Base64-encodes it with default flags, which
     * adds a trailing newline. With several signatures, only the last hash is returned. Any
     * failure returns an empty string.
     */
    private static String getAppSignature(Context context) {
        try {
            Signature[] signatureArr = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            String signatureHash = "";
            for (Signature signature : signatureArr) {
                MessageDigest instance = MessageDigest.getInstance("SHA");
                instance.update(signature.toByteArray());
                signatureHash = new String(Base64.encode(instance.digest(), 0));
            }
            return signatureHash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Picks the route from what is already on disk, so later launches skip the copy, decrypt and
     * unzip steps already done.
     */
    private static void prepareFfmpeg() {
        if (new File(appContext.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg").exists()) {
            installFfmpeg(appContext);
        } else if (new File(ffmpegPath).exists()) {
            if (new File(appContext.getFilesDir().getAbsolutePath() + File.separator + zipBaseName + ".zip").exists()) {
                new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                copyAssets();
            }
        } else {
            copyAssets();
        }
    }

    /**
     * Lists the top-level assets and handles each whose name contains armeabi-v7a.mbit. It copies
     * that asset to ffmpegPath, then decrypts the copy into files/<zipBaseName>.zip. InstallTask
     * starts after the loop whether or not anything matched or decrypted.
     */
    private static void copyAssets() {
        String[] assetNames;
        Logger.logDebug("ERR", "copyAssets() called");
        AssetManager assets = appContext.getAssets();
        try {
            assetNames = assets.list("");
        } catch (IOException e) {
            Logger.logError("tag", "Failed to get asset file list.___" + e);
            e.printStackTrace();
            assetNames = null;
        }
        if (assetNames != null) {
            for (String assetName : assetNames) {
                if (assetName.contains("armeabi-v7a.mbit")) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = assets.open(assetName);
                        File file = new File(ffmpegPath);
                        outputStream = new FileOutputStream(file);
                        copyStream(inputStream, outputStream);
                        Context ctx = appContext;
                        // Decrypts the copied asset into the zip, keyed by the app signature hash
                        try {
                            InputStream fileInputStream = new FileInputStream(ffmpegPath);
                            OutputStream fileOutputStream2 = new FileOutputStream(new File(ctx.getFilesDir(), zipBaseName + ".zip"));
                            // The key is the bytes of the signature hash, so a build signed with
                            // another certificate gets another key, and doFinal's exception is
                            // only printed.
                            SecretKeySpec secretKeySpec = new SecretKeySpec(getAppSignature(ctx).getBytes(), "Blowfish");
                            Cipher instance = Cipher.getInstance("Blowfish");
                            instance.init(2, secretKeySpec);
                            // Sizes the buffer by available(), which for a local FileInputStream
                            // is the remaining length. The whole file then goes through one
                            // doFinal.
                            byte[] encrypted = new byte[fileInputStream.available()];
                            fileInputStream.read(encrypted);
                            byte[] decrypted = instance.doFinal(encrypted);
                            fileInputStream.close();
                            fileOutputStream2.write(decrypted);
                            fileOutputStream2.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        Logger.logError("tag", "Failed to copy asset file: " + assetName + "___" + e);
                        e.printStackTrace();
                        Logger.logError("ERR", "Msg = " + e.getMessage());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Runs even when nothing was copied; unzip then finds no zip and returns false.
        new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Makes sure DownloadConfig.folderPath exists, though mkdir creates only its last level. It
     * then stores AppSettings in MyApplication.appSettings and asks it to load the binary. On
     * success, files/ffmpeg is listed, set to mode 744 (owner rwx, others read) and listed again.
     * On failure, the message is only logged.
     */
    private static void loadFfmpeg(Context context) throws DownloadException {
        File file = new File(DownloadConfig.folderPath);
        if (!file.exists()) {
            file.mkdir();
        }

        MyApplication.appSettings = AppSettings.getInstance(context);
        MyApplication.appSettings.loadBinary(new DownloadCallback() {
            @Override
            public final void onSuccess() {
                Logger.logError("FFF", "onSuccess :   ");
                try {
                    String[] listCommand = new String[]{"/system/bin/ls", "-l", appContext.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg"};

                    String[] chmodCommand = new String[]{"/system/bin/chmod", "744", appContext.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg"};
                    FfmpegInstaller.runCommand(listCommand);
                    FfmpegInstaller.runCommand(chmodCommand);
                    FfmpegInstaller.runCommand(listCommand);

                    Logger.logDebug("FFF", "FFMPEG Load onSuccess() called");
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.logError("FFF", "onFailure :   " + message);
            }
        });
    }
}
