/*
 * Downloads a theme's sound file and then its bundle in sequence, mapping progress onto one range:
 * 0 to 50 for the sound and 50 to 100 for the bundle. Each progress or result event is sent to
 * whichever of the see-all, notification, search and Unity player screens has a non-null static
 * reference. Work starts in the constructor. When the bundle completes, isDownloadRunning is
 * cleared, matching visible rows are marked downloaded, and the notification screen decrypts the
 * bundle into a .unity3d file and plays it. On an error in either download, the running flag is
 * cleared and each present screen's error-state method is called.
 */
package com.example.download;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.download.DownloadError;
import com.download.DownloadManager;
import com.download.DownloadPauseListener;
import com.download.DownloadProgress;
import com.download.DownloadProgressListener;
import com.download.DownloadResultListener;
import com.download.DownloadStartListener;
import com.download.DownloadStateListener;
import com.download.request.DownloadRequestBuilder;
import com.example.activity.MyApplication;
import com.example.activity.NotificationActivity;
import com.example.activity.SeeAllActivity;
import com.example.activity.UnityPlayerActivity;
import com.example.model.ThemeItem;
import com.example.songlist.VideoRepository;
import com.example.utils.DownloadConfig;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.mbit.introbit.intromaker.R;

import java.io.File;

public final class SoundDownloader {
    DownloadConfig config;
    /**
     * The theme whose soundUrl, bundleUrl, soundPath and themeName drive both downloads and every
     * screen update.
     */
    ThemeItem request;

    public SoundDownloader(ThemeItem themeItem) {
        this.request = themeItem;
        this.config = new DownloadConfig();
        // If the file at soundPath already exists, the sound download is skipped and the bundle
        // download starts at once. Its progress then begins at 50, not 0.
        if (new File(themeItem.soundPath).exists()) {
            startDownload();
            return;
        }
        // The sound is saved in the download directory under the file name that
        // NetworkUtils.getFileName takes from soundUrl.
        DownloadRequestBuilder downloadRequest = DownloadManager.download(this.request.soundUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(this.request.soundUrl)).build();
        downloadRequest.startListener = new DownloadStartListener() {
            @Override
            public final void onStart() {
            }
        };
        downloadRequest.stateListener = new DownloadStateListener() {
        };
        downloadRequest.pauseListener = new DownloadPauseListener() {
        };
        downloadRequest.progressListener = new DownloadProgressListener() {
            @Override
            public final void onProgress(DownloadProgress downloadProgress) {
                // The first download fills the lower half of the progress range.
                long percent = (downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes;
                // Integer division truncates. For example, 300 of 1200 bytes gives 300 * 50 / 1200
                // = 12, and a finished download gives 50. A totalBytes of zero makes the long
                // division throw ArithmeticException.
                Logger.logError("PrProgress", String.valueOf(percent));
                Logger.logError("OnProgressListener", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
                // Each screen is updated only when its static reference is non-null, so any mix of
                // open screens receives the same percentage.
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.updateProgress(request.themeName, (int) percent);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.showDownloadProgress((int) percent);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateProgress(request.themeName, (int) percent);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.updateSongProgress(request.themeName, (int) percent);
                }
            }
        };
        // The bundle download is started only from onComplete, so the two downloads never overlap.
        downloadRequest.start(new DownloadResultListener() {
            @Override
            public final void onComplete() {
                Logger.logError("OnProgressListener", "Complete");
                SoundDownloader.this.startDownload();
            }

            @Override
            public final void onError(DownloadError downloadError) {
                // The sound download's errors follow the same path as the bundle's, and the bundle
                // download is not attempted.
                Logger.logError("OnProgressListener", "Error=>" + downloadError.exception);
                MyApplication.isDownloadRunning = false;
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.markAsDownloaded(request.themeName);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.showIdleState();
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.markAsNotDownloaded(request.themeName);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.clearSongStatus(request.themeName);
                }
            }
        });
    }

