package pe.drabevel;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Unit tests for Wave's tick count to reach a point and its signed angle offset.
 */
public class WaveTest {
	@Test
	public void timeOffsetCountsTicksStillToGo() {
		Wave w = new Wave(10, 0, 0, 2);
		// Power 2 gives a bullet speed of 20 - 3 * 2 = 14.
		assertEquals(14, w.bulletSpeed, 1e-9);
		// At tick 12 the wave has gone 28, and the point 70 away needs (70 - 28) / 14 = 3 more
		// ticks.
		assertEquals(3, w.timeOffset(0, 70, 12), 1e-9);
		// At tick 16 the wave has gone 84, past the point 70 away, giving (70 - 84) / 14 = -1.
		assertEquals(-1, w.timeOffset(42, 56, 16), 1e-9);
	}

	@Test
	public void angleOffsetFoldsAndSigns() {
		Wave w = new Wave(0, 0, 0, 1);
		double a = Math.toRadians(30);
		assertEquals(a, w.angleOffset(Math.sin(a) * 100, Math.cos(a) * 100, 5), 1e-9);
		double b = Math.toRadians(100);
		assertEquals(Math.toRadians(-10), w.angleOffset(Math.sin(b) * 100, Math.cos(b) * 100, -5), 1e-9);
	}
}
