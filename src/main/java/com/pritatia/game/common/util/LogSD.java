/*
 * Appends text to a fixed log file at the root of external storage through a lazily created shared
 * instance. Each call opens, writes and closes the file, so nothing stays open between calls.
 */
package com.pritatia.game.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 把日志写到存储卡上的文件中
 */
public class LogSD {

	private static final String FILE_NAME = "lottery_log.txt";

	private static LogSD instance;

	public static LogSD getInstance() {
		if (instance == null) {
			instance = new LogSD();
		}
		return instance;
	}

	/**
	 * Appends msg as given (callers end it with "\n"); write errors are ignored.
	 */
	public void Log(String msg) {
		FileWriter writer = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			// Append mode keeps earlier entries.
			writer = new FileWriter(file, true);
			writer.write(msg);
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
