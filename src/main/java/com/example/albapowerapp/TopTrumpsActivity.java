/*
 * Runs a card game between the player and the phone. onCreate shuffles the card strings from
 * resources, splits each into a name and four figures, and deals them alternately into two queues.
 * Each figure button then polls both top cards, compares that figure as a number and appends both
 * cards to the winner's queue. showCards redraws after every change and disables the buttons once
 * either queue is empty, which keeps onClick from polling an empty queue.
 */
package com.example.albapowerapp;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import mk.threep.albapowerapp.R;

/**
 * Top Trumps against the phone. Each card is a name and four figures (res/values/cards.xml); the
 * higher chosen figure takes both top cards to the bottom of the winner's pile.
 */
public class TopTrumpsActivity extends SherlockActivity implements OnClickListener {
	// shuffles the deck
	static Random random = new Random();

	/**
	 * Button order fixes the figure: button i compares card element i + 1, since element 0 of a
	 * card is its name.
	 */
	private static final int[] FIGURE_BUTTONS = { R.id.figureBtn1,
			R.id.figureBtn2, R.id.figureBtn3, R.id.figureBtn4 };

	private String[] figureNames;
	/**
	 * The head of each queue is the card in play, and won cards join the tail.
	 */
	private LinkedList<String[]> playerCards = new LinkedList<String[]>();
	private LinkedList<String[]> phoneCards = new LinkedList<String[]>();
	private TextView playerCard = null, phoneCard = null, roundResult = null,
			cardCounts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toptrumps);
		playerCard = (TextView) findViewById(R.id.playerCard);
		phoneCard = (TextView) findViewById(R.id.phoneCard);
		roundResult = (TextView) findViewById(R.id.roundResult);
		cardCounts = (TextView) findViewById(R.id.cardCounts);
		for (int id : FIGURE_BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}

		figureNames = getResources().getStringArray(R.array.figure_names);
		List<String> deck = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.engine_cards)));
		// Shuffled with the shared Random. Dealing then alternates, so with 7 cards the player
		// gets indices 0, 2, 4 and 6, four cards in all, and the phone gets three.
		Collections.shuffle(deck, random);
		// deal one card each in turn
		for (int i = 0; i < deck.size(); i++) {
			(i % 2 == 0 ? playerCards : phoneCards).add(deck.get(i).split(","));
		}
		showCards();
	}

	// a figure button: compare that figure of both top cards
	@Override
	public void onClick(View v) {
		int figure = 1;
		// Maps the clicked id to its figure number, 1 to 4; the view must be one of
		// FIGURE_BUTTONS, which holds since only those get this listener.
		while (FIGURE_BUTTONS[figure - 1] != v.getId()) {
			figure++;
		}
		String[] mine = playerCards.poll();
		String[] theirs = phoneCards.poll();
		// Figures are compared as doubles, so "12.5" against "9" gives 3.5 and the player wins.
		// Every card needs five comma-separated parts for this indexing.
		double difference = Double.parseDouble(mine[figure])
				- Double.parseDouble(theirs[figure]);
		// The phone's card is revealed only after the pick, with just the compared figure.
		phoneCard.setText("Phone's card: " + theirs[0] + ", "
				+ figureNames[figure - 1] + ": " + theirs[figure]);

		if (difference > 0) {
			// The winner's own card goes back first, then the card it took.
			playerCards.add(mine);
			playerCards.add(theirs);
			roundResult.setText("You won this round!");
		} else if (difference < 0) {
			phoneCards.add(theirs);
			phoneCards.add(mine);
			roundResult.setText("The phone won this round!");
		} else {
			// a draw: each side keeps its own card
			playerCards.add(mine);
			phoneCards.add(theirs);
			roundResult.setText("A draw!");
		}
		showCards();
	}

	// the counts, and the player's top card until one side holds every card
	private void showCards() {
		cardCounts.setText("Your cards: " + playerCards.size()
				+ "  Phone's cards: " + phoneCards.size());
		// An empty queue ends the game; the top card is not drawn, since peek would give null.
		if (playerCards.isEmpty() || phoneCards.isEmpty()) {
			roundResult.setText(phoneCards.isEmpty() ? "You won the game!"
					: "The phone won the game!");
			for (int id : FIGURE_BUTTONS) {
				findViewById(id).setEnabled(false);
			}
			return;
		}
		String[] card = playerCards.peek();
		playerCard.setText(card[0]);
		// Each button pairs figure name i with card element i + 1.
		for (int i = 0; i < FIGURE_BUTTONS.length; i++) {
			((Button) findViewById(FIGURE_BUTTONS[i])).setText(figureNames[i]
					+ ": " + card[i + 1]);
		}
	}
}
