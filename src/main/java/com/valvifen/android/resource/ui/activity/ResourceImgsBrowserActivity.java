/*
 * Shows the image URLs passed in the starting intent as a swipeable pager with a row of dot
 * indicators, and saves the current image to a file the user picks. prev copies the "imgs" extra
 * into a list and builds the adapter, find attaches it and jumps to the "index" extra, and rend
 * loads each URL into a PhotoView and adds one dot per image. index tracks the page on screen. It
 * is read when the adapter's onILClick callback asks for a save, which opens a path dialog and
 * then downloads the image on a background task.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.photoview.PhotoView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.adapter.ImageBrowserAdapter;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源文章图片浏览界面
 */
public class ResourceImgsBrowserActivity extends UBaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ImageBrowserAdapter.ImageBrowserListener {

	private final static Logger logger = LoggerFactory.getLogger(ResourceImgsBrowserActivity.class);

	private ImageBrowserAdapter m_adapter;
	/**
	 * Filled in rend with one PhotoView per image; its size bounds the dot loop in
	 * setImageBackground.
	 */
	private ArrayList<View> m_img_views;
	private ViewPager m_viewPager;
	private ViewGroup m_indicator;
	private String[] m_imgs;
	/**
	 * Position of the image on screen, starting from the "index" extra (0 if absent) and updated
	 * on every page change.
	 */
	private int index;
	private List<String> imgs;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_resource_imgs_browser);
		m_img_views = new ArrayList<View>();
		m_imgs = getIntent().getStringArrayExtra("imgs");
		index = getIntent().getIntExtra("index", 0);
		// The array is copied into imgs, the list that both the adapter and the save path index
		// into.
		imgs = new ArrayList<String>();
		for (String img : m_imgs) {
			imgs.add(img);
		}
		m_adapter = new ImageBrowserAdapter(ResourceImgsBrowserActivity.this, imgs, false);
		m_adapter.setImageBrowserListener(this);
	}

	@Override
	public void find() {
		m_viewPager = (ViewPager) findViewById(R.id.viewPager);
		m_viewPager.setAdapter(m_adapter);
		// Opens on the requested image instead of the first one.
		m_viewPager.setCurrentItem(index);
		m_indicator = (ViewGroup) findViewById(R.id.viewGroup);
	}

	@Override
	public void bind() {
		m_viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setCenterTitle("图片浏览");
		setLeftImage(R.drawable.ic_main_title_back, this);

		// Views and dots are added in one loop, so child i of m_indicator matches image i; only
		// the starting index gets the highlighted dot.
		for (int i = 0; i < imgs.size(); i++) {
			PhotoView iv = new PhotoView(ResourceImgsBrowserActivity.this);
			ImageLoader.getInstance().displayImage(imgs.get(i), iv);
			m_img_views.add(iv);
			ImageView dot = new ImageView(ResourceImgsBrowserActivity.this);
			dot.setBackgroundResource(i == index ? R.drawable.dot : R.drawable.dotgray);
			m_indicator.addView(dot);
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the class name in onResume and onPause, so the two
		// calls bracket each stretch of time the screen is in front.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Keeping index current is what makes a later save pick the image now on screen.
		index = pos;
		logger.info("index=" + index);
		setImageBackground(index);
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < m_img_views.size(); i++) {
			// Relies on m_indicator holding one ImageView per image, as built in rend.
			ImageView mImageView = (ImageView) m_indicator.getChildAt(i);
			if (i == selectItems) {
				mImageView.setBackgroundResource(R.drawable.dot);
			} else {
				mImageView.setBackgroundResource(R.drawable.dotgray);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onIPZClick() {
	}

	@Override
	public void onILClick() {
		// Saves whichever image is current; an empty URL does nothing.
		String imgUrl = imgs.get(index);
		if (!StringUtil.isNullOrEmpty(imgUrl)) {
			proc_save_img(imgUrl);
		}
	}

	private void proc_save_img(final String img) {
		View view = LayoutInflater.from(ResourceImgsBrowserActivity.this).inflate(R.layout.activity_classring_img_save,
				new LinearLayout(ResourceImgsBrowserActivity.this), false);
		final EditText et_path = (EditText) view.findViewById(R.id.et_path);
		// A default save path is offered only when the URL's last slash is not its first
		// character; with no slash at all, lastIndexOf gives -1 and the whole string becomes the
		// file name.
		if (!StringUtil.isNullOrEmpty(img) && img.lastIndexOf("/") != 0) {
			String defaultImgRoot = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
			File f = new File(defaultImgRoot);
			// The DCIM folder under external storage is created now, even if the dialog is later
			// cancelled.
			if (!f.exists()) {
				f.mkdirs();
			}
			String defaultPath = defaultImgRoot + File.separator + img.substring(img.lastIndexOf("/") + 1);
			// For example, a URL ending in /abc becomes <external storage>/DCIM/abc.jpg, while
			// /abc.png keeps its name; the check looks anywhere in the path, not just at the end.
			if (!defaultPath.contains(".jpg") && !defaultPath.contains(".png")) {
				defaultPath += ".jpg";
			}
			et_path.setText(defaultPath);
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(ResourceImgsBrowserActivity.this);
		dialog.setTitle("保存图片");
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The path is whatever the field holds after the user edits it; an empty field
				// only shows a toast.
				String path = et_path.getText().toString();
				if (StringUtil.isNullOrEmpty(path)) {
					Toast.makeText(ResourceImgsBrowserActivity.this, "请输入保存路径", Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isNullOrEmpty(img)) {
					new SaveImage().execute(img, path);
				}

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	private class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String imgurl = null, filepath = null;
			if (params != null && params[0] != null && params[1] != null) {
				imgurl = params[0];
				filepath = params[1];
			}
			String result = "";
			try {
				if (filepath != null) {
					File file = new File(filepath);
					File parentfile = file.getParentFile();
					// Missing parent folders are created so that the FileOutputStream below can
					// open a path the user typed.
					if (!parentfile.exists()) {
						parentfile.mkdirs();
					}
					InputStream inputStream = null;
					URL url = new URL(imgurl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Only the connect time is limited, to 20 seconds; no read timeout is set
					// here.
					conn.setConnectTimeout(20 * 1000);
					// Any status other than 200 throws before the target file is opened, and the
					// catch reports "保存失败！".
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream = conn.getInputStream();
					} else {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					byte[] buffer = new byte[4096];
					FileOutputStream outStream = new FileOutputStream(file);
					int len = 0;
					try {
						// The image is copied in 4096-byte chunks until read returns -1 at the end
						// of the stream.
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						// Closing in finally releases the file, the stream and the connection even
						// when a read or write throws; the exception still reaches the outer
						// catch.
						outStream.close();
						inputStream.close();
						conn.disconnect();
					}
					result = "图片已保存至：" + file.getAbsolutePath();
				}
			} catch (Exception e) {
				// Any failure, including a bad URL or a path that cannot be written, ends as a
				// message that starts with "保存失败！" instead of crashing the task.
				result = "保存失败！" + e.getLocalizedMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the result or error text can be shown as a toast.
			Toast.makeText(ResourceImgsBrowserActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	}
}
