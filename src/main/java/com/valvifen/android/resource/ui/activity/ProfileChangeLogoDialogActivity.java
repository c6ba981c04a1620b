/*
 * Opens a system chooser for any image as soon as it starts, copies the chosen image into the
 * application's user image file, then posts an upload request for that file. The screen finishes
 * after the picker returns, whether an image was picked, the pick was cancelled or the copy
 * failed.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valvifen.android.common.event.EventUploadFileReq;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Picks the new logo and uploads it under the caller's mylogoid, whose result FragmentProfile turns into the user's logo.
 * It shows no views of its own, only the picker.
 */
public class ProfileChangeLogoDialogActivity extends UBaseActivity {

	private static final int PICK_IMAGE = 1;
	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		m_application = (MyKidApplication) getApplication();
	}

	@Override
	public void post() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(Intent.createChooser(pick, getString(R.string.logo_pick)), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick fails the RESULT_OK test and skips straight to finish with nothing
		// uploaded.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			String path = m_application.getUserImageFilePath();
			try {
				// The copy completes before the upload event is posted, so the uploader is handed
				// a whole file.
				copy(getContentResolver().openInputStream(data.getData()), path);
				// file type 1: an image
				EventBus.getDefault().post(new EventUploadFileReq(m_application.getCurrentUserId(),
						getIntent().getStringExtra("mylogoid"), Arrays.asList(path), 1));
			} catch (IOException e) {
				Toast.makeText(this, R.string.logo_read_failed, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1 and closes both streams in finally, also
	 * when a read or write throws.
	 */
	private static void copy(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
