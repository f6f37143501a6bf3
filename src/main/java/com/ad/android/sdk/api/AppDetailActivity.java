/*
 * Shows one ad's details from the AdInfo passed as the "AD" extra: icon, size, name, reward,
 * feature bullets, description and screenshots. The two action buttons follow mAd.state. onResume
 * derives the state from whether the package is installed or its APK exists, down acts on it
 * (install, open or start a download), and updateDownloadStatus redraws the buttons and binds
 * their listeners again. mReceiver listens for the downloaded and installed broadcasts and redraws
 * the buttons.
 */
package com.ad.android.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.android.sdk.a.DownloadStarter;
import com.ad.android.sdk.a.PackageUtil;
import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.c.AdInfo;
import com.ad.android.sdk.a.c.DownloadState;
import com.ad.android.sdk.a.f.Checks;
import com.ad.android.sdk.a.f.ImageLoader;
import com.ad.android.sdk.a.f.SdkUtil;
import com.ad.android.sdk.a.g.AppDetailView;

import java.io.File;
import java.io.IOException;

public class AppDetailActivity extends Activity {
	AdInfo mAd;
	private AppDetailView mainView;
	private String[] imgs;
	/**
	 * Screenshot height in pixels; onCreate replaces it from the screen height, so 200 holds only
	 * until then.
	 */
	private int height = 200;

