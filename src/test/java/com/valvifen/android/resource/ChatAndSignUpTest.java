/*
 * Covers the feedback chat with the support account and the sign-up button on the logon screen.
 * chat() opens ChatActivity addressed to the app's configured support user. rows() joins each
 * message adapter item with a trailing "|", so a whole conversation compares as one string and an
 * empty one gives "". The chat test first logs the chat SDK out, then logs it back in through the
 * event bus before opening the screen.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.ui.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback chat with the support account; the logon screen's sign-up path. */
public class ChatAndSignUpTest extends ServiceTestBase {

	private Activity chat() {
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", app.getHuanxin_config())).setup().get();
	}

	private static String rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_message);
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += lv.getAdapter().getItem(i) + "|";
		return s;
	}

	@Test
	public void feedbackChatKeepsTheConversation() throws Exception {
		// Logging out first makes the login request below the one that sets up the session. The
		// test expects result code 1 from it.
		EMChatManager.getInstance().logout();
		post(new EventLoginHuanXinReq("42", "pw"));
		assertEquals(1, await(EventLoginHuanXinRes.class).getResultCode());
		Activity a = chat();
		assertEquals("", rows(a));
		EditText input = (EditText) a.findViewById(R.id.et_message);
		// Text made only of spaces counts as empty: sending it shows a toast and adds no row.
		input.setText("  ");
		a.findViewById(R.id.bt_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(a));
		input.setText("打不开视频");
		a.findViewById(R.id.bt_send).performClick();
		// The sent row holds the sender id 42, a two-digit hour and minute, a newline and then the
		// text, in that order. The input field is cleared after sending.
		assertTrue(rows(a).matches("42 \\d\\d:\\d\\d\n打不开视频\\|"));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void signUpFromTheLogonScreen() throws Exception {
		final Activity a = Robolectric.buildActivity(UserLogonActivity.class).setup().get();
		// Without a mobile number, the button shows a toast and starts nothing.
		a.findViewById(R.id.btn_signup).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		String mobile = "13900000001";
		((EditText) a.findViewById(R.id.et_account)).setText(mobile);
		a.findViewById(R.id.btn_signup).performClick();
		// The next screen does not start at once, so the started activity is polled until it
		// appears. Its intent carries the number and an SMS code.
		Intent it = until(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(UserSetPassWordActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(mobile, it.getStringExtra("mobilephone"));
		assertNotNull(it.getStringExtra("smscode"));
	}
}
