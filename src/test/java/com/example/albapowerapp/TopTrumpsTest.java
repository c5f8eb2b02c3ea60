/*
 * Plays Top Trumps rounds against the phone with a seeded TopTrumpsActivity.random, so every run
 * deals the same cards. The figures and card counts are read back from the screen text. The first
 * test checks how each round moves cards or leaves them in place. The second test plays random
 * buttons until the game ends and checks the final message and the disabled buttons.
 */
package com.example.albapowerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import mk.threep.albapowerapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Top Trumps rounds and the end of a game. */
@RunWith(RobolectricTestRunner.class)
public class TopTrumpsTest extends AppTest {
	private static final int[] FIGURES = { R.id.figureBtn1, R.id.figureBtn2,
			R.id.figureBtn3, R.id.figureBtn4 };

	@Test
	public void theHigherFigureTakesBothCardsAndADrawKeepsTheCounts() {
		// The seed must be set before start so that the deck is dealt from it.
		TopTrumpsActivity.random = new Random(7);
		TopTrumpsActivity game = start(TopTrumpsActivity.class);
		assertEquals("Your cards: 4  Phone's cards: 4", text(game, R.id.cardCounts));
		boolean decided = false, drawn = false;
		// The loop stops once both a decided round and a draw have been seen, or after 50 rounds.
		// The final assert fails if this seed never gives one of them.
		for (int round = 0; round < 50 && !(decided && drawn); round++) {
			int[] before = counts(game);
			// the pressure ratio: several cards share a figure
			double mine = figure(text(game, R.id.figureBtn3));
			click(game, R.id.figureBtn3);
			double theirs = figure(text(game, R.id.phoneCard));
			// For example, mine 1.5 and theirs 1.2 gives won = 1: your count rises by one and the
			// phone's falls by one. A draw changes neither count.
			int won = mine > theirs ? 1 : mine < theirs ? -1 : 0;
			decided |= won != 0;
			drawn |= won == 0;
			assertEquals(before[0] + won, counts(game)[0]);
			assertEquals(before[1] - won, counts(game)[1]);
			assertEquals(won > 0 ? "You won this round!" : won < 0 ? "The phone won this round!"
					: "A draw!", text(game, R.id.roundResult));
		}
		assertTrue(decided && drawn);
	}

	@Test
	public void aGamePlayedToItsEndAnnouncesTheWinner() {
		TopTrumpsActivity.random = new Random(3);
		TopTrumpsActivity game = start(TopTrumpsActivity.class);
		Random player = new Random(5);
		// A second seeded Random picks the buttons. The loop ends when the first button is
		// disabled, which marks the end of the game, or after 1000 rounds.
		for (int round = 0; round < 1000 && game.findViewById(FIGURES[0]).isEnabled(); round++) {
			click(game, FIGURES[player.nextInt(FIGURES.length)]);
		}
		int[] counts = counts(game);
		// A product of zero means one side holds no cards. All 8 cards with you means you won.
		assertEquals(0, counts[0] * counts[1]);
		assertEquals(counts[0] == 8 ? "You won the game!" : "The phone won the game!",
				text(game, R.id.roundResult));
		for (int id : FIGURES) {
			assertFalse(game.findViewById(id).isEnabled());
		}
	}

	// the number after the last ": "
	private static double figure(String text) {
		// For example, "Ratio: 1.5": the +2 skips past ": ", leaving "1.5" to parse.
		return Double.parseDouble(text.substring(text.lastIndexOf(": ") + 2));
	}

	private static int[] counts(TopTrumpsActivity game) {
		// Splitting "Your cards: 4  Phone's cards: 4" on runs of spaces gives six words, so the
		// two counts sit at indexes 2 and 5.
		String[] words = text(game, R.id.cardCounts).split(" +");
		return new int[] { Integer.parseInt(words[2]), Integer.parseInt(words[5]) };
	}
}
