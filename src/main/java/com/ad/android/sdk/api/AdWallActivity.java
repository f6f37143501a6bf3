/*
 * Shows a paged list of ad apps, each with a reward and a button whose label follows the app's
 * state code: 0 open, 1 downloading, 2 install, anything else download. Pages are fetched by
 * AdPages on a background thread and passed to handler as GETAD_OVER, so list and mDownloadingList
 * change only on the UI thread. When scrolling comes to rest, further pages load while hasNext
 * holds. Button taps start downloads through DownloadStarter and broadcast
 * com.android.ad.appdownload. mReceiver updates state codes from that broadcast and from the
 * service's downloaded and installed broadcasts. onCreate starts AdDownloadService so pending
 * downloads resume.
 */
package com.ad.android.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.android.sdk.a.DownloadStarter;
import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.c.AdInfo;
import com.ad.android.sdk.a.c.AdPage;
import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.e.AdPages;
import com.ad.android.sdk.a.e.ServerClient;
import com.ad.android.sdk.a.f.Checks;
import com.ad.android.sdk.a.f.ImageLoader;
import com.ad.android.sdk.a.g.AdRow;
import com.ad.android.sdk.a.g.AdWallView;
import com.ad.android.sdk.a.g.HelpView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdWallActivity extends Activity {
	private ProgressDialog progressDialog;
	// 数据缓存
	Context context;
	/**
	 * Reads the outer list directly, so list and the adapter's notifications must change together
	 * on the UI thread.
	 */
	AdListAdapter adapter = new AdListAdapter(this);
	AdPage adWall;
	List<AdInfo> list = new ArrayList<AdInfo>();
	List<DownloadItem> mDownloadingList = new ArrayList<DownloadItem>();
	long updateTime;
	long lastTime;
	/**
	 * One-based page number to request next; advanced only after a page loads.
	 */
	int nextPage = 1;
	boolean hasNext;
	/**
	 * Size of list when the last scroll-triggered load began, used to tell whether the previous
	 * page came back full.
	 */
	int lastSize;
	// 显示控件
	ListView listView;
	private AdWallView mainView;
	private LayoutInflater mInflater;

	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private static final int DISMISS_DIALOG = 1;
	private static final int GETAD_OVER = 2;
	private static final int REFRESH_LIST = 3;
	/**
	 * Created on the UI thread, so messages posted by the loading thread are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				adapter.setHasNext(hasNext);
				if (!hasNext) {
					listView.setOnScrollListener(null);
				}
				break;
			case DISMISS_DIALOG:
				dismissProgressDialog();
				break;
			case GETAD_OVER:
				// onDestroy sets list to null, so a page arriving after the activity closed is
				// dropped.
				if (list == null) {
					break; // 页面已关闭
				}
				// 列表只在界面线程中改动
				AdPage page = (AdPage) msg.obj;
				list.addAll(page.getAds());
				mDownloadingList.clear();
				// Replaces, rather than appends to, the known downloads with those from the newest
				// page.
				mDownloadingList.addAll(page.downloadingList);
				adapter.setHasNext(hasNext);
				if (!hasNext) {
					listView.setOnScrollListener(null);
				}
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	// 下载信息接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Matching ads get state 2 so the button shows install; the other branches set 1
			// (downloading) and 0 (open). Ads are matched by package name, and the extra is
			// dereferenced without a null check.
			if(action.equals("com.android.ad.appdownloaded")){//下载完成，更改对应按钮状态
				String packageName = intent.getStringExtra("packagename");
				for (AdInfo ad : list) {
					if (packageName.equals(ad.getPackageName())) {
						ad.setStateCode(2);
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("com.android.ad.appdownload")){//下载广播 
				String packageName = intent.getStringExtra("packagename");
				for (AdInfo ad : list) {
					if (packageName.equals(ad.getPackageName())) {
						ad.setStateCode(1);
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("com.android.ad.appinstalled")){//安装完成，更改对应按钮状态
				String packageName = intent.getStringExtra("packagename");
				for (AdInfo ad : list) {
					if (packageName.equals(ad.getPackageName())) {
						ad.setStateCode(0);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	// 列表滚动监视
	int mFirstVisibleItem;
	int mVisibleItemCount;
	int mTotalItemCount;

	/**
	 * Loads page nextPage off the UI thread; hasNext and nextPage are updated before the message
	 * is sent, so the handler sees the new values. On a null page nextPage stays unchanged and a
	 * later call asks for the same page.
	 */
	final void getAd() {
		new Thread() {
			public void run() {
				adWall = AdPages.load(getApplicationContext(),
						nextPage, ServerClient.PAGESIZE);
				if (null != adWall) {
					hasNext = adWall.hasNext();
					nextPage++;
					handler.obtainMessage(GETAD_OVER, adWall).sendToTarget();
				} else {
					dismissProgressDialog();
				}
			}
		}.start();
	}

	private void initDatas() {
		mainView.getHelpButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextDialog();
			}
		});
		mainView.getCloseButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdWallActivity.this.finish();
			}
		});
		mainView.getRefreshButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls onResume directly, which refetches only when list is empty; otherwise it
				// just redraws the rows.
				AdWallActivity.this.onResume();// 重新加载
			}
		});
		listView = mainView.getListView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
	}

	protected void showTextDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		HelpView dialogView = new HelpView(this);
		dialogView.getCloseButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Returns true when the ad's package appears in mDownloadingList. If the stored item's URL
	 * differs from the ad's, the stored item's values are passed to DownloadStarter again on a
	 * separate thread before returning.
	 */
	final boolean isDownloading(AdInfo ad) {
		if (mDownloadingList != null) {
			for (DownloadItem download : mDownloadingList) {
				if (ad.getPackageName() != null && ad.getPackageName().equals(download.getPackageName())) {
					if (!download.getUrl().equals(ad.getUrl())) {// 服务器上面的地址不一致时重新登记下载
						new Thread() {
							public void run() {
								DownloadStarter.start(getApplicationContext(),
										download.getPackageName(), download.getUrl(),
										download.getFolder(), download.getMd5());
							}
						}.start();
					}
					return true;
				}
			}
		}
		return false;
	}

	final void showProgressDialog(String message, boolean cancelable) {
		// The dialog is reused across calls; only its message and cancelability change.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		mainView = new AdWallView(this);
		setContentView(mainView);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDatas();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.ad.appdownload");
		mFilter.addAction("com.android.ad.appdownloaded");
		mFilter.addAction("com.android.ad.appinstalled");
		registerReceiver(mReceiver, mFilter);
		// Starting the service makes it scan for unfinished downloads, so interrupted downloads
		// resume when the wall opens.
		startService(new Intent().setClass(getApplicationContext(),
				AdDownloadService.class));
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulling list lets the GETAD_OVER handler tell that the screen is gone.
		list.clear();
		list = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Fetches only when nothing is loaded, so coming back to the activity keeps the loaded
		// pages; the notify redraws button states that changed meanwhile.
		if (list == null || list.size() == 0) {
			showProgressDialog("正在获取数据...", true);
			getAd();
		}
		adapter.notifyDataSetChanged(); // 更新列表状态
		super.onResume();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				updateTime = System.currentTimeMillis();
				// Loads the next page only when the list is at rest, more than 2 s have passed
				// since the last load, and the list has grown by at least PAGESIZE since then. A
				// page shorter than PAGESIZE keeps the growth below PAGESIZE, so no further scroll
				// loads happen.
				if (updateTime - lastTime > 2000
						&& list.size() - lastSize >= ServerClient.PAGESIZE) {
					// 距离上次加载大于2秒
					lastTime = updateTime;
					// Snapshot taken before the new page arrives, so the next check measures
					// exactly that page's item count.
					lastSize = list.size();
					getAd();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mTotalItemCount = totalItemCount;
		}
	};

	class AdListAdapter extends BaseAdapter {
		AdWallActivity cx;
		boolean hasNext;
		Handler mHandler = new Handler();

		public AdListAdapter(AdWallActivity activity) {
			this.cx = activity;
		}

		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}

		@Override
		public int getCount() {
			// One extra position for the loading footer while hasNext is true. Example: 20 ads
			// with hasNext give 21 rows, position 20 being the footer.
			return list.size() + (hasNext ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The footer is built fresh each time and carries no tag, which is why the check below
			// never reuses a tagless view as an ad row.
			if (position == getCount() - 1 && hasNext) {
				LinearLayout bar = new LinearLayout(cx);
				ProgressBar progress = new ProgressBar(cx);
				TextView textView = new TextView(cx);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.setMargins(10, 10, 10, 10);
				params.width = (int) (params.width * 1.3);
				params.height = (int) (params.height * 1.3);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setText("加载中");
				textView.setTextSize(16);
				params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.gravity = Gravity.CENTER;
				bar.setLayoutParams(params);
				bar.addView(progress);
				bar.addView(textView);
				return bar;
			}
			ViewHolder holder = null;
			// Rows are inflated once and their children, found by the numeric ids 1 to 6, are
			// cached in a ViewHolder stored as the tag.
			if (null == convertView || null == convertView.getTag()) {// 加载中的视图不能复用
				holder = new ViewHolder();
				convertView = AdRow.inflate(context);
				holder.app_icon = (ImageView) convertView.findViewById(1);
				holder.mName = (TextView) convertView.findViewById(2);
				holder.mSize = (TextView) convertView.findViewById(3);
				holder.mInfo = (TextView) convertView.findViewById(4);
				holder.price = (TextView) convertView.findViewById(5);
				holder.mBtn = (TextView) convertView.findViewById(6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				AdInfo app = (AdInfo) getItem(position);
				// 设置数据
				holder.mName.setText(app.getName());// 设置名称
				holder.mSize.setText(app.getSize() + "M");// 设置大小
				holder.mInfo.setText(app.getIntro());// 设置简介
				// Cleared before the asynchronous load so a recycled row does not show the
				// previous app's icon meanwhile.
				holder.app_icon.setImageDrawable(null);
				ImageLoader.getInstance(AdWallActivity.this).load(
								holder.app_icon, app.getIcon(), null);
				// Reset to the clickable download state first because the view may be recycled
				// from a row in another state; only state 1 disables it.
				holder.mBtn.setClickable(true);
				holder.mBtn.setText("下载");
				switch (app.getStateCode()) {
				case 0:
					holder.mBtn.setText("打开");
					break;
				case 1:
					holder.mBtn.setText("下载中");
					holder.mBtn.setClickable(false);
					break;
				case 2:
					holder.mBtn.setText("安装");
					break;
				}
				ForegroundColorSpan span = new ForegroundColorSpan(
						0xFFFF0606);
				String info = "奖励" + app.getReward() + "金币";
				SpannableStringBuilder stylert = new SpannableStringBuilder(info);
				// Colours only the reward between the two-character prefix and suffix. Example:
				// reward 50 gives "奖励50金币", length 6, so the span covers positions 2 to 4, the
				// "50".
				stylert.setSpan(span, 2, info.length() - 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.price.setText(stylert);
				// New listeners are bound on every call so a recycled row acts on the app it now
				// shows.
				holder.mBtn.setOnClickListener(new MyBtnListener(app));
				holder.position = position;
				convertView.setOnClickListener(new MyInfoListener(app));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView app_icon;
			TextView mName;
			TextView mSize;
			TextView mInfo;
			TextView price;
			TextView mBtn;
			int position;
		}

		class MyBtnListener implements OnClickListener {
			AdInfo ad;

			MyBtnListener(AdInfo ad) {
				this.ad = ad;
			}

			// 主要是几个按钮的处理状态,根据下载状态正确显示按钮状态
			@Override
			public void onClick(View v) {
				// Drops taps that Checks.isFastClick reports, so a quick double tap does not run
				// the action twice.
				if (Checks.isFastClick()) {
					return;
				}
				switch (ad.getStateCode()) {
				case 2:
					// Expects the APK at Storage.ROOT/<this app's package>/ad/<ad package>.apk; if
					// no file is there the tap does nothing.
					File file = new File(Storage.ROOT
							+ "/" + getPackageName() + "/ad/" + ad.getPackageName()
							+ ".apk");
					if (file.exists()) {
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction("android.intent.action.VIEW");
						i.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						try {
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
							// The toast is shown through the adapter's Handler, which was created
							// on the UI thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"启动安装程序失败，请到SD卡上手动安装",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					break;
				case 0:
					try {
						PackageManager pm = getPackageManager();
						Intent launchIntent = pm
								.getLaunchIntentForPackage(ad.getPackageName());
						// With no launcher activity, a MAIN/HOME intent limited to the package is
						// tried; if it resolves to nothing, startActivity throws and the error is
						// only logged.
						if (launchIntent == null) {
							launchIntent = new Intent("android.intent.action.MAIN", null);
							launchIntent.addCategory("android.intent.category.HOME");
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							launchIntent.setPackage(ad.getPackageName());
						}
						startActivity(launchIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 1:
					break;
				default:
					// Any state code other than 0, 1 or 2 counts as not downloaded: the help
					// dialog is shown and the download is registered on a background thread with
					// an empty folder.
					showTextDialog();
					new Thread() {
						public void run() {
							DownloadStarter.start(
									getApplicationContext(), ad.getPackageName(),
									ad.getUrl(), "", ad.getMd5());
						}
					}.start();
					// Broadcast scoped to this app; mReceiver turns it into state 1 for the
					// matching ad, which disables its button.
					sendBroadcast(new Intent("com.android.ad.appdownload").setPackage(getPackageName()).putExtra("packagename", ad.getPackageName()));
					break;
				}
			}
		}

		class MyInfoListener implements OnClickListener {
			AdInfo ad;
			MyInfoListener(AdInfo ad) {
				this.ad = ad;
			}
			@Override
			public void onClick(View v) {
				// For an installed app with an intro, the app itself is launched; otherwise, or
				// when launching throws, the detail screen opens with the ad passed as the
				// serializable extra "AD".
				if(ad.getStateCode() == 0){
					try {
						if(ad.getIntro() != null){
							PackageManager pm = getPackageManager();
							Intent launchIntent = pm.getLaunchIntentForPackage(ad.getPackageName());
							startActivity(launchIntent);
						}else{
							Intent intent = new Intent(getApplicationContext(), AppDetailActivity.class);
							intent.putExtra("AD", ad);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}catch (Exception ex) {
						Intent intent = new Intent(getApplicationContext(), AppDetailActivity.class);
						intent.putExtra("AD", ad);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}else{
					try {
						Intent intent = new Intent(getApplicationContext(), AppDetailActivity.class);
						intent.putExtra("AD", ad);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}catch (Exception ex) {
					}
				}
			}
		}
	}
}
