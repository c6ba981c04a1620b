/*
 * Runs the splash screen: shows the first cached start-page image, starts MyKidService and asks
 * the server for the latest app version. A strictly newer version code opens a dialog that can
 * download the package with a progress dialog and launch its installer. Every other outcome ends
 * in procNext, including request or download failure, cancel and return from the installer.
 * procNext waits TIMETOJUMP milliseconds, then opens FeatureActivity on the first run or
 * ContainerActivity otherwise, and finishes this activity.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.common.persist.Version;
import com.valvifen.android.common.response.impl.AppUpdateLatest;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.service.MyKidService;
import com.valvifen.android.resource.util.CustomDialog;
import com.valvifen.android.resource.util.FileIntent;
import com.valvifen.android.resource.util.ImageTools;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainerActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(MainerActivity.class);
	/**
	 * Delay in milliseconds between procNext and the jump to the next activity.
	 */
	private static final int TIMETOJUMP = 2500;
	/**
	 * Message what value that tags download-progress messages for mhandler.
	 */
	private static final int PROGRESS = 873;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private StartPage m_page;

	private ImageView mainer;
	private CustomDialog dialog_checkversion;
	private CustomDialog dialog_progress;
	private ProgressBar pb_updataprogress;
	private TextView tv_updataprogress_msg;
	/**
	 * Last percentage sent to mhandler, so each even percentage is shown only once.
	 */
	private int lastPercent = 0;
	/**
	 * Kept so destroy can cancel a pending jump when the activity goes away before it fires.
	 */
	private Timer m_timer;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		logger.info("prev");
		init(R.layout.activity_mainer);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		if (m_timer != null) {
			m_timer.cancel();
		}
	}

	@Override
	public void find() {
		logger.info("find");
		mainer = (ImageView) this.findViewById(R.id.mainer_bg);
	}

	@Override
	public void bind() {
		logger.info("bind");
	}

	@Override
	public void rend() {
		logger.info("rend");
		// Only the first start page is used; with no pages or no readable cached image, the image
		// from the layout stays.
		List<StartPage> pages = m_application.getStartPages();
		if (pages != null && !pages.isEmpty()) {
			m_page = pages.get(0);

			Bitmap startImg = ImageTools.getImgFromSDCard(m_application.getStartPageCachePath(), m_page.getPhotofile());
			if (startImg != null) {
				mainer.setImageBitmap(startImg);
			}
		}
	}

	@Override
	public void post() {
		logger.info("post");
		// Uses the same action string that MyKidService broadcasts from its restart.
		startService(new Intent("com.valvifen.android.resource.action.message", null, this, MyKidService.class));
		procCheckVer();
	}

	private void procCheckVer() {
		SmartParams params = new SmartParams();
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("ostype", "android");
		params.put("osvercode", 1);

		String url = m_application.getApisServerURL() + "/app/vers/latest";
		m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>() {

			@Override
			public void onSuccess(int statusCode, AppUpdateLatest result) {
				// Any missing data leads straight to procNext; a server code of 12 against an
				// installed 11 offers the update, while 11 against 11 proceeds.
				if (result.getData() != null) {
					Version ver = result.getData();
					if (ver != null) {
						int newvercode = ver.getAppvercode();
						int curvercode = m_application.getAppVerCode();
						if (newvercode > curvercode) {
							procNewVerUpdate(ver);
						} else {
							procNext();
						}
					} else {
						procNext();
					}
				} else {
					procNext();
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("failure : " + statusCode + "," + message);
				procNext();
			}

		}, AppUpdateLatest.class, null, false, false);
	}

	private void procNext() {
		logger.info("是否初次运行？" + m_application.isFirstRun());
		// Read before the flag is cleared and captured as final, so the timer task still sees the
		// first-run value; the next launch reads false and goes to ContainerActivity.
		final boolean firstRun = m_application.isFirstRun();
		if (firstRun) {
			m_application.setFirstRun(false);
		}

		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread after TIMETOJUMP; finish removes the splash so back
				// does not return to it.
				Class c = firstRun ? FeatureActivity.class : ContainerActivity.class;

				startActivity(new Intent(MainerActivity.this, c));
				finish();
			}

		}, TIMETOJUMP);
	}

	private void procNewVerUpdate(final Version ver) {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		sb.append("\n" + ver.getDescription());

		dialog_checkversion = new CustomDialog(this, R.style.cDialog);
		dialog_checkversion.setContentView(R.layout.dialog_checkversion);

		TextView tv_version_msg = (TextView) dialog_checkversion.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dialog_checkversion.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dialog_checkversion.findViewById(R.id.bt_version_updata);

		// Neither back nor outside touches close the dialog, so the flow only continues through
		// one of its two buttons.
		dialog_checkversion.setCancelable(false);
		dialog_checkversion.setCanceledOnTouchOutside(false);

		tv_version_msg.setText(sb.toString());

		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				procNext();
				dialog_checkversion.dismiss();

			}
		});
		bt_version_updata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showupdataProgress must come first: it creates dialog_progress and the progress
				// views that procDownloadFile and its callbacks use.
				showupdataProgress();
				procDownloadFile(ver);
				dialog_checkversion.dismiss();

			}
		});
		dialog_checkversion.show();

	}

	private void showupdataProgress() {
		dialog_progress = new CustomDialog(this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);

		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);

		tv_updataprogress_msg = (TextView) dialog_progress.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress.findViewById(R.id.pb_updataprogress);

		tv_updataprogress_msg.setText("完成0%");

	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}
		}

	};

	private void procDownloadFile(Version ver) {
		dialog_progress.show();
		String path = StorageUtil.getAvaRoot() + "/zuv/update";
		// App type X and version code 12 give zuv-X-12.apk under the update folder, which
		// makeFolder creates first.
		String name = "zuv-" + m_application.getAppType() + "-" + ver.getAppvercode() + ".apk";

		FileIoUtil.makeFolder(path);
		final File file = new File(path, name);

		String url = ver.getAppurl();

		logger.info("URL: " + url + ", File: " + file.getPath());

		m_smartclient.file(url, file, new SmartFileCallback() {
			// Total size reported by onLength; onProgress divides by it, so onLength has to arrive
			// before the first progress call.
			private long length = 0;

			@Override
			public void onFailure(String message) {
				// On failure the message is shown, the progress dialog closed and the app
				// continues as if no update existed.
				Toast.makeText(MainerActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				dialog_progress.dismiss();
				procNext();
			}

			@Override
			public void onSuccess(File result) {
				dialog_progress.dismiss();
				if (result != null && result.exists()) {
					// Request code 611 is matched in onActivityResult, which continues to procNext
					// whatever the installer returns.
					startActivityForResult(FileIntent.getInstallIntent(result), 611);
				}
			}

			@Override
			public void onLength(long length) {
				// The bar range is in bytes; the long size is cast to int for both max and
				// progress.
				pb_updataprogress.setMax((int) length);
				this.length = length;
			}

			@Override
			public void onProgress(long size) {
				pb_updataprogress.setProgress((int) size);

				// Percentage of bytes received: 512 of 1024 gives 50, which is even and new, so it
				// is sent. Odd values are skipped, and an even value is sent once because
				// lastPercent blocks repeats.
				long incr = ((size * 100) / length);
				if (incr % 2 == 0) {
					if (lastPercent != (int) incr) {
						mhandler.obtainMessage(PROGRESS, (int) incr).sendToTarget();
						lastPercent = (int) incr;
					}
				}

			}

		}, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 611) {

			procNext();
		}
	}

}
