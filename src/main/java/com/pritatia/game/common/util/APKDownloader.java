/*
 * Downloads an update APK over plain HTTP in the background and offers to install it once its MD5
 * matches. checkDownLoadAPK picks a file on external storage named after the expected MD5 and
 * calls download() only when that file is missing or its hash differs. download() runs only with
 * storage mounted and Wi-Fi active: it starts a DownloadRequest AsyncTask and registers this
 * object for the cancel broadcast. The task can resume a partial file with a Range header, appends
 * to the file and reports progress through onProgress; on a 301/302 it posts the Location to the
 * handler, which starts a new task. Its result reaches onRequestComplete on the UI thread. The
 * flags stopLoad and isDownLoading, plus tempFile and request, are shared by the UI thread, the
 * background loop and the receiver.
 */
package com.pritatia.game.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.common.lib.R;
import com.common.push.util.Tools;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.types.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Extends BroadcastReceiver so that register() can register this same instance for the cancel
 * action and stop its own task.
 */
public class APKDownloader extends BroadcastReceiver {

	/**
	 * apk更新下载类
	 */
	/**
	 * Notification UI
	 */
	NotificationManager mNotificationManager;
	PendingIntent cancelIntent;
	Notification notification;
	RemoteViews contentView;// 通知中新的XML
	int notifycationId;

	private String verDesc;//新版本描述
	private String url;

	/**
	 * Static, so every instance listens for and compares the same action string in register() and
	 * onReceive().
	 */
	private static String cancelIntentAction = "";

	/**
	 * True while the receiver is not registered, so unRegister() never unregisters twice.
	 */
	boolean unRegisterFlag = true;
	/**
	 * Set by onReceive() on the UI thread and read by the copy loop in doInBackground() and by
	 * onPostExecute().
	 */
	boolean stopLoad = false;
	/**
	 * Stops download() from starting a second task. onRequestComplete() clears it, except on a
	 * redirect, where the handler's follow-up task still counts as the same download.
	 */
	boolean isDownLoading = false;
	/**
	 * Assigned once by checkDownLoadAPK(), then reused to resume, append and install.
	 */
	File tempFile = null;
	private boolean isUpdateUnderWifi = false;
	DownloadRequest request = null;

	Context context;

	/**
	 * Last progress value shown, used by onProgress() to limit how often the notification is
	 * updated.
	 */
	private int lastProgress;
	
	/**
	 * Static and private. isShowed is set on the first call and nothing in this class clears it,
	 * so the dialog is shown at most once per class load.
	 */
	private static Dialog installDialog;
	private static boolean isShowed;

	
    
	/**
	 * 用户点击通知栏取消按钮后的广播回调
	 * 
	 * @param intent
	 */
	 @Override
		public void onReceive(Context context, Intent intent) {
			
			// Only the cancel action counts. The task is cancelled, and stopLoad is set so the
			// copy loop breaks even if the thread ignores the interrupt. The receiver is
			// unregistered even when there is no request.
			if (cancelIntentAction.equals(intent.getAction())) {
				if (request!=null) {
					request.cancel(true);
					stopLoad = true;
					if (mNotificationManager!=null) {
						mNotificationManager.cancel(notifycationId);
					}
				}
				
				unRegister();
			}
			
		}
	public APKDownloader(Context context, String strUrl) {
		this.context = context;
		this.url = strUrl;
	}

	/**
	 * isWIFI only seeds the flag: download() overwrites it through checkUnderWifi() before
	 * checking it.
	 */
	public APKDownloader(Context context, String strUrl, boolean isWIFI) {
		this.context = context;
		this.url = strUrl;
		this.isUpdateUnderWifi = isWIFI;
	}

