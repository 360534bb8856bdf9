/*
 * Downloads the file at params[0] into a folder on external storage, naming it after the last
 * segment of the URL and reporting progress to a listener and to a progress dialog. The
 * constructor fires OnDownloadStart, onPreExecute shows the dialog, and doInBackground streams the
 * body in 1 KB chunks, reporting each change in whole percent. onPostExecute dismisses the dialog
 * and reports the path on success; on failure, and on cancellation, the partial file is deleted.
 * The input stream, output stream and connection are held in fields so that stopTask and the
 * dialog's cancel button, running on other threads, can close them and unblock a read stuck in
 * doInBackground.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.galmevia.api.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SoftwareDownloadTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Content length from the server, or -1 when the server does not send one, in which case
	 * progress stays at 0.
	 */
	private long mFileSize;
	private SoftwareDownloadListener mSoftwareDownloadListener;

	/**
	 * Built once when the class loads, from the external storage directory at that time.
	 */
	public static final String OTAUPGRADE_FILEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "damai";

	boolean isFirst = true;
	private OutputStream output = null;
	private InputStream input = null;
	private HttpURLConnection conn = null;

	private Context context;
	/**
	 * Set only after the connection opens, so failures before that leave it null and nothing is
	 * deleted.
	 */
	private String pathName;
	private MyProgressDialog pd;

	public SoftwareDownloadTask(Context context,
			SoftwareDownloadListener mSoftwareDownloadListener) {
		this.context = context;
		this.mSoftwareDownloadListener = mSoftwareDownloadListener;

		if (mSoftwareDownloadListener != null) {
			// Fires on the constructing thread, before execute is called.
			mSoftwareDownloadListener.OnDownloadStart();
		}

	}

	protected void onPreExecute() {

		CreateProgressWindow();

	}

	protected Boolean doInBackground(String... params) {
		try {
			String urlStr = params[0];

			String newUrlStr = urlStr.trim();
			int namePos = newUrlStr.lastIndexOf("/");
			String fileName = newUrlStr.substring(namePos + 1);

			URL mURL = new URL(newUrlStr);
			conn = (HttpURLConnection) mURL.openConnection();
			// Ten seconds to connect and five seconds for each read before a timeout exception
			// ends the download.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);

			input = conn.getInputStream();
			mFileSize = conn.getContentLength();

			File updateDir = new File(OTAUPGRADE_FILEPATH);

			if (!updateDir.exists()) {

				updateDir.mkdirs();
			}

			pathName = OTAUPGRADE_FILEPATH + File.separator + fileName;
			File updateFile = new File(pathName);

			// An earlier file with the same name is replaced, not resumed.
			if (updateFile.exists()) {

				updateFile.delete();

			}

			updateFile.createNewFile();

			output = new FileOutputStream(updateFile);

			byte[] buffer = new byte[1024];
			long count = 0;
			long old_tmp = 0;
			int length = 0;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
				count += length;
				// Multiplying as long avoids overflow on large files; with mFileSize 2,000,000 and
				// count 20,480 this gives 2,048,000 / 2,000,000 = 1, while smaller counts give 0
				// and are not reported.
				long new_tmp = mFileSize > 0 ? count * 100 / mFileSize : 0;

				// report only when the whole percentage changes
				if (old_tmp != new_tmp) {
					old_tmp = new_tmp;
					// Called on the background thread, while publishProgress hands the same value
					// to the UI thread.
					mSoftwareDownloadListener.OnDownloadUpdate((int) old_tmp);
					publishProgress((int) old_tmp);

				}
			}
			output.flush();

			input.close();
			output.close();
			conn.disconnect();
			// Nulled after closing so the finally block does not close them again.
			input = null;
			output = null;
			conn = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
					input = null;
				} catch (Exception e) {
				}

			}
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		return true;

	}

	/**
	 * Runs on the UI thread with the latest whole percentage.
	 */
	protected void onProgressUpdate(Integer... progresses) {
		pd.setProgress(progresses[0]);

	}

	protected void onPostExecute(Boolean result) {

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		if (result) {

			mSoftwareDownloadListener.OnDownloadEnd(true, pathName);

		} else {
			// The path is null on failure, and the partial file is removed so it cannot be
			// mistaken for a complete download.
			mSoftwareDownloadListener.OnDownloadEnd(false, null);

			if (pathName != null) {
				File updateFile = new File(pathName);

				if (updateFile.exists()) {
					updateFile.delete();
				}
			}
		}

	}

	/**
	 * Runs instead of onPostExecute once the task is cancelled, so the listener still gets exactly
	 * one end call.
	 */
	protected void onCancelled() {

		mSoftwareDownloadListener.OnDownloadEnd(false, null);
		if (pathName != null) {
			File updateFile = new File(pathName);

			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
	}

	public void stopTask() {

		if (this != null
				&& this.getStatus() == SoftwareDownloadTask.Status.RUNNING) {
			this.cancel(true);

			if (input != null) {
				try {
					input.close();
					input = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

	}

	public interface SoftwareDownloadListener {
		public void OnDownloadStart();

		public void OnDownloadUpdate(int progress);

		/**
		 * downPath is the saved file's path when result is true, and null otherwise.
		 */
		public void OnDownloadEnd(boolean result, String downPath);

	}

	/**
	 * Builds the dialog with its title hidden; an outside touch does not close it, and only the
	 * left button can cancel the download.
	 */
	protected void CreateProgressWindow() {

		pd = new MyProgressDialog(context);
		pd.getTitleLinearLayout().setVisibility(View.GONE);
		pd.setMessage(context
				.getString(R.string.DM_Setting_Upgrade_Downloading));
		pd.setClickButtonDismiss(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setLeftBtn(context.getString(R.string.DM_Update_No),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getStatus() == SoftwareDownloadTask.Status.RUNNING) {
							SoftwareDownloadTask.this.cancel(true);
							// close the streams off the UI thread to unblock the download
							new Thread() {

								@Override
								public void run() {
									// Each field is read once into a local so that the worker
									// nulling it between the check and the close cannot cause a
									// null dereference.
									InputStream in = input;
									OutputStream out = output;
									HttpURLConnection c = conn;
									if (in != null) {

										try {
											in.close();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}
									if (out != null) {

										try {
											out.close();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}
									if (c != null) {
										c.disconnect();
									}

								}

							}.start();

						}
					}
				});

		pd.show();

	}

}
