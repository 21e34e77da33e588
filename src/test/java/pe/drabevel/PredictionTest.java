package pe.drabevel;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for Prediction's path forecast: a straight run from (400, 300) at speed 8 and 30
 * degrees, a turning and slowing run, and clamping at the walls.
 */
public class PredictionTest {
	Prediction p = new Prediction();

	@Before
	public void straightPath() {
		Utils.battleFieldWidth = 800;
		Utils.battleFieldHeight = 600;
		p.startTime = 100;
		p.startX = 400;
		p.startY = 300;
		p.startHeading = Math.toRadians(30);
		p.baseVelocity = 8;
	}

	@Test
	public void earlyAndLateBranchesAgreeOnAStraightPath() {
		for (long t = 101; t <= 106; t++) {
			double d = 8 * (t - 100);
			assertEquals(400 + Math.sin(p.startHeading) * d, p.predictX(t, 1), 1e-9);
			assertEquals(300 + Math.cos(p.startHeading) * d, p.predictY(t, 1), 1e-9);
		}
	}

	@Test
	public void earlyBranchFollowsTheTurnAndLateIsClamped() {
		p.turnRate = 0.1;
		p.accel = -1;
		double h = p.startHeading + 0.2;
		// With turnRate 0.1 and accel -1, two ticks give a heading 0.2 further round and a speed
		// of 6 over a distance of 2 ticks.
		assertEquals(400 + Math.sin(h) * 6 * 2, p.predictX(102, 1), 1e-9);
		assertEquals(300 + Math.cos(h) * 6 * 2, p.predictY(102, 1), 1e-9);
		p.turnRate = 0;
		p.accel = 0;
		// 100 ticks at speed 8 would leave the field, so the point is expected to stop 18 short of
		// the east and north walls.
		assertEquals(782, p.predictX(200, 1), 1e-9);
		assertEquals(582, p.predictY(200, 1), 1e-9);
	}
}
