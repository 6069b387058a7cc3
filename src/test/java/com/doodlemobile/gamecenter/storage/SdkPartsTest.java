/*
 * Runs library code bundled with the app under Robolectric, on the shared application: the cipher
 * that wraps request fields, the session and score requests that post encrypted form fields and
 * store their replies, message threads parsed from JSON and sorted, the payment widgets' click
 * toggling, device info gathering, and a background task that reads feature files and refreshes
 * registered views. The session reply is kept in static holders (UserData, Timestamps) that the
 * score query built after it reads, so the steps of that test depend on their order. The feature
 * test empties its static view registry at its end.
 */
package com.doodlemobile.gamecenter.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.doodlemobile.gamecenter.FeatureView;
import com.doodlemobile.gamecenter.data.Timestamps;
import com.doodlemobile.gamecenter.data.UserData;
import com.doodlemobile.gamecenter.request.DesCipher;
import com.doodlemobile.gamecenter.request.QueryScoreRequest;
import com.doodlemobile.gamecenter.request.Response;
import com.doodlemobile.gamecenter.request.ResultCode;
import com.doodlemobile.gamecenter.request.StartSessionRequest;
import com.dramenia.conversation.MessageThread;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.widget.CollapsibleView;
import com.paypal.android.widget.SectionView;
import com.paypal.android.widget.StateCheckBox;
import com.paypal.android.widget.ToggleIndicator;
import com.tencent.mobwin.core.info.InfoCollector;

