package pe.drabevel;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Unit tests for SignalScore on six trades over rounds 3 to 5, scored at round 5, where only
 * rounds 4 and 5 count.
 */
public class SignalScoreTest {
	static ArrayList trades(double referenceDirection) {
		ArrayList trades = new ArrayList();
		// two rounds back: not counted
		trades.add(new Trade(3, 16, 3, 1, 1));
		trades.add(new Trade(4, 0, 2, 2, 1));
		// the reference
		trades.add(new Trade(4, 10, 2, 3, referenceDirection));
		trades.add(new Trade(5, 10, 2, 4, 1));
		trades.add(new Trade(5, 4, 1, 5, 1));
		trades.add(new Trade(5, 0, 2, 6, 1));
		return trades;
	}

	@Test
	public void countsHitsAndZerosFromThePreviousRoundOn() {
		SignalScore s = new SignalScore(trades(1), 5);
		assertEquals(10, s.bestValue, 0);
		assertEquals(1 / 5.0, s.hitRatio, 1e-9);
		// Two of the five counted trades, one in round 4 and one in round 5, have a result of 0.
		assertEquals(2 / 5.0, s.zeroRatio, 1e-9);
		assertEquals(10 * 5 / 5.0 / 8, s.score, 1e-9);
	}

	@Test
	public void scoreTurnsWhenTheReferenceGoesAgainstItsDirection() {
		SignalScore s = new SignalScore(trades(-1), 5);
		// With the reference direction reversed, the score is expected to turn negative and to
		// change in size.
		assertEquals(-10 * 3 / 5.0 / 8, s.score, 1e-9);
	}
}
