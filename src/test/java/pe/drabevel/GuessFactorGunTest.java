package pe.drabevel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Unit tests for GuessFactorGun: the bin it falls back to when untrained, how recorded waves raise
 * bins and segment weights, and a save and load through byte streams.
 */
public class GuessFactorGunTest {
	// waves as the robot records them: 20 ticks of flight, a robot width of 0.15 guess factors
	static GuessFactorGun trained(double gf) {
		GuessFactorGun gun = new GuessFactorGun();
		// A flight time of 25 falls between flightTimeBins edges 20 and 30, so all thirty waves
		// land in segment 2.
		for (int i = 0; i < 30; i++) {
			gun.recordWave(gf, 0.15, 25, Drabevel.MAX_WEIGHT, Drabevel.WEIGHT_POWER, true, false);
		}
		return gun;
	}

	@Test
	public void untrainedGunFallsBackToAFixedBin() {
		GuessFactorGun gun = new GuessFactorGun();
		// Bin 15 spans guess factors 0.5 to 0.6, so its centre is 0.55.
		assertEquals(15, gun.highestBin(2));
		assertEquals(0.55, gun.binCenter(2), 1e-9);
		assertEquals(15, gun.lowestBin(2));
	}

	@Test
	public void lowestBinIsTheLeastSeenFromBinTen() {
		// bins 7 to 12 are raised, 13 to 19 stay 0
		assertEquals(13, trained(0.05).lowestBin(2));
	}

	@Test
	public void recordWaveRaisesTheBinSeen() {
		GuessFactorGun gun = trained(-0.42);
		// -0.42 lies in bin 5, between -0.5 and -0.4, whose centre is -0.45.
		assertEquals(-0.45, gun.binCenter(2), 1e-9);
		assertTrue(gun.segmentWeights[2] > 0);
		// a far segment is not touched
		assertEquals(0, gun.segmentWeights[6], 0);
		assertEquals(15, gun.highestBin(6));
		// the enemy standing still pulls the bin down
		double before = gun.dangerStats[2][5];
		gun.recordWave(-0.42, 0.15, 25, Drabevel.MAX_WEIGHT, Drabevel.WEIGHT_POWER, true, true);
		assertTrue(gun.dangerStats[2][5] < before);
	}

	@Test
	public void saveAndLoadKeepTheStatistics() throws Exception {
		GuessFactorGun gun = trained(0.35);
		// A flight time of 50 falls between edges 40 and 55, so this wave trains segment 4 as
		// well.
		gun.recordWave(-0.65, 0.2, 50, Drabevel.MAX_WEIGHT, Drabevel.WEIGHT_POWER, true, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		gun.save(new DataOutputStream(bytes), Drabevel.MAX_WEIGHT);
		GuessFactorGun loaded = new GuessFactorGun();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), Drabevel.MAX_WEIGHT);
		for (int dt = 0; dt < Utils.flightTimeBins.length - 1; dt++) {
			assertEquals(gun.highestBin(dt), loaded.highestBin(dt));
			// Weights are expected back within MAX_WEIGHT / 16384 of their values, not exactly.
			assertEquals(gun.segmentWeights[dt], loaded.segmentWeights[dt], Drabevel.MAX_WEIGHT / 16384);
		}
	}
}
