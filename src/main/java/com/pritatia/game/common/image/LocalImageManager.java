/*
 * Keeps a flat disk cache of image files in one static directory. Each file name is appended
 * directly to that path, so the path must end with a separator. Saves return int status codes
 * instead of throwing: SUCCESS or one of the negative ERR_ values. Only the byte-array save
 * enforces limits. When space is short or the folder is too full, it evicts the least recently
 * modified files and refuses the write. Loads refresh a file's modified time, which is the age
 * that eviction sorts by.
 */
package com.pritatia.game.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Document: 本地图片管理类
 * 
 */

public class LocalImageManager {

	public static final int SUCCESS = 0;

	// SD卡不存在
	public static final int ERR_SD_INVALID = -1;
	// 空间不够
	public static final int ERR_NO_SPACE = -2;
	// 文件重复
	public static final int ERR_FILE_EXISTS = -3;
	// 创建文件失败
	public static final int ERR_CREATE_FILE = -4;
	// IO异常
	public static final int ERR_IO = -5;
	// 此阀值要根据图片大小适当调整
	private static final int MAX_CACHE = 100;
	// 删除老文件的比率
	private static final float DEL_ITEM_FACTOR = 0.2F;
	// 保存图片的路径
	private static String path = "/mnt/sdcard/";