	/**
	 * The flag is cleared only when a context exists and registerReceiver() was actually called.
	 */
	private void register() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(cancelIntentAction);
		if (context!=null) {
			context.registerReceiver(this, localIntentFilter);
			unRegisterFlag = false;
		}
		
	}

	private void unRegister() {
		try {
			if (context != null && !unRegisterFlag) {
				context.unregisterReceiver(this);
				unRegisterFlag = true;
			}
		} catch (Exception e) {
			// A failed unregister is also treated as unregistered, so later calls do not retry it.
			unRegisterFlag = true;
		}
	}

	public boolean isUpdateUnderWifi() {
		return isUpdateUnderWifi;
	}

	public void setUpdateUnderWifi(boolean isUpdateUnderWifi) {
		this.isUpdateUnderWifi = isUpdateUnderWifi;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}

	/**
	 * 检测是否已经下载新版本，apk文件不存在或MD5不一致时开始下载
	 * 
	 * @param fileMD5
	 * @param strUrl
	 */
	public void checkDownLoadAPK( String fileMD5,String strUrl) {
		this.url = strUrl;
		// The file is chosen only on the first call, and only if storage is mounted and an MD5 is
		// given. Later calls with another MD5 keep the first file. With MD5 "abc" the path is the
		// external directory + "/updaterabc.apk", with no separator after "updater".
		if (tempFile == null  && hasSD()) {
			if (fileMD5!=null) {
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "updater" +  fileMD5 + ".apk");
			}
		}
		// If no file could be chosen, nothing is downloaded.
		if (tempFile!=null) {
			if (tempFile.exists()){//文件存在且MD5一致时不下载
				String md5=Tools.getFileMD5(tempFile);
				// A null hash or a mismatch starts download(), which may resume the existing
				// partial file instead of deleting it.
				if (md5==null || !md5.equals(fileMD5)) {
					download();			
				}
			}else{
				download();			
			}
		}
	}

	/**
	 * Shows the dialog only when the file's hash equals md5; a null md5 never matches.
	 */
	public void installDownLoadAPK(String md5, String sign) {
		if (tempFile != null && tempFile.exists()) {
			String fileMD5 = Tools.getFileMD5(tempFile);
			if (fileMD5 != null && fileMD5.equals(md5)) {
				   showInstallDialog();
			}
		}

	}
	
	
	public void showInstallDialog() {
		if (isShowed) {
			return;
		}
		isShowed = true;
		if (installDialog == null) {
			// Built once, with this instance's context. Later calls reuse it as it is.
			installDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.install_title)
					.setMessage(R.string.install_message)
					.setCancelable(true)
					.setPositiveButton(R.string.install_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
								    Intent intent = new Intent(); 
						            // NEW_TASK lets startActivity() work when the context is not
						            // an Activity.
						            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						            intent.setAction(android.content.Intent.ACTION_VIEW); 
						            //设置intent的data和Type属性。
						            intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
						           
						            context.startActivity(intent);
									
									installDialog.dismiss();
								}
							})
					.setNegativeButton(R.string.install_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									installDialog.dismiss();
								}
							}).create();
		}
		installDialog.show();
	}
	
	
	/**
	 * 检测wifi
	 */
	public void checkUnderWifi() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the flag stays false.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		isUpdateUnderWifi = false;
		if ((info != null)) {
			isUpdateUnderWifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
		}

	}

	/*
	 * 仅在wifi环境且有存储卡时下载
	 */
	public void download() {
		checkUnderWifi();
		// Both conditions are checked on every call, so without Wi-Fi or mounted storage this is a
		// no-op.
		if (hasSD() && isUpdateUnderWifi) {
			if (!isDownLoading) {
				request = new DownloadRequest();
				// 通知
				startNotification();
				// 注册广播，监听 用户点击通知栏的取消 按钮
				register();
				request.startRequest(this.url);
				stopLoad = false;
				isDownLoading = true;

			}
		}
	}
	//通过公网下载
	private void downloadFromWap() {
		
		// Hands the URL to whatever activity handles ACTION_VIEW. A missing handler is caught and
		// printed.
		Uri uri = Uri.parse(this.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * apk下载的回调方法
	 * 
	 * @param fileSize
	 * @param downloadSize
	 * @param progress
	 */
	public void onProgress(int progress, int downloadSize, int fileSize) {
		if (!isUpdateUnderWifi) {
			// Passes the first update, any jump of more than 10 points, and completion. For
			// example, after 12, a value of 22 is skipped (a jump of exactly 10) and 23 is shown.
			if ((lastProgress == 0)||(progress - lastProgress > 10) || (progress >= 100)) {
				updateNotification(progress, downloadSize, fileSize);
				lastProgress = progress;
			}
		}
	}

	/**
	 * apk下载完成的回调方法
	 * 
	 * @param apkDownloaderResponse
	 *            apk下载响应
	 */
	public void onRequestComplete(APKDownloaderResponse apkDownloaderResponse) {
		// A redirect returns early, leaving isDownLoading set and the receiver registered, because
		// the handler is already starting the follow-up request.
		if (apkDownloaderResponse.retCode == 302 ||apkDownloaderResponse.retCode == 301) { //处理移动公网302
			
			return;
		}
		isDownLoading = false;//下载完成
		unRegister();
		if (apkDownloaderResponse.retCode == APKDownloaderResponse.ERR_NO_SPACE) {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(notifycationId);
			}
			
			return;
		}

		if (apkDownloaderResponse.retCode == APKDownloaderResponse.ERR_SUCCESS) {
			// Reuses the progress path at 100 percent to show completion; the sizes 1 and 1 are
			// ignored there.
			onProgress(100, 1, 1);
			return;
		}

		if (mNotificationManager != null) {
			mNotificationManager.cancel(notifycationId);
		}
		
		if (apkDownloaderResponse.retCode == APKDownloaderResponse.ERR_USER_CANCEL) {
			return;
		}

		if (isUpdateUnderWifi) {
		}
		return;
	}

	private boolean hasSD() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	private void updateNotification(int tmpProgress, int downloadSize,
			int fileSize) {

		String strContent = "";
		// At 100 percent the receiver is unregistered, so a cancel tap after completion does
		// nothing.
		if (tmpProgress >= 100) { // 下载完成,取消下载广播,否则前台程序显示用户点击取消下载，其实已经完成
			strContent = "下载完成";
			unRegister();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {// 更新进度
			DecimalFormat fnum = new DecimalFormat("##0.0");
			// Sizes arrive in KB (bytes shifted right by 10), so dividing by 1024 gives MB.
			// fileSize 5120 with downloadSize 512 gives "512Kb/5.0Mb"; with 2048 it gives
			// "2.0Mb/5.0Mb".
			float fileSizeMb = ((float) fileSize) / (1024f);
			strContent += fnum.format(fileSizeMb) + "Mb";
			if (downloadSize >= 1) {// 以kb为单位
				if (downloadSize < 1024) { // kb
					strContent = downloadSize + "Kb/" + strContent;
				} else { // MB
					float cur = ((float) downloadSize) / 1024f;
					strContent = fnum.format(cur) + "Mb/" + strContent;
				}
			}
			
		}
		// After a user cancel, no notification is posted.
		if (!stopLoad) {
			if (mNotificationManager != null  ) {
				mNotificationManager.notify(notifycationId, notification);
			}
		}
		
	}

	private void startNotification() {
		Calendar now = Calendar.getInstance();
		now.getTimeInMillis();
	}

	/**
	 * An AsyncTask can run only once, so each attempt, including each redirect, uses a new
	 * instance.
	 */
	class DownloadRequest extends AsyncTask<String, Integer, APKDownloaderResponse> {
		/**
		 * Used for both the connect timeout and the socket read timeout.
		 */
		private static final int TIMEOUT = 20 * 1000;

		public DownloadRequest() {
			super();
		}


		/**
		 * Set by checkSupportRangeDownload() and read by doInBackground() for the Range header and
		 * the progress math.
		 */
		public boolean isSupportRange;// 是否支持断点续传
		public long startPos;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private final HttpParams createHttpParams() {
			HttpParams params = new BasicHttpParams();
			// Connection and socket timeout of 20 seconds.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
			// On a WAP APN, all requests go through the APN's proxy.
			if (deviceInfo.isWapApn()) {
				Server server = deviceInfo.getApn().getProxyServer();
				HttpHost host = new HttpHost(server.getAddress(), server
						.getPort(), "http");
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
			}
			return params;
		}

		private final DefaultHttpClient createHttpClient() {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
			// Only plain http on port 80 is registered.
			Scheme httpScheme = new Scheme("http", sf, 80);
			schemeRegistry.register(httpScheme);
			HttpParams params = createHttpParams();
			// Redirects are turned off so that doInBackground() sees 301/302 itself and can read
			// Location.
			HttpClientParams.setRedirecting(params, false);
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			return new DefaultHttpClient(manager, params);
		}


        /**
         * Sets the fields and always returns false. Resuming needs an existing partial file, a 200
         * HEAD reply with "Accept-Ranges: bytes", and a partial size below Content-Length. For
         * example, 300000 bytes on disk against a length of 1000000 resumes at 300000. Any
         * exception, such as a missing Content-Length, leaves resume off.
         */
        public boolean checkSupportRangeDownload(String strActualURL){
        	 startPos=0;
        	 isSupportRange = false;
            // tempFile must already be set. If it is null, the exception reaches doInBackground()
            // and becomes ERR_SERVER.
            if(tempFile.exists()){
            	startPos = tempFile.length();
            }
            if(startPos==0){//文件不存在，不需要发请求
            	isSupportRange = false;
            } else {
            try {
                DefaultHttpClient client = createHttpClient();
                HttpHead head = new HttpHead(strActualURL);
                HttpResponse httpResponse = client.execute(head);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                     boolean hasHeader = httpResponse.containsHeader("Accept-Ranges");
                     org.apache.http.Header acceptRanges[] = httpResponse.getHeaders("Accept-Ranges"); 
                     org.apache.http.Header lengths[] = httpResponse.getHeaders("Content-Length"); 
                     if (hasHeader) {// 服务器支持断点续传
						
                        if(acceptRanges[0].getValue().equals("bytes")&& startPos<Integer.parseInt(lengths[0].getValue())) {
                        	isSupportRange = true;   
						}
                     }
                }
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
            }
            if(!isSupportRange&&tempFile.exists()){
            	// When resuming is not possible, the partial file is deleted, so the append-mode
            	// stream starts from an empty file.
            	tempFile.delete();//不支持断点则需重头下载
            }
            return false;
        }
		/**
		 * 执行下载操作
		 */
		@Override
		protected APKDownloaderResponse doInBackground(String... params) {
			APKDownloaderResponse result = new APKDownloaderResponse();
			
			try {
				/**
				 * 检测是否支持断点续传
				 */
				DefaultHttpClient httpClient = null;
				// Must run before the GET, because it sets startPos and may delete the file.
				checkSupportRangeDownload(params[0]);//是否已经存在文件，文件大小
				httpClient = createHttpClient();
				
				HttpGet get = new HttpGet(params[0]);
				if (isSupportRange) {
					// Requests the rest of the file, for example "bytes=300000-".
					get.addHeader("Range", "bytes="+ startPos + "-");
				}
				HttpResponse response = httpClient.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Length of this response body only, which is the remaining bytes for a 206. It is
				// negative when unknown, and then no progress is published.
				long contentLength = response.getEntity().getContentLength();
				
				if (statusCode == 200||statusCode == 206) {
					result.setSize(contentLength);
				}else if(statusCode==302||statusCode==301){//处理移动302 
					boolean hasLocate = true;
					String  locaUrl =null;
					if (hasLocate) {// HTTP/1.1规范中规定了
						// Location域,这是必须的，有时可能有Content-Location域指明后续的响应位置。
						org.apache.http.Header locationHeader[] = response.getHeaders("Location"); 
						// The first non-empty Location header wins.
						for (int i = 0; i < locationHeader.length; i++) { 
							if (locationHeader[i].getValue() != null&& locationHeader[i].getValue().length() > 0) {
									locaUrl = locationHeader[i].getValue();
									break;
							}
						}
					}
					if (locaUrl!=null) {
						 Message msg = new Message();
						 msg.obj = locaUrl;
						 // The handler, bound to the thread that created this downloader, starts a
						 // new task on the new URL. The 301/302 code makes onRequestComplete()
						 // return early.
						 handler.sendMessage(msg);
						 result.setRetCode(statusCode);
						 return result;
					}else{
						result.setRetCode(APKDownloaderResponse.ERR_SERVER);	
						return result;
					}
					
				}
				else {
					// Any other HTTP status is returned as the raw code, for example 404.
					// onRequestComplete() then only cancels the notification.
					result.setRetCode(statusCode);	
					return result;
				}
				
				InputStream is = response.getEntity().getContent();
				if(is==null){
					result.setRetCode(APKDownloaderResponse.ERR_NET);
					return result;
				}
				// Append mode, so a resumed body lands after the bytes already on disk.
				FileOutputStream outStream = new FileOutputStream(tempFile,true);
				byte[] buffer = new byte[1024];
				int readLength = -1;				
				long percent = 0l;
				long filesize = 0;
				try {
					// Stops at end of stream or when stopLoad is set by a cancel.
					while ((readLength = is.read(buffer)) > 0 && stopLoad != true) {
						if (stopLoad) {
							break;
						}
						if (readLength > 0) {
							outStream.write(buffer, 0, readLength);
							filesize += readLength;
							if (contentLength > 0) {
								// Progress covers the whole file. With startPos 300000,
								// contentLength 700000 and 350000 bytes read, this gives
								// 650000*100/1000000 = 65.
								percent = ((filesize+startPos) * 100) /(startPos+contentLength);
								publishProgress((int)percent, (int) ((startPos+filesize) >> 10),(int) ((startPos+contentLength) >> 10));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A full disk is recognised only by the message text. Other errors are
					// rethrown to the outer catches, and the finally block still closes
					// everything.
					if(e.getMessage()!=null&&e.getMessage().contains("No space left")){
						result.setRetCode(APKDownloaderResponse.ERR_NO_SPACE);
						return result;
					}
					throw e;
				} finally {
					is.close();
					outStream.close();
					httpClient.getConnectionManager().shutdown();
				}
			} catch (ConnectTimeoutException e) {
				result.setRetCode(APKDownloaderResponse.ERR_TIMEOUT);
				result.setRetDesc("timeout");
			} catch (ClientProtocolException e) {
				result.setRetCode(APKDownloaderResponse.ERR_NET);
				result.setRetDesc(e.getMessage());
			} catch (IOException e) {
				result.setRetCode(APKDownloaderResponse.ERR_NET);
				result.setRetDesc(e.getMessage());
			} catch (Exception e) {
				result.setRetCode(APKDownloaderResponse.ERR_SERVER);
				result.setRetDesc(e.getMessage());
			}
			// A finished or stopped loop keeps ERR_SUCCESS. onPostExecute() turns a stop into
			// ERR_USER_CANCEL.
			return result;
		}

		public void startRequest(String stringUrl) {
			// execute() starts the task; it is called on the UI thread, as AsyncTask expects.
			execute(stringUrl);// 启动任务,执行doInBackground

		}

		@Override
		protected void onPostExecute(APKDownloaderResponse result) {
			super.onPostExecute(result); // 在UI线程内运行
			// A stop requested through stopLoad is reported as a user cancel, even if the copy
			// loop ended normally.
			if (this.isCancelled()||stopLoad){ //把自己取消的
				if (result != null) {
					result.setRetCode(APKDownloaderResponse.ERR_USER_CANCEL);
				}
			}

			onRequestComplete(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values); // 在UI线程内运行
			// The order is percent, KB downloaded, total KB, matching publishProgress() in the
			// copy loop.
			onProgress(values[0], values[1], values[2]);
		}

	}

	// 下载响应
	class APKDownloaderResponse {
		/**
		 * 100 marks success. retCode can also hold a raw HTTP status such as 301, 302 or 404.
		 */
		public static final int ERR_SUCCESS = 100;// 成功

		public static final int ERR_NET = -1;// 网络错误

		public static final int ERR_USER_CANCEL = -2;// 取消更新

		public static final int ERR_TIMEOUT = -3;// 网络超时

		public static final int ERR_SERVER = -4;// 服务器错误

		public static final int ERR_NO_SPACE = -5;// 存储空间不足

		int retCode = ERR_SUCCESS; // 错误代码
		String retDesc;
		/**
		 * Set from the response Content-Length for a 200 or 206.
		 */
		long size; // 得到流的大小

		public void setSize(long s) {
			this.size = s;
		}

		public void setRetCode(int c) {
			this.retCode = c;
		}

		public void setRetDesc(String d) {
			this.retDesc = d;
		}
	}

	// 下载链接处理
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			
		    // A new task is needed because the old one has finished; it reuses tempFile and the
		    // current stopLoad.
		    request = new DownloadRequest();
			request.startRequest((String) msg.obj);//重新发起下载请求

		}

	};

}