	/**
	 * Rounds dp to the nearest pixel. Example: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
	 */
	public static int dip2px(Context c, float dpValue) {
		final float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	private Drawable getDrawable(String string) {
		BitmapDrawable imgs = null;
		try {
			imgs = new BitmapDrawable(BitmapFactory.decodeStream(getAssets()
					.open(string)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgs;
	}

	private ImageView getImageView() {
		ImageView img = new ImageView(getApplicationContext());
		// Screenshots use a 2:3 width-to-height frame, e.g. height 200 gives width 133.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				height * 2 / 3, height);
		params.setMargins(5, 0, 5, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(params);
		img.setAdjustViewBounds(true);
		img.setBackgroundColor(Color.WHITE);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		return img;
	}

	private void showAdPresent(ViewGroup viewGroup) {
		// Features are separated by '|'; each one becomes a row with a 6 dp bullet image and its
		// text, added in order.
		String adpresent = mAd.getFeatures().trim();
		String[] adpresents = adpresent.split("\\|");
		for (String ads : adpresents) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 0);
			layout.setLayoutParams(params);
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageDrawable(SdkUtil.getAssetDrawable(
					getApplicationContext(), "ad_smallpoint.png"));
			params = new LinearLayout.LayoutParams(
					dip2px(this, 6), dip2px(this, 6));
			params.setMargins(0,dip2px(this,5), 0, 0);
			image.setLayoutParams(params);
			layout.addView(image);
			TextView textView = new TextView(this);
			textView.setText(ads);
			textView.setTextColor(0xFF333333);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(dip2px(this,5), 0, 0, 0);
			textView.setLayoutParams(params);
			layout.addView(textView);
			viewGroup.addView(layout);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.ad.appdownloaded")) {
				// 广播下载
				int state = intent.getIntExtra("state", 2);
				String packageName = intent.getStringExtra("packagename");
				if (packageName.equals(mAd.getPackageName())) {
					mAd.setStateCode(state);
				}
			} else if (action.equals("com.android.ad.appinstalled")) {
				int state = intent.getIntExtra("state", 0);
				String packageName = intent.getStringExtra("packagename");
				if (packageName.equals(mAd.getPackageName())) {
					mAd.setStateCode(state);
				}
			}
			updateDownloadStatus();
		}
	};
	
	/**
	 * Sets both buttons from mAd.state, keeping them clickable except while downloading, then
	 * refreshes the reward text and binds both buttons to down; each call replaces the earlier
	 * listeners.
	 */
	final void updateDownloadStatus(){
		try {
		mainView.getTopButton().setClickable(true);
		mainView.getBottomButton().setClickable(true);
			switch (mAd.state) {
			case DOWNLOADING:
				mainView.getTopButton().setText("下载中");
				mainView.getBottomButton().setText("下载中");
				mainView.getTopButton().setClickable(false);
				mainView.getBottomButton().setClickable(false);
				break;
			case DOWNLOADED:
				mainView.getTopButton().setText("安装");
				mainView.getBottomButton().setText("安装");
				break;
			case INSTALLED:
				mainView.getTopButton().setText("打开");
				mainView.getBottomButton().setText("打开");
				mAd.setStateCode(0);
				break;
			case UN_DOWNLOAD:
				mainView.getTopButton().setText("下载");
				mainView.getBottomButton().setText("下载");
				break;
			default:
				break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF0000);
		String info = "奖励" + mAd.getReward() + "金币";
		SpannableStringBuilder stylert = new SpannableStringBuilder(info);
		// Colours only the reward, e.g. "奖励50金币" gets the span on positions 2 to 4.
		stylert.setSpan(span, 2, info.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mainView.getRewardView().setText(stylert);
		mainView.getTopButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				down(null);
			}
		});
		mainView.getBottomButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				down(null);
			}
		});
	}
	
	

	/**
	 * Acts on mAd.state: DOWNLOADED opens the package installer on the APK under Storage.ROOT,
	 * INSTALLED launches the app, UN_DOWNLOAD starts a download, and DOWNLOADING does nothing.
	 */
	public void down(View v) {
		try{
		switch (mAd.state) {
		case DOWNLOADED:
			try {
				String path = Storage.ROOT + "/" + getPackageName() + "/ad/"
						+ mAd.getPackageName() + ".apk";
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction("android.intent.action.VIEW");
				i.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case INSTALLED:
			try {
				PackageManager pm = getPackageManager();
				Intent launchIntent = pm.getLaunchIntentForPackage(mAd
						.getPackageName());
				if (launchIntent == null) {
					// With no launcher activity, a MAIN/HOME intent limited to the package is
					// tried instead; a failure is only logged.
					launchIntent = new Intent("android.intent.action.MAIN", null);
					launchIntent.addCategory("android.intent.category.HOME");
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					launchIntent.setPackage(mAd
							.getPackageName());
				}
				startActivity(launchIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case UN_DOWNLOAD:
			// The state is changed and the buttons redrawn before the request, so they are
			// disabled at once and a second tap cannot start another download.
			mAd.state = DownloadState.DOWNLOADING;
			updateDownloadStatus();
			DownloadStarter.start(getApplicationContext(),
					mAd.getPackageName(), mAd.getUrl(), "",
					mAd.getMd5());
			// Lets AdWallActivity's receiver mark this package as downloading.
			Intent broadcast = new Intent("com.android.ad.appdownload");
			broadcast.setPackage(getPackageName());
			broadcast.putExtra("packagename", mAd.getPackageName());
			sendBroadcast(broadcast);
			break;
		case DOWNLOADING:
			break;
		default:
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mainView = new AppDetailView(this);
		setContentView(mainView);
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1920 px screen gives 1920 / 3 - 50 = 590; 800 px gives 200; 480 px gives 120,
		// raised to the 160 minimum.
		height = getResources().getDisplayMetrics().heightPixels / 4;
		if (heightPixels > 854) {
			height = heightPixels / 3 - 50;
		} else if (height < 160) {
			height = 160;
		}
		if (getIntent() != null) {
			// Later lines use mAd without a null check, so the "AD" extra is required.
			mAd = (AdInfo) getIntent()
					.getSerializableExtra("AD");
		}
		ImageLoader.getInstance(this).load(mainView.getIconView(),
				mAd.getIcon(),
				new Callback() {
					@Override
					public void onSuccess(Drawable drawable) {
						mainView.getIconView().setImageDrawable(drawable);
					}
					@Override
					public void onError(Exception e) {
					}
				});
		mainView.getSizeView().setText(mAd.getSize() + "M");
		mainView.getNameView().setText(mAd.getName());
		updateDownloadStatus();
		mainView.getBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDetailActivity.this.finish();
			}
		});
		showAdPresent(mainView.getFeaturesLayout());
		mainView.getDescriptionView().setText(
				mAd.getDescription().replaceAll("&gt;", ">"));
		mainView.getLoadingView().setVisibility(View.GONE);
		// Screenshot URLs are comma-separated; blank entries are skipped and each remaining one
		// gets its own ImageView, filled asynchronously.
		imgs = mAd.getScreenshots().split(",");
		for (String str : imgs) {
			if(Checks.isBlank(str)){
				continue;
			}
			final ImageView img = getImageView();
			ImageLoader.getInstance(this).load(img,str,new Callback() {
				@Override
				public void onSuccess(Drawable drawable) {
					img.setImageDrawable(drawable);
				}
				@Override
				public void onError(Exception e) {
				}
			});
			mainView.getScreenshotsLayout().addView(img);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.ad.appdownloaded");
		filter.addAction("com.android.ad.appinstalled");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Derives the state in order of priority: installed, then APK present, otherwise not
		// downloaded.
		if (PackageUtil.isInstalled(getApplicationContext(), mAd.getPackageName())) {
			mAd.state = DownloadState.INSTALLED;
		} else if (new File(Storage.ROOT + "/" + getPackageName() + "/ad/"
				+ mAd.getPackageName() + ".apk").exists()) {
			mAd.state = DownloadState.DOWNLOADED;
		} else {
			// Keeps DOWNLOADING so that returning to the screen during a download does not enable
			// the buttons again.
			if (mAd.state != DownloadState.DOWNLOADING) {
				mAd.state = DownloadState.UN_DOWNLOAD;
			}
		}
		updateDownloadStatus();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