	/**
	 * 设置保存图片的路径
	 * 
	 * @param s
	 *            路径
	 */
	public static void setPath(String s) {
		// Missing directories are created here so that later createNewFile calls have a parent
		// folder to write into.
		path = s;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static String getPath() {
        return path;
    }

	/**
	 * Deletes only the direct entries of the folder. File.delete removes only empty directories,
	 * so a subfolder that still has contents survives.
	 */
	public static void clean() {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					f.delete();
				}
			}
		}
	}

	/**
	 * @param bmp
	 * @param name
	 * @return 返回值参数:SUCCESS 成功,其它为失败
	 */
	public static int saveBmp(Bitmap bmp, String name) {
		// A null bitmap is reported as ERR_IO, the same code used for a failed write.
		if (bmp == null) {
			return ERR_IO;
		}
		try {
			File f = new File(path + name);
			// An existing name is never overwritten. To replace a file, the caller must call
			// delImage first.
			if (f.exists()) {
				return ERR_FILE_EXISTS;
			}
			if (f.createNewFile()) {
				try (FileOutputStream fos = new FileOutputStream(f)) {
					// PNG is lossless, so the encoder ignores the quality value of 100.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				}
				return SUCCESS;
			}
			return ERR_CREATE_FILE;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return ERR_IO;
	}

	/**
	 * This overload applies no free-space or MAX_CACHE check. The outer finally closes the input
	 * stream on every path, including early returns.
	 */
	public static int saveImage(String pathName, InputStream in) {
		try {
			File file = new File(path + pathName);
			if (file.exists()) {
				// 抛出重复
				return ERR_FILE_EXISTS;
			} else if (file.createNewFile()) {
				FileOutputStream out = new FileOutputStream(file);
				// Copies in 512-byte chunks until read returns -1.
				byte[] buf = new byte[512];
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} catch (Exception e) {
					// A failed copy leaves no truncated image behind.
					e.printStackTrace();
					file.delete();
					return ERR_IO;
				} finally {
					// Runs on both the success and failure paths. On failure it runs after the
					// delete, before ERR_IO reaches the caller.
					out.flush();
					out.close();
				}
				return SUCCESS;
			} else {
				return ERR_CREATE_FILE;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("finish write:" + pathName);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ERR_IO;
	}

	/**
	 * 返回当前可用空间大小,byte为单位
	 */
	public static long getFreeSpace() {
		// File.getFreeSpace exists from API 9 onward, so older devices report Integer.MAX_VALUE
		// and pass the space check. If the path names no existing location, File.getFreeSpace
		// returns 0, and any non-empty byte-array save is refused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			File file = new File(path);
			return file.getFreeSpace();
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * @param pathName
	 * @param img
	 * @return 返回值:SUCCESS 成功,其它为失败(ERR_NO_SPACE,ERR_FILE_EXISTS)
	 */
	public static int saveImage(String pathName, byte[] img) {
		File fld = new File(path);
		File[] files = fld.listFiles();
		// This check runs before the name check, so even a duplicate name can trigger eviction.
		// Example: with 101 entries, removeLocal deletes 20 files and this write returns
		// ERR_NO_SPACE. The caller must save again to store the image.
		if (getFreeSpace() < img.length
				|| (files != null && files.length > MAX_CACHE)) {

			removeLocal();
			return ERR_NO_SPACE;
		} else {
			try {
				File file = new File(path + pathName);
				if (file.exists()) {
					// 抛出重复
					return ERR_FILE_EXISTS;
				} else if (file.createNewFile()) {
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(img);
					}
					return SUCCESS;
				} else {
					return ERR_CREATE_FILE;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				System.out.println("finish write:" + pathName);
			}
			return ERR_IO;
		}
	}

	public static Bitmap loadImage(String pathName) {
		Bitmap bm = null;
		try {

			bm = BitmapFactory.decodeFile(path + pathName);
		} catch (Exception e) {

			delImage(pathName);
		} catch (OutOfMemoryError err) {
			System.gc();
			err.printStackTrace();
			// Only memory was short, so the file is kept.
			return null;
		}
		// A null decode means the file is missing or is not a decodable image. Deleting it frees
		// the name for a new save.
		if (bm == null) {
			delImage(pathName);
		}
		if (bm != null) {
			// 如果图片存在，则更新
			updateFileTime(pathName);
		}
		return bm;
	}

	/**
	 * BitmapFactory scales the image by inTargetDensity divided by inDensity; for example, 160 to
	 * 320 doubles width and height. Unlike loadImage, a null decode keeps the file. Only a thrown
	 * exception deletes it, and an OutOfMemoryError only returns null.
	 */
	public static Bitmap loadImageWithTargetDensity(String pathName,
			int inDensity, int inTargetDensity) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = inDensity;
			options.inTargetDensity = inTargetDensity;
			bm = BitmapFactory.decodeFile(path + pathName, options);
		} catch (OutOfMemoryError err) {
			System.gc();
			err.printStackTrace();
		} catch (Exception e) {
			delImage(pathName);
		}
		if (bm != null) {
			// 如果图片存在，则更新
			updateFileTime(pathName);
		}
		return bm;
	}

	/**
	 * Returns -1 for a missing file, which keeps it distinct from 0 for an empty file.
	 */
	public static long getFileSize(String pathName) {
		File f = new File(path + pathName);
		if (!f.exists()) {
			return -1;
		}
		return f.length();
	}

	public static boolean delImage(String pathName) {
		boolean deleted = false;
		try {
			File file = new File(path + pathName);
			if (file.exists()) {
				deleted = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleted;
	}

	public static void updateFileTime(String pathName) {
		// For an absent name, setLastModified just returns false and nothing changes.
		new File(path + pathName).setLastModified(System.currentTimeMillis());
	}

	// 移除最早时间的 DEL_ITEM_FACTOR%文件
	private static void removeLocal() {
		File fld = new File(path);
		File[] files = fld.listFiles();

		if (files == null) {
			return;
		}
		// 根据lastModified排序
		Arrays.sort(files, new FileLastModifSort());
		// Adding 0.5 before the cast rounds to the nearest whole number. With 2 entries, 0.4 + 0.5
		// = 0.9 gives 0 deletions. With 3 entries, 1.1 gives 1. With 101 entries, 20.7 gives 20.
		int delNum = (int) (files.length * DEL_ITEM_FACTOR + 0.5f);
		for (int i = 0; i < delNum; i++) {
			files[i].delete();
		}
	}

	/**
	 * Sorts ascending by lastModified, oldest first, so the front of the sorted array is what
	 * removeLocal deletes.
	 */
	private static class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
