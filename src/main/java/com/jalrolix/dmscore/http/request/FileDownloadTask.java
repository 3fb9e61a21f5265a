/*
 * Downloads the body of a GET to the first URL argument into a fixed file under a folder on
 * external storage, on a background thread. Bytes are copied in 1024-byte chunks, and the running
 * total is published as progress and logged, then returned and logged at the end. Failures are
 * logged, not thrown.
 */
package com.jalrolix.dmscore.http.request;

import android.os.AsyncTask;
import android.os.Environment;

import com.jalrolix.dmscore.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileDownloadTask extends AsyncTask<String, Integer, Long> {

	/**
	 * Every download writes to this same name, so a new download replaces the previous file.
	 */
	private static String FILE_NAME = "VNMILK";
	InputStream input;
	FileOutputStream output;
	/**
	 * Running byte total, also returned after an exception, so a failed copy reports only what was
	 * written before it.
	 */
	int downloaded = 0;

	@Override
	protected Long doInBackground(String... sUrl) {
		try {
			URL url = new URL(sUrl[0].toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			String path = Environment.getExternalStorageDirectory() + "/VNMDownload/";
			DebugLog.verbose("FileDownloadManager", "PATH: " + path);
			File file = new File(path);
			// Creates any missing parent folders and leaves an existing folder as it is.
			file.mkdirs();
			File outputFile = new File(file, FILE_NAME);
			output = new FileOutputStream(outputFile);
			input = urlConnection.getInputStream();

			byte data[] = new byte[1024];
			while (true) {
				int count = input.read(data);
				if (count == -1) {
					break;
				}
				output.write(data, 0, count);
				downloaded += count;
				// Progress values are cumulative: after chunks of 1024 and 300 bytes they are
				// 1024, then 1324.
				publishProgress(downloaded);
			}
		} catch (FileNotFoundException e) {
			DebugLog.debug("FileDownloadManager", "FileNotFoundException: " + e);
		} catch (IOException e) {
			DebugLog.debug("FileDownloadManager", "IOException: " + e);
		} catch (Exception e) {
			DebugLog.debug("FileDownloadManager", "Exception: " + e);
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					DebugLog.errorWithThrowable("FileDownloadManager", "fail", e);
				}
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					DebugLog.errorWithThrowable("FileDownloadManager", "fail", e);
				}
		}
		return (long) downloaded;
	}

	@Override
	protected void onPostExecute(Long result) {
		DebugLog.debug("FileDownloadManager", "onPostExecute : " + result);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		DebugLog.debug("FileDownloadManager", "Downloaded : " + Arrays.toString(progress));
		super.onProgressUpdate(progress);
	}
}
