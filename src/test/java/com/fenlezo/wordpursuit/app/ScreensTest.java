/*
 * Checks three screens outside play: the inbox list of stored memos, the inbox's reply to a
 * request memo when the server cannot be reached, and the web view screen's two ways of loading
 * content.
 */
package com.fenlezo.wordpursuit.app;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {
	@Test
	public void inboxScreenListsTheStoredMemosAndActsOnThem() throws Exception {
		// The home inbox dialog is closed without acting on it, so the gift memo stays stored for
		// the inbox screen.
		homeInboxWithAGift().dismiss();

		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		ViewGroup memos = inbox.findViewById(R.id.memoContainer);
		assertEquals(1, memos.getChildCount());
		View entry = memos.getChildAt(0);
		assertEquals("for you", text(entry, R.id.txtMessage));
		// A gift entry has no skip button.
		assertEquals(View.INVISIBLE, entry.findViewById(R.id.btnSkip).getVisibility());
		entry.findViewById(R.id.btnOK).performClick();
		// Accepting credits the gift (gold goes from 3 to 8), removes the row and deletes the
		// stored memo.
		assertEquals(8, app.getGoldCoinBalance());
		assertNull(entry.getParent());
		assertEquals(0, new com.fenlezo.wordpursuit.model.Inbox(app.dbHelper).getMemos().size());
	}

	@Test
	public void inboxTellsWhenTheAskedGiftCouldNotBeSent() throws Exception {
		waitFor(() -> app.getInstallID() != 0);
		ContentValues memo = new ContentValues();
		memo.put("memo_type", "REQUEST");
		memo.put("item_type", "LIFE");
		memo.put("sender_install_key", 5);
		app.dbHelper.getWritableDatabase().insert("MEMO", null, memo);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// Pointing the server property at port 1 on the loopback address makes the send fail; the
		// old value is put back in finally.
		String server = System.setProperty("wordpursuit.server", "http://127.0.0.1:1/");
		try {
			((ViewGroup) inbox.findViewById(R.id.memoContainer)).getChildAt(0).findViewById(R.id.btnOK).performClick();
			waitFor(() -> "The gift could not be sent".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("wordpursuit.server", server);
		}
	}

	@Test
	public void webViewScreenLoadsItsUrlOrItsHtmlOnTheAssets() {
		WebViewActivity byUrl = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL, "file:///android_asset/howto.html")).setup().get();
		// A URL extra is loaded as it is.
		assertEquals("file:///android_asset/howto.html", shadowOf((WebView) byUrl.findViewById(R.id.web_view)).getLastLoadedUrl());

		WebViewActivity byData = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.DATA, "<p>Hi</p>")).setup().get();
		WebView web = byData.findViewById(R.id.web_view);
		// A DATA extra is loaded as HTML, with the assets folder as its base URL.
		assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>Hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
