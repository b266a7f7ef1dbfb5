package com.example.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.activity.MyApplication;

import java.io.File;

/**
 * Holds shared storage paths and a running byte total used when deleting files through the
 * MediaStore.
 */
public final class FileUtils{

	public static int targetWidth = 720;
		public static int targetHeight = 480;

	
	/**
	 * Both paths are resolved once, when the class is first loaded.
	 */
	public static File externalRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		public static File appDir = new File(externalRoot, MyApplication.appFolderName);
		public static long deletedBytes = 0;

		/**
		 * Deletes a file or directory through the MediaProvider so that it
		 * doesn't show up in the gallery. If a directory is supplied, each file
		 * directly inside it is removed as well and its size is added to
		 * deletedBytes.
		 * 
		 * @return whether the file was successfully deleted
		 */
		public static boolean deleteRecursively(Context context, File file) {
			boolean sdRes = false;
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] childrens = file.listFiles();
					if (childrens != null && childrens.length > 0) {
						for (File children : childrens) {
							// Sizes are read before removal because File.length() returns 0 once
							// the file no longer exists; only a removed file's size is counted.
							long size = children.length();
							if (removeFromMediaStore(context, children)) deletedBytes += size;
						}
					}
					deletedBytes += file.length();
				}
				sdRes = removeFromMediaStore(context, file);
			}
			return sdRes;
		}

		private static boolean removeFromMediaStore(Context context, File file) {
			String filePath = file.getAbsolutePath();
			String args[] = { filePath };
			ContentResolver resolver = context.getContentResolver();
			Uri filesUri = MediaStore.Files.getContentUri("external");
			try {
				resolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", args);

			} catch (Exception e) {
				e.printStackTrace();

			}
			// The file itself is deleted only when it is still present after the index delete,
			// as it is when the index has no entry for it.
			if (file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Success means the file is gone, not that any MediaStore row matched.
			return !file.exists();
		}

}
