/*
 * Shows a feed's items in a two-line list and opens an item's link on tap. onCreate wires the tap
 * handler and starts the background task with the feed address. The task collects title, link and
 * pubDate from each item element into a map. onPostExecute then runs on the UI thread and either
 * shows the failure message or puts the list into rssItems and the adapter. The tap handler reads
 * rssItems, so it sees items only after that swap.
 */
package com.example.albapowerapp.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mk.threep.albapowerapp.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Latest News: the items of the news feed (RSS 2.0), title and date; a tap opens the item's link.
 */
public class ListRSSItemsActivity extends SherlockActivity {
	// the system property of this name overrides the feed's address
	static final String FEED_URL_PROPERTY = "albapower.news.url";
	private static final String FEED_URL = "https://news.company.example/rss.xml";

	private ListView newsList = null;
	private TextView message = null;
	/**
	 * Starts empty and is replaced whole by onPostExecute; list positions index into it.
	 */
	private List<HashMap<String, String>> rssItems = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslayout);
		newsList = (ListView) findViewById(R.id.newsList);
		message = (TextView) findViewById(R.id.newsMessage);

		newsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match rssItems because the adapter shows that same list.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rssItems
						.get(position).get("link"))));
			}
		});

		// The property is looked up on each onCreate, with FEED_URL as the fallback.
		new loadRSSFeedItems().execute(System.getProperty(FEED_URL_PROPERTY,
				FEED_URL));
	}

	// reads the feed off the UI thread; null when it cannot be reached or read
	class loadRSSFeedItems extends
			AsyncTask<String, String, List<HashMap<String, String>>> {

		@Override
		protected List<HashMap<String, String>> doInBackground(String... args) {
			List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			try {
				InputStream in = new URL(args[0]).openStream();
				try {
					XmlPullParser parser = Xml.newPullParser();
					// A null encoding lets the parser detect the encoding from the stream.
					parser.setInput(in, null);
					// Non-null only between an item's start and end tags, so fields outside items,
					// such as the channel's own title, are skipped.
					HashMap<String, String> item = null;
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
							.next()) {
						// getName is null for text events, but it is dereferenced only after the
						// START_TAG or END_TAG check.
						String name = parser.getName();
						if (event == XmlPullParser.START_TAG) {
							if (name.equals("item")) {
								item = new HashMap<String, String>();
							} else if (item != null
									&& (name.equals("title")
											|| name.equals("link") || name
												.equals("pubDate"))) {
								// nextText reads up to the element's end tag; a field repeated in
								// one item keeps its last value.
								item.put(name, parser.nextText());
							}
						} else if (event == XmlPullParser.END_TAG
								&& name.equals("item")) {
							// Added at its end tag, so an item lacking a title or date still
							// appears, with those keys absent.
							items.add(item);
							item = null;
						}
					}
				} finally {
					// Closes the stream whether parsing finishes or throws.
					in.close();
				}
			} catch (Exception e) {
				// Any failure, network or XML, turns into null for onPostExecute; the "" + turns a
				// null message into printable text.
				Log.e("RSS", "" + e.getMessage(), e);
				return null;
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> items) {
			if (items == null) {
				message.setText("Cannot load the news!");
				return;
			}
			// Hidden only on success; on failure the message stays visible and shows the error
			// text.
			message.setVisibility(View.GONE);
			rssItems = items;
			// simple_list_item_2 puts the title on the first line and pubDate on the second; a
			// missing key shows as an empty line.
			newsList.setAdapter(new SimpleAdapter(ListRSSItemsActivity.this,
					items, android.R.layout.simple_list_item_2, new String[] {
							"title", "pubDate" }, new int[] {
							android.R.id.text1, android.R.id.text2 }));
		}
	}
}
