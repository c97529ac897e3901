/*
 * Keeps key-value settings in a properties file that is loaded once in the constructor and written
 * back only when commit is called. Loading and storing both go through getLocalFile. It places the
 * file in a "ntespush" directory on mounted external storage, or else under the app's internal
 * files directory, and creates the directory and an empty file when they are missing. Setters
 * change only the in-memory Properties, so edits made without commit are lost.
 */
package com.common.push.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class FileProperties {
	Properties properties = new Properties();
	Context context = null;
	String fileName = null;

	/**
	 * Loading happens here, so an instance sees the file as it was at construction and not edits
	 * made later by other instances.
	 */
	public FileProperties(Context cxt, String fName) {
		context = cxt; // 当sd存储不可用时,属性文件读写在手机内部存储的ntespush目录下
		fileName = fName;
		properties.clear();
		loadProperties();
	}

	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public Object setProperty(String key, String value) {
		return properties.setProperty(key, value);
	}

	public void commit() {
		storeProperties();
	}

	private File getLocalFile() {
		File file = null;
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "ntespush" + File.separator;
		} else {
			if (context != null) {
				path = context.getFilesDir().getPath() + File.separator
						+ "ntespush" + File.separator;
			}
		}
		// With no mounted storage and a null context, path stays empty and the file name resolves
		// against the process working directory.
		file = new File(path + fileName);
		if (!file.exists()) {
			File dir = new File(path);
			if (!dir.exists()) {
				// mkdir creates only the last directory level. A null return makes load and store
				// silently do nothing.
				if (!dir.mkdir()) {
					return null;
				}
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
				e.printStackTrace();
			}
		}
		return file;
	}

	private void loadProperties() {
		File file = getLocalFile();
		if (file == null) {
			return;
		}
		FileInputStream istream = null;
		try {
			istream = new FileInputStream(file);
			properties.load(istream);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void storeProperties() {
		File file = getLocalFile();
		if (file == null) {
			return;
		}
		FileOutputStream outputFile = null;

		try {

			// Opening for output truncates the file, so store rewrites it with the whole current
			// map rather than merging.
			outputFile = new FileOutputStream(file);

			properties.store(outputFile, null);
		} catch (FileNotFoundException ex) {

			ex.printStackTrace();
		} catch (UnsupportedEncodingException ex) {

			ex.printStackTrace();
		} catch (IOException ex) {

			ex.printStackTrace();
		} finally {
			if (outputFile != null) {
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
