package pe.drabevel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for Enemy's choice of wave, its stepping and flipping of movement phases and its
 * orbit near a wall, on hand-placed waves and a fixed 800 by 600 field.
 */
public class EnemyTest {
	@Before
	public void field() {
		// Utils keeps the field size in statics shared by every test and by the robot, so it is
		// reset before each test.
		Utils.battleFieldWidth = 800;
		Utils.battleFieldHeight = 600;
	}

	@Test
	public void nearestWaveSkipsActiveAndFarWaves() {
		Wave far = new Wave(100, 400, 0, 2);
		Wave near = new Wave(100, 400, 200, 2);
		Wave passed = new Wave(100, 400, 290, 2);
		passed.active = true;
		Wave tooFar = new Wave(4000, 400, 250, 2);
		Enemy e = new Enemy(100, 400, 300, 0, 0, 100, 700, 300, 0,
			new ArrayList(Arrays.asList(far, passed)), new ArrayList(Arrays.asList(near, tooFar)));
		// near is 100 from the robot at (400, 300) and far is 300; passed is marked active and
		// tooFar is fired at tick 4000, so near is the expected pick.
		assertSame(near, e.nearestWave());
		// With tooFar as the only wave, no wave is expected.
		assertNull(new Enemy(100, 400, 300, 0, 0, 100, 700, 300, 0, new ArrayList(Arrays.asList(tooFar)), null).nearestWave());
	}

	/**
	 * Fixed directions and equal 30-tick durations make calculateAim's results exact instead of
	 * random.
	 */
	MovementPhases phases(long start) {
		MovementPhases p = new MovementPhases(start);
		p.phaseOneDirection = 1.5;
		p.phaseTwoDirection = -2;
		p.phaseThreeDirection = 1;
		p.phaseOneDuration = p.phaseTwoDuration = p.phaseThreeDuration = 30;
		return p;
	}

	@Test
	public void calculateAimStepsPhases() {
		// heading north with the other robot to the east: no flip
		Enemy e = new Enemy(121, 400, 300, 0, 0, 100, 700, 300, 0, null, null);
		MovementPhases p = phases(100);
		// At tick 121 the aim is expected to switch to phase two's direction of -2, and phase two
		// is expected to start then.
		assertEquals(-2, e.calculateAim(p, false), 1e-9);
		assertEquals(2, p.phase);
		assertEquals(121, p.phaseTwoStart);

		e.currentTime = 127;
		// Six ticks into phase two the phase is expected to stay put.
		assertEquals(-2, e.calculateAim(p, false), 1e-9);
		assertEquals(2, p.phase);
		// With shortPhase set, the phase is expected to move on to three at once.
		assertEquals(1, e.calculateAim(p, true), 1e-9);
		assertEquals(3, p.phase);
	}

	@Test
	public void calculateAimFlipsWhenHeadingAtTheOther() {
		// Heading east (pi / 2) straight at the other robot, which is due east at (700, 300), all
		// three phase directions are expected to flip sign.
		Enemy e = new Enemy(101, 400, 300, Math.PI / 2, 0, 100, 700, 300, 0, null, null);
		MovementPhases p = phases(100);
		assertEquals(-1.5, e.calculateAim(p, false), 1e-9);
		assertEquals(-1.5, p.phaseOneDirection, 1e-9);
		assertEquals(2, p.phaseTwoDirection, 1e-9);
		assertEquals(-1, p.phaseThreeDirection, 1e-9);
	}

	@Test
	public void aimGunAndAdvanceKeepOffTheWall() {
		// close to the west wall, where the orbit turns it round to back into the wall
		Enemy e = new Enemy(0, 60, 300, 0.75 * Math.PI, 8, 100, 400, 300, 0, null, null);
		// 200 ticks of orbiting at speed 8 give the wall many chances to be hit.
		for (int i = 0; i < 200; i++) {
			e.aimGun(1);
			e.advance();
			// 18 is the wall margin that Utils.positionScore also keeps; 782 and 582 are the field
			// size less 18.
			assertTrue("x " + e.enemyX, e.enemyX > 18 && e.enemyX < 782);
			assertTrue("y " + e.enemyY, e.enemyY > 18 && e.enemyY < 582);
		}
		// The robot must still be moving at the end, not stalled against the wall.
		assertTrue(Math.abs(e.velocity) > 0);
	}
}
