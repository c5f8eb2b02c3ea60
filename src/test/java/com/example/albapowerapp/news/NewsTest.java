/*
 * Serves a three-item RSS feed from a JDK HttpServer on a free local port and points
 * ListRSSItemsActivity at it through a system property. The test then checks the listed titles and
 * dates, and that a tap opens the item's link with ACTION_VIEW. After the server is stopped, a
 * second load must show the error message. startAndLoad waits until loading has either filled the
 * list or replaced the loading text.
 */
package com.example.albapowerapp.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.albapowerapp.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import mk.threep.albapowerapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Latest News from a feed served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Built once from item(1) to item(3), so the list should show Story 1, Story 2 and Story 3 in
	 * that order.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
			+ "<title>News</title><link>https://company.example/</link>"
			+ item(1) + item(2) + item(3) + "</channel></rss>";
	private HttpServer server;

	@Test
	public void theFeedsItemsAreListedAndATapOpensTheLink() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back through getAddress().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/feed.xml", exchange -> {
			byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
			// The declared length equals the body's byte count, so the client reads exactly the
			// whole feed.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Set before startAndLoad builds the activity, so that the load uses this address.
		System.setProperty(ListRSSItemsActivity.FEED_URL_PROPERTY,
				"http://localhost:" + server.getAddress().getPort() + "/feed.xml");

		ListRSSItemsActivity news = startAndLoad();
		ListView list = (ListView) news.findViewById(R.id.newsList);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// Each adapter item is a map keyed by the RSS element names.
			Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
			assertEquals("Story " + (i + 1), item.get("title"));
			assertEquals("Mon, 0" + (i + 1) + " Jun 2026 09:00:00 GMT", item.get("pubDate"));
		}
		assertEquals(View.GONE, news.findViewById(R.id.newsMessage).getVisibility());

		// Position 1 is the second item, so the intent must carry the second item's link.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://company.example/news/2", open.getDataString());

		// The server is stopped and nulled so that stopServer does not stop it twice. The next
		// load then has nothing to reach.
		server.stop(0);
		server = null;
		news = startAndLoad();
		assertEquals("Cannot load the news!",
				((TextView) news.findViewById(R.id.newsMessage)).getText().toString());
	}

	@After
	public void stopServer() {
		// The null check covers tests that never created a server or that already stopped it.
		if (server != null) {
			server.stop(0);
		}
	}

	private static ListRSSItemsActivity startAndLoad() throws InterruptedException {
		ListRSSItemsActivity news = Robolectric.buildActivity(ListRSSItemsActivity.class)
				.setup().get();
		ListView list = (ListView) news.findViewById(R.id.newsList);
		TextView message = (TextView) news.findViewById(R.id.newsMessage);
		String loading = news.getString(R.string.loading_news);
		// Either a set adapter (success) or a message other than the loading text (failure) ends
		// the wait.
		AppTest.waitFor(() -> list.getAdapter() != null
				|| !message.getText().toString().equals(loading));
		return news;
	}

	/**
	 * Builds one item whose title, link and date all come from n.
	 */
	private static String item(int n) {
		return "<item><title>Story " + n + "</title><link>https://company.example/news/" + n
				+ "</link><pubDate>Mon, 0" + n + " Jun 2026 09:00:00 GMT</pubDate></item>";
	}
}
