package com.example.download;

import android.widget.Toast;

import androidx.e.a.d;

import com.a.b_2;
import com.a.c_2;
import com.a.d_2;
import com.a.e_2;
import com.a.f_2;
import com.a.g_2;
import com.a.i;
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

/**
 * Fetches a theme's audio asset and then its theme file, always in that order. Progress runs 0–50
 * for the first download and 50–100 for the second, and is pushed to whichever screens are
 * registered in MyApplication at that moment.
 */
public final class SoundDownloader {
    DownloadConfig config;
    ThemeItem request;

    public SoundDownloader(ThemeItem themeItem) {
        this.request = themeItem;
        this.config = new DownloadConfig();
        // When the asset is already on disk, only the theme file is fetched. Progress then starts
        // at 50, because startDownload always uses the 50–100 mapping.
        if (new File(themeItem.localPath).exists()) {
            startDownload();
            return;
        }
        // The file is saved in the shared download directory under the name taken from its URL.
        com.a.f.a_2 downloadRequest = g_2.a(this.request.assetUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(this.request.assetUrl)).a();
        downloadRequest.n = new f_2() {
            @Override
            public final void a() {
            }
        };
        downloadRequest.o = new d_2() {
        };
        downloadRequest.p = new b_2() {
        };
        downloadRequest.l = new e_2() {
            @Override
            public final void a(i downloadProgress) {
                // The first download fills the lower half of the progress range.
                long percent = (downloadProgress.a * 50L) / downloadProgress.b;
                Logger.logError("PrProgress", String.valueOf(percent));
                Logger.logError("OnProgressListener", "currentBytes :-  " + downloadProgress.a + "  totalBytes :-  " + downloadProgress.b);
                // A null field means that screen is not open, so it is skipped. Every open screen
                // gets the same percent.
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.updateDownloadProgress(request.title, (int) percent);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.updateDownloadProgress((int) percent);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateDownloadProgress(request.title, (int) percent);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.updateSongProgress(request.title, (int) percent);
                }
            }
        };
        downloadRequest.a(new c_2() {
            @Override
            public final void a() {
                Logger.logError("OnProgressListener", "Complete");
                // The second download starts only after the first completes. A failure below ends
                // the chain.
                SoundDownloader.this.startDownload();
            }

            @Override
            public final void a(com.a.a_2 downloadError) {
                Logger.logError("OnProgressListener", "Error=>" + downloadError.e);
                // On failure the shared isDownloading flag is cleared, and every open screen is
                // told so it can reset this title.
                MyApplication.isDownloading = false;
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.onDownloadFailed(request.title);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.onDownloadFailed();
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.onDownloadFailed(request.title);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.clearSongStatus(request.title);
                }
            }
        });
    }

    /**
     * Downloads the theme file and, on success, updates each open screen and plays the item in the
     * notification screen.
     */
    final void startDownload() {
        final boolean singleDownload = false;
        com.a.f.a_2 downloadRequest = g_2.a(this.request.themeUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(this.request.themeUrl)).a();
        downloadRequest.n = new f_2() {
            @Override
            public final void a() {
            }
        };
        downloadRequest.o = new d_2() {
        };
        downloadRequest.p = new b_2() {
        };
        downloadRequest.l = new e_2() {
            @Override
            public final void a(i downloadProgress) {
                long percent;
                // After the first download this one fills the upper half of the progress range.
                if (!singleDownload) {
                    // Progress maps onto 50–100. For example, 600 of 1200 bytes gives 25 + 50 =
                    // 75.
                    percent = ((downloadProgress.a * 50L) / downloadProgress.b) + 50L;
                } else {
                    percent = (downloadProgress.a * 100L) / downloadProgress.b;
                }
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.updateDownloadProgress(request.title, (int) percent);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.updateDownloadProgress((int) percent);
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.updateDownloadProgress(request.title, (int) percent);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.updateSongProgress(request.title, (int) percent);
                }
                Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.a + "  totalBytes :-  " + downloadProgress.b);
            }
        };
        downloadRequest.a(new c_2() {
            @Override
            public final void a() {
                Logger.logError("OnProgressListener", "Complete");
                // The flag is cleared before any screen is updated, so it is already false while
                // they refresh.
                MyApplication.isDownloading = false;
                if (MyApplication.seeAllActivity != null) {
                    SeeAllActivity seeAllActivity = MyApplication.seeAllActivity;
                    String title = request.title;
                    if (seeAllActivity.categories != null) {
                        for (int index = 0; index < seeAllActivity.categories.size(); index++) {
                            // Each category page's fragment is looked up by its pager tag plus the
                            // category index. Pages that were never created return null and are
                            // skipped.
                            d fragment = seeAllActivity.f().a("android:switcher:2131231156:" + index);
                            if (fragment != null) {
                                VideoRepository videoRepository = (VideoRepository) fragment;
                                if (videoRepository.layoutManager != null && videoRepository.adapter != null) {
                                    int k = videoRepository.layoutManager.k();
                                    int last = videoRepository.layoutManager.l();
                                    // Only the index range between the layout manager's k() and
                                    // l() positions is scanned. A -1 from either one skips that
                                    // page.
                                    if (k != -1 && last != -1 && videoRepository.source != null) {
                                        for (; k <= last; k++) {
                                            // Rows are matched on title, ignoring case. Rows
                                            // flagged excluded are never touched.
                                            if (!videoRepository.themes.get(k).excluded && videoRepository.themes.get(k).title.equalsIgnoreCase(title)) {
                                                videoRepository.themes.get(k).downloaded = false;
                                                videoRepository.themes.get(k).downloading = true;
                                                videoRepository.adapter.b(k);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (MyApplication.notificationActivity != null) {
                    NotificationActivity notificationActivity = MyApplication.notificationActivity;
                    // 8 is View.GONE.
                    notificationActivity.thumbDownloadView.setVisibility(8);
                    notificationActivity.progressIndicator.setVisibility(8);
                    notificationActivity.counterView.setVisibility(8);
                    notificationActivity.currentItem.downloading = true;
                    notificationActivity.currentItem.downloaded = false;
                    // The playable file is the download directory plus the base name of
                    // downloadPath plus ".unity3d". If it already exists, it is played as is.
                    File file = new File(OfflineJsonStore.ensureDownloadDir(notificationActivity) + File.separator + OfflineJsonStore.getFileBaseName(notificationActivity.currentItem.downloadPath) + ".unity3d");
                    if (file.exists()) {
                        NotificationActivity.playItem(notificationActivity.currentItem, file.getAbsolutePath());
                    } else {
                        File file2 = new File(notificationActivity.currentItem.downloadPath);
                        try {
                            // A decrypt error is only printed. The existence check that follows
                            // decides between playing and the error toast.
                            MyApplication.decryptFile(file2, file, notificationActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!file.exists()) {
                            Toast.makeText(notificationActivity, notificationActivity.getResources().getString(R.string.somthing_is_wrong), 0).show();
                        } else {
                            NotificationActivity.playItem(notificationActivity.currentItem, file.getAbsolutePath());
                        }
                    }
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.onDownloadComplete(request.title);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.markSongDownloaded(request.title);
                }
            }

            @Override
            public final void a(com.a.a_2 downloadError) {
                // The theme file failed, so screens are reset exactly as for a failed first
                // download.
                Logger.logError("OnProgressListener", "Error");
                MyApplication.isDownloading = false;
                if (MyApplication.seeAllActivity != null) {
                    MyApplication.seeAllActivity.onDownloadFailed(request.title);
                }
                if (MyApplication.notificationActivity != null) {
                    MyApplication.notificationActivity.onDownloadFailed();
                }
                if (MyApplication.searchActivity != null) {
                    MyApplication.searchActivity.onDownloadFailed(request.title);
                }
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.clearSongStatus(request.title);
                }
            }
        });
    }
}