    /**
     * Downloads bundleUrl into the download directory and, on completion, updates every present
     * screen and starts playback from the notification screen.
     */
    final void startDownload() {
        // Because this is false, progress is always mapped to the upper half of the range.
        final boolean singleDownload = false;
        DownloadRequestBuilder downloadRequest = DownloadManager.download(this.request.bundleUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(this.request.bundleUrl)).build();
        downloadRequest.startListener = new DownloadStartListener() {
            @Override
            public final void onStart() {
            }
        };
        downloadRequest.stateListener = new DownloadStateListener() {
        };
        downloadRequest.pauseListener = new DownloadPauseListener() {
        };
        downloadRequest.progressListener = new DownloadProgressListener() {
            @Override
            public final void onProgress(DownloadProgress downloadProgress) {
                long percent;
                // After the first download this one fills the upper half of the progress range.
                if (!singleDownload) {
                    // For example, 600 of 1200 bytes gives 600 * 50 / 1200 + 50 = 75. A finished
                    // download gives 100.
                    percent = ((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes) + 50L;
                } else {
                    percent = (downloadProgress.currentBytes * 100L) / downloadProgress.totalBytes;
                }
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.updateProgress(request.themeName, (int) percent);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.showDownloadProgress((int) percent);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateProgress(request.themeName, (int) percent);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.updateSongProgress(request.themeName, (int) percent);
                }
                Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
            }
        };
        downloadRequest.start(new DownloadResultListener() {
            @Override
            public final void onComplete() {
                Logger.logError("OnProgressListener", "Complete");
                // The running flag is cleared before any screen is updated, whatever happens in
                // the updates below.
                MyApplication.isDownloadRunning = false;
                if (MyApplication.seeAllActivity != null) {
                    SeeAllActivity seeAllActivity = MyApplication.seeAllActivity;
                    String title = request.themeName;
                    // Each pager page is looked up by the "android:switcher:<viewId>:<position>"
                    // tag that FragmentPagerAdapter gives its fragments. Pages not yet created
                    // return null and are skipped. Any fragment found must be a VideoRepository,
                    // or the cast throws.
                    if (seeAllActivity.categories != null) {
                        for (int index = 0; index < seeAllActivity.categories.size(); index++) {
                            Fragment fragment = seeAllActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
                            if (fragment != null) {
                                VideoRepository videoRepository = (VideoRepository) fragment;
                                if (videoRepository.layoutManager != null && videoRepository.adapter != null) {
                                    int k = videoRepository.layoutManager.findFirstVisibleItemPosition();
                                    // The last visible position is clamped to the final item
                                    // index. For example, a last visible position of 9 with 8
                                    // items gives 7, so get(k) stays in range.
                                    int last = Math.min(videoRepository.layoutManager.findLastVisibleItemPosition(), videoRepository.items.size() - 1);
                                    // Only the index range between the layout manager's first and
                                    // last visible positions is scanned. A -1 from either one skips that
                                    // page.
                                    if (k != -1 && last != -1 && videoRepository.recyclerView != null) {
                                        for (; k <= last; k++) {
                                            // Rows are matched on title, ignoring case. Rows
                                            // flagged isAd are never touched.
                                            if (!videoRepository.items.get(k).isAd && videoRepository.items.get(k).themeName.equalsIgnoreCase(title)) {
                                                // Only rows on screen at this moment are changed.
                                                // Matching rows scrolled out of view keep their old
                                                // flags.
                                                videoRepository.items.get(k).isDownloaded = true;
                                                videoRepository.items.get(k).isDownloading = false;
                                                videoRepository.adapter.notifyItemChanged(k);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (MyApplication.notificationActivity != null) {
                    // The notification screen hides its download views and marks its current item
                    // as downloaded before any playback is tried.
                    NotificationActivity notificationActivity = MyApplication.notificationActivity;
                    notificationActivity.thumbDownloadView.setVisibility(View.GONE);
                    notificationActivity.progressIndicator.setVisibility(View.GONE);
                    notificationActivity.counterView.setVisibility(View.GONE);
                    notificationActivity.currentItem.isDownloading = false;
                    notificationActivity.currentItem.isDownloaded = true;
                    // The playable file is the download directory plus the base name of
                    // bundlePath plus ".unity3d". If it already exists, it is played as is.
                    File file = new File(OfflineJsonStore.ensureDownloadDir(notificationActivity) + File.separator + OfflineJsonStore.getFileBaseName(notificationActivity.currentItem.bundlePath) + ".unity3d");
                    // If an earlier run already produced the decrypted file, it is played without
                    // decrypting again.
                    if (file.exists()) {
                        NotificationActivity.playItem(notificationActivity.currentItem, file.getAbsolutePath());
                    } else {
                        // bundlePath is read as the encrypted source, and the output goes to the
                        // .unity3d path above. A decryption exception is only printed, and the
                        // existence check below then chooses between the error toast and playback.
                        File encryptedFile = new File(notificationActivity.currentItem.bundlePath);
                        try {
                            MyApplication.decryptFile(encryptedFile, file, notificationActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!file.exists()) {
                            Toast.makeText(notificationActivity, notificationActivity.getResources().getString(R.string.somthing_is_wrong), Toast.LENGTH_SHORT).show();
                        } else {
                            NotificationActivity.playItem(notificationActivity.currentItem, file.getAbsolutePath());
                        }
                    }
                }
                // The search and Unity screens are updated by theme name, after the notification
                // handling.
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.markAsDownloaded(request.themeName);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.markSongDownloaded(request.themeName);
                }
            }

            @Override
            public final void onError(DownloadError downloadError) {
                // Same handling as the sound download's onError: the running flag is cleared and
                // each present screen's error-state method is called.
                Logger.logError("OnProgressListener", "Error");
                MyApplication.isDownloadRunning = false;
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.markAsDownloaded(request.themeName);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.showIdleState();
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.markAsNotDownloaded(request.themeName);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.clearSongStatus(request.themeName);
                }
            }
        });
    }
}