/**
 * The SDK parts the app holds: the game-center requests and storage, the conversation threads, the
 * payment widgets and the ad SDK's device info.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Splits a form body on '&' and returns the URL-decoded value of the first pair whose key
	 * matches, or null when no pair has it. The '=' in the prefix test stops "api" from matching a
	 * key such as "apiX". URL-decoding turns escapes back into characters Base64 text may hold, so
	 * "api=abc%2B" gives "abc+".
	 */
	private static String field(String form, String name) throws Exception {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "utf-8");
			}
		}
		return null;
	}

	/**
	 * Writes the request entity into memory and reads it as UTF-8, giving the form string that
	 * field() parses.
	 */
	private static String body(org.apache.http.client.methods.HttpPost post) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		post.getEntity().writeTo(out);
		return out.toString("utf-8");
	}

	@Test
	public void desCipherTurnsAFieldIntoBase64CiphertextAndBack() {
		// encrypt yields text made only of Base64 characters that differs from its input, and
		// decrypt reverses it exactly; the request checks below rely on this round trip to read
		// what was posted.
		String secret = DesCipher.encrypt("queryscore");
		assertNotEquals("queryscore", secret);
		assertTrue(secret.matches("[A-Za-z0-9+/=]+"));
		assertEquals("queryscore", DesCipher.decrypt(secret));
	}

	@Test
	public void requestsPostEncryptedFieldsAndStoreTheReply() throws Exception {
		// The api, param and cipher fields are read back from the posted form; param decrypts to a
		// JSON object whose app-id is the package name.
		String start = body(new StartSessionRequest(app).buildRequest());
		assertEquals("onstartsession", DesCipher.decrypt(field(start, "api")));
		org.json.simple.JSONObject param = (org.json.simple.JSONObject) new JSONParser().parse(DesCipher.decrypt(field(start, "param")));
		assertEquals(app.getPackageName(), param.get("app-id"));
		assertEquals("ciphered", field(start, "cipher"));

		// The reply stores user-id and facebook-id in UserData and all-timestamp in Timestamps;
		// the query built next takes its user-id from that stored state.
		org.json.simple.JSONObject data = new org.json.simple.JSONObject();
		data.put("user-id", "u-42");
		data.put("feature-timestamp", 7L);
		data.put("all-timestamp", 9L);
		data.put("facebook-id", "fb-1");
		assertTrue(new StartSessionRequest(app).handleResponse(new Response(ResultCode.OK, data)));
		assertEquals("u-42", UserData.getUserId());
		assertEquals("fb-1", UserData.getFacebookId());
		assertEquals(9L, Timestamps.all);

		QueryScoreRequest query = new QueryScoreRequest(app);
		org.json.simple.JSONObject queried = (org.json.simple.JSONObject) new JSONParser().parse(
				DesCipher.decrypt(field(body(query.buildRequest()), "param")));
		assertEquals("u-42", queried.get("user-id"));
		// The same reply map is reused with a score added: OK makes handleResponse return true and
		// set score, while FAILED makes it return false and record the code in status.
		data.put("score", "880");
		assertTrue(query.handleResponse(new Response(ResultCode.OK, data)));
		assertEquals("880", query.score);
		assertFalse(query.handleResponse(new Response(ResultCode.FAILED, data)));
		assertEquals(ResultCode.FAILED, query.status);
	}

	@Test
	public void messageThreadsAreBuiltFromJsonAndOrderedNewestFirst() throws Exception {
		// A thread built from an array keeps only messages with a sequence_num and takes its own
		// number from the first kept one; of these three entries a1 and a3 are kept.
		MessageThread old = new MessageThread(new JSONArray(
				"[{\"sequence_num\":\"a1\",\"date\":1000},{\"date\":2000},{\"sequence_num\":\"a3\",\"date\":3000}]"));
		assertEquals(2, old.messages.size()); // the one without a number is skipped
		assertEquals("a1", old.sequenceNum);
		// A thread built from one object takes that message's state, and "fail" maps to PureFail.
		MessageThread recent = new MessageThread(new JSONObject("{\"sequence_num\":\"b1\",\"date\":5000,\"state\":\"fail\"}"));
		assertEquals(com.dramenia.conversation.MessageState.PureFail, recent.state);
		List<MessageThread> threads = new ArrayList<MessageThread>();
		threads.add(old);
		threads.add(recent);
		// Sorting puts the later thread first: recent at 5000 comes before old, whose latest date
		// is 3000.
		Collections.sort(threads);
		assertEquals("b1", threads.get(0).sequenceNum);
		// a newer message dates its thread anew, and a thread of no message sorts with the others
		old.addMessage(new com.dramenia.conversation.Message(new JSONObject("{\"sequence_num\":\"a4\",\"date\":9000}")));
		threads.add(0, new MessageThread(new JSONArray("[]")));
		Collections.sort(threads);
		// Once old holds a message dated 9000 it sorts ahead of recent at 5000, even with the
		// empty thread placed at the front of the list.
		assertTrue(threads.indexOf(old) < threads.indexOf(recent));
	}

	@Test
	public void paymentWidgetsOpenAndCloseOnAClickAndTheCheckBoxDrawsBothStates() {
		// The payment library is initialised before any widget is built. Each click flips the
		// indicator's state, 0 to 1 and back to 0.
		PayPal.initWithAppID(app, "APP", 0);
		ToggleIndicator toggle = new ToggleIndicator(app);
		toggle.performClick();
		assertEquals(1, toggle.getState());
		toggle.performClick();
		assertEquals(0, toggle.getState());

		// The collapsible view's first child holds the indicator, whose image starts on the
		// collapsed icon; a click swaps in the expanded icon and shows the second child, and a
		// second click hides it with GONE.
		CollapsibleView collapsible = new CollapsibleView(app);
		android.graphics.drawable.ColorDrawable collapsed = new android.graphics.drawable.ColorDrawable(0xff0000ff);
		android.graphics.drawable.ColorDrawable expanded = new android.graphics.drawable.ColorDrawable(0xffff0000);
		collapsible.setCollapsedIcon(collapsed);
		collapsible.setExpandedIcon(expanded);
		collapsible.setActive(true);
		ToggleIndicator shown = (ToggleIndicator) ((android.view.ViewGroup) collapsible.getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, shown.getVisibility());
		android.widget.ImageView icon = (android.widget.ImageView) shown.getChildAt(0);
		assertEquals(collapsed, icon.getDrawable());
		collapsible.performClick();
		assertEquals(expanded, icon.getDrawable());
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) collapsible).getChildAt(1).getVisibility());
		collapsible.performClick();
		assertEquals(View.GONE, ((android.view.ViewGroup) collapsible).getChildAt(1).getVisibility());

		SectionView section = new SectionView(app);
		section.setActive(true);
		section.performClick();
		assertEquals(View.VISIBLE, section.getChildAt(1).getVisibility());

		// The background drawable's current picture with the box checked differs from the
		// unchecked one, which shows each state has its own drawable.
		StateCheckBox box = new StateCheckBox(app);
		StateListDrawable background = (StateListDrawable) box.getBackground();
		box.setChecked(false);
		android.graphics.drawable.Drawable unchecked = background.getCurrent();
		box.setChecked(true);
		assertNotNull(background.getCurrent());
		assertNotEquals(unchecked, background.getCurrent());
	}

	@Test
	public void infoCollectorFillsUserAppAndLocationFromTheDevice() {
		// User info takes the device model and screen width from the platform, and app info the
		// package name and version 1.0; the gps part of the location is checked only after
		// phone-state and fine-location permissions are granted.
		InfoCollector info = new InfoCollector(app);
		MobWin.UserInfo user = info.buildUserInfo(app);
		assertEquals(android.os.Build.MODEL, user.model);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, user.screen_x);
		MobWin.AppInfo appInfo = info.buildAppInfo(app);
		assertEquals(app.getPackageName(), appInfo.app_name);
		assertEquals("1.0", appInfo.app_version);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
		assertNotNull(info.buildLocation(app).gps);
	}

	@Test
	public void featureLoadTaskLoadsTheFeaturesAndRefreshesTheViews() throws Exception {
		// A feature file is written under files/features before the task runs. The task runs on
		// the serial executor, and the loop idles the main looper, where AsyncTask posts its
		// result, every 10 ms until the view has been refreshed or five seconds pass.
		File folder = new File(app.getFilesDir(), "features");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "pool.json"))) {
			out.write("{\"feature\":1}".getBytes("utf-8"));
		}
		FeatureView view = new FeatureView();
		FeatureManager.featureViews.add(view);
		new FeatureLoadTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Object[]) new android.content.Context[] { app });
		long end = System.currentTimeMillis() + 5000;
		while (view.refreshes == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, view.refreshes);
		// The loaded feature keeps the file's bytes unchanged, and readFile gives null for a file
		// that does not exist. The view is removed at the end because featureViews is static and
		// would carry over into other tests.
		assertArrayEquals("{\"feature\":1}".getBytes("utf-8"), FeatureManager.features.get(0).content);
		assertNull(FileUtils.readFile(new File(folder, "missing").getPath()));
		FeatureManager.featureViews.clear();
	}
}
