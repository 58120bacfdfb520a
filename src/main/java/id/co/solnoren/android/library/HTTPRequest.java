package id.co.solnoren.android.library;

import android.content.Context;
import android.os.AsyncTask;

import id.co.solnoren.android.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class HTTPRequest {
	private class HTTPRequestAsyncTask extends AsyncTask<String, String, String> {
		String path;
		Activity activity;

		public HTTPRequestAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			// If server IP address is empty, use default server
			if (HTTPRequest.this.serverIpAddress[serverIpAddressIndex] == null) {
				Context context = this.activity.getApplicationContext();
				switch (serverIpAddressIndex) {
					case 0:
						HTTPRequest.this.serverIpAddress[serverIpAddressIndex] = context.getString(R.string.configuration_server_1);
						break;
					
					case 1:
						HTTPRequest.this.serverIpAddress[serverIpAddressIndex] = context.getString(R.string.configuration_server_2);
						break;
				}
			}
			
			path = params[0];
			URL url = null;
			try {
				url = new URL("http://" + HTTPRequest.this.serverIpAddress[serverIpAddressIndex] + "/remote/" + path);
			} catch (MalformedURLException e) {
				return e.getMessage();
			}
			HttpURLConnection httpUrlConnection;
			try {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				return e.getMessage();
			}

			httpUrlConnection.setConnectTimeout(16 * 1000);

			int responseCode;
			try {
				// getResponseCode performs the request, so an unreachable server fails here with a
				// fixed message; on success the connection stays open for the override, which owns
				// closing it.
				responseCode = httpUrlConnection.getResponseCode();
			} catch (IOException e) {
				return "Tidak dapat melakukan koneksi ke server. Pastikan Anda telah terhubung dengan Wi-Fi Inul Solnoren";
			}
			if (responseCode != 200) {
				httpUrlConnection.disconnect();
				return "Response code != 200\nWeb server or PHP error\nPlease report to system administrator";
			}
			
			return HTTPRequest.this.doInBackground(httpUrlConnection);
		}

		/**
		 * Exposes AsyncTask's protected publishProgress to the outer class, which is not an
		 * AsyncTask subclass.
		 */
		void publishProgress2(String... progress) {
			super.publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			HTTPRequest.this.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			
			// try another server
			if (errorMessage != null) {
				tryServerIpAddressCount++;
				if (tryServerIpAddressCount < serverIpAddress.length) {
					serverIpAddressIndex++;
					if (serverIpAddressIndex == serverIpAddress.length) {
						serverIpAddressIndex = 0;
					}
					httpRequestAsyncTask = new HTTPRequestAsyncTask(activity);
					httpRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
					return;
				} else {
					Static.handleError(this.activity, errorMessage);
				}
			}
			HTTPRequest.this.onPostExecute(errorMessage);
		}
	}
	
	protected Activity activity;
	
	public String[] serverIpAddress;
	
	private int tryServerIpAddressCount;
	
	private int serverIpAddressIndex;
	
	/**
	 * The task currently running; it is replaced on each retry, so cancel, get, isCancelled and
	 * publishProgress act on the latest attempt and need execute to have been called first.
	 */
	HTTPRequestAsyncTask httpRequestAsyncTask;

	public HTTPRequest(Activity activity) {
		this.activity = activity;
		this.serverIpAddress = new String[2];
		this.serverIpAddressIndex = 0;
		this.tryServerIpAddressCount = 0;
	}

	protected String doInBackground(HttpURLConnection httpUrlConnection) {
		return null;
	}

	/**
	 * Resets the retry count but not the index, so a reused instance starts from the server that
	 * was tried last.
	 */
	public void execute(String path) {
		this.tryServerIpAddressCount = 0;
		this.httpRequestAsyncTask = new HTTPRequestAsyncTask(this.activity);
		this.httpRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { path });
	}

	public void cancel() {
		this.httpRequestAsyncTask.cancel(false);
	}

	public void get() throws InterruptedException, ExecutionException, CancellationException {
		this.httpRequestAsyncTask.get();
	}

	public boolean isCancelled() {
		return this.httpRequestAsyncTask.isCancelled();
	}

	protected void onPostExecute(String errorMessage) {
	}

	protected void onProgressUpdate(String... progress) {
	}

	public void publishProgress(String... progress) {
		this.httpRequestAsyncTask.publishProgress2(progress);
	}

}
