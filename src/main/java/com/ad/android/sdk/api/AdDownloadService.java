/*
 * Downloads pending ad APKs in the background one at a time and tracks their install state in
 * DownloadDatabase. A start command, or a network change to Wi-Fi (or to mobile data when SdkUtil
 * allows it), calls preDownload. preDownload claims the mIsDownloading flag under mLock and runs a
 * worker thread over the unfinished items. The worker stops at the first file that downloads and
 * passes its MD5 check, then posts the path to mHandler, which releases the flag and starts
 * another round. Package-install broadcasts mark tracked items installed and trigger the CPA
 * report, and both outcomes are broadcast again to this app only.
 */
package com.ad.android.sdk.api;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ad.android.sdk.a.PackageUtil;
import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.e.ServerClient;
import com.ad.android.sdk.a.f.SdkUtil;
import com.ad.android.sdk.a.f.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdDownloadService extends Service {
	private static final int DOWMLOAD_OVER = 1;
	/**
	 * True while a download round owns the worker; read and written only inside synchronized
	 * (mLock), so preDownload's check-and-set cannot start two rounds.
	 */
	boolean mIsDownloading = false;
	DownloadDatabase dbManager;
	private Object mLock = new Object(); // 下载状态锁
	/**
	 * Created on the thread that constructs the service, so the worker's DOWMLOAD_OVER message is
	 * handled there rather than on the download thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWMLOAD_OVER:
				// msg.obj is the path returned by the round, null when every unfinished item
				// failed; stopping here ends the chain when nothing was downloaded or there is no
				// network.
				if (!SystemUtil.isNetworkConnected(getApplicationContext()) || msg.obj == null) {// 网络没有连接好，或本次什么也没下载到
					synchronized (mLock) {
						mIsDownloading = false;
						return; // 不下载了
					}
				}
				synchronized (mLock) {
					mIsDownloading = false; // 本次下载了一个文件，才再次准备
				}
				// Chains rounds: each successful file leads to another getUnfinished scan, so the
				// queue drains one file per round until a round yields nothing.
				preDownload(); // 再次准备下载
				break;
			}
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED intents carry a package: URI, so the filter must declare that data scheme
		// or the receiver would never match.
		intentFilter.addDataScheme("package");
		registerReceiver(mAppBroadcastReceiver, intentFilter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectReceiver, filter);
		dbManager = DownloadDatabase.getInstance(getApplicationContext());
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		try {
			// Exceptions are swallowed so that a failure to unregister does not stop
			// super.onDestroy from running.
			unregisterReceiver(mAppBroadcastReceiver);
			unregisterReceiver(mConnectReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		preDownload();
		return super.onStartCommand(intent, flags, startId);
	}
	private BroadcastReceiver mAppBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Runs on every package install, not only tracked ones, so a report that failed
			// earlier gets another try.
			uploadCpa(); // 上传CPA
			Uri data = intent.getData();
			if (null != data) {
				// For a package: URI the scheme-specific part is the bare package name, which is
				// the key used by dbManager.find.
				String appPackageName = data.getSchemeSpecificPart();
				// 广播安装完成
				DownloadItem item1 = dbManager.find(appPackageName);
				if(null != item1) {
					item1.setStatus("installed");
					dbManager.save(item1);
					Intent intent2 = new Intent("com.android.ad.appinstalled");
					intent2.setPackage(getPackageName());
					intent2.putExtra("packagename", appPackageName);
					sendBroadcast(intent2);
				}
			}
		}
	};
	BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = conManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi always allows downloading; on mobile data the SDK setting decides, and with no
			// usable connection the flag is cleared so a later connection can start a round.
			if (wifiInfo != null && wifiInfo.isConnected()) {// 连接上wifi，就下载
				preDownload();
			} else {
				if (mobileInfo != null && mobileInfo.isConnected()) {// 是GPRS，自己判定
					if (SdkUtil.isMobileDownloadAllowed(getApplicationContext())) {
						preDownload();
					} else {
						synchronized (mLock) {
							mIsDownloading = false;
						}
					}
				} else {
					synchronized (mLock) {
						mIsDownloading = false;
					}
				}
			}
		}
	};
	final void preDownload() {
		// Check and set under one lock so only one caller wins; later callers return until the
		// handler or a receiver clears the flag.
		synchronized (mLock) {
			// 判断是否有下载任务在队列中
			if (mIsDownloading) {
				return;
			}
			mIsDownloading = true;
		}
		new Thread() {
			public void run() {
				List<DownloadItem> mList = dbManager
						.getUnfinished();
				if (null == mList || mList.size() == 0) {
					synchronized (mLock) {
						mIsDownloading = false;
					}
					return;// 没有可以下载的ITEM
				}
				String path = "";
				// Items are tried in list order and the loop stops at the first non-null path, so
				// one round downloads at most one file.
				for (DownloadItem item : mList) {
					// 下载
					path = download(item.getFolder() + "/" + getPackageName() + "/ad/"
							+ item.getFileName() + ".apk.downloading", item);
					if (null != path) {
						break;
					}
				}
				// Sent even when path is null, so the handler clears mIsDownloading after every
				// round.
				mHandler.obtainMessage(DOWMLOAD_OVER, path).sendToTarget();
			}
		}.start();
	}
	/**
	 * Streams the whole resource from offset 0 into fileName, verifies it, and returns the final
	 * path or null. Example: fileName "/f/p/ad/n.apk.downloading" gives finishedPath
	 * "/f/p/ad/n.apk".
	 */
	final String download(final String fileName,final DownloadItem item) {
		File file = new File(fileName);
		try{
			InputStream is = ServerClient.getInstance(getApplicationContext()).open(item.getUrl(), 0L);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			byte[] bs = new byte[1024];
			int len = 0;
			while((len = is.read(bs)) > 0){
				raf.write(bs, 0, len);
			}
			is.close();
			raf.close();
			String finishedPath = fileName.substring(0,fileName.lastIndexOf(".downloading"));
			// A null expected MD5 makes this false, so such an item takes the failure branch and
			// its record is deleted.
			boolean success = md5Success(file,item.getMd5());
			if(success){//MD5验证成功
				file.renameTo(new File(finishedPath));
				item.setStatus("downloaded");
				dbManager.save(item);
				Intent intent = new Intent("com.android.ad.appdownloaded");
				intent.setPackage(getPackageName());
				intent.putExtra("packagename", item.getPackageName());
				sendBroadcast(intent);
				return finishedPath;
			}else{//MD5验证失败
				SystemUtil.log("md5 error!!!");
				file.delete();//删除下载错误的文件
				// Removing the record takes the item out of getUnfinished, so a file with a bad
				// checksum is not fetched again in later rounds.
				dbManager.delete(item.getPackageName());
				return null;
			}
		}catch(Exception e){
			// On an I/O or server error the partial file is removed and the item record kept, so
			// it stays a candidate for the next round.
			e.printStackTrace();
			if(file != null && file.exists()){
				file.delete();//删除下载错误的文件
				item.setLength(file.length());
				dbManager.save(item);
			}
		}
		return null;
	}
	/**
	 * Hashes the file in 8 KB chunks and compares the lowercase hex digest with the expected
	 * value, ignoring case and surrounding whitespace; any read error yields false.
	 */
	private boolean md5Success(File file, String md5) {
		if (md5 == null || file == null || !file.exists()) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two zero-padded hex digits per byte, e.g. byte 0x0A becomes "0a", giving a
				// 32-character string for MD5.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(md5.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
	protected boolean isInDownloadList(String packageName) {
		// True for any stored record, whatever its status.
		DownloadItem task = dbManager.find(packageName);
		return task != null;
	}
	protected void uploadCpa() {
		new Thread(){
			public void run(){
				// 为账号上报已安装的下载应用，每个只报一次
				SharedPreferences prefs = getSharedPreferences("ad_sdk", MODE_PRIVATE);
				String account = prefs.getString("account", null);
				// Copied because the set returned by getStringSet must not be modified in place;
				// the copy is written back at the end.
				Set<String> reported = new HashSet<String>(prefs.getStringSet("cpa", new HashSet<String>()));
				for (DownloadItem item : dbManager.getAll()) {
					// An item is reported only when an account is stored, the item has a status,
					// it was not reported before and its package is currently installed.
					if (account == null || item.getStatus() == null || reported.contains(item.getPackageName())
							|| !PackageUtil.isInstalled(getApplicationContext(), item.getPackageName())) {
						continue;
					}
					try {
						ServerClient.getInstance(getApplicationContext()).getJson("/cpa?account="
								+ Uri.encode(account) + "&package=" + Uri.encode(item.getPackageName()));
						// Marked only after the request returns without an exception, so a failed
						// report is tried again on the next install broadcast.
						reported.add(item.getPackageName());
					} catch (Exception e) {
						SystemUtil.log("cpa " + item.getPackageName() + " failed: " + e);
					}
				}
				prefs.edit().putStringSet("cpa", reported).apply();
			}
		}.start();
	}
}
