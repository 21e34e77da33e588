/*
 * Runs the robot in the Robocode engine twice, three rounds each on an 800 by 600 field against
 * sample.Walls, with one Battle listener per run that gathers the robot's results, console output
 * and distance travelled. The stored data file is deleted before the first battle, so only the
 * second battle can load what the first saved. The tests then check that the robot loads, moves
 * and deals damage, that every round prints its shot statistics, and that the statistics are
 * handed from the first battle to the second.
 */
package pe.drabevel;

import static org.junit.Assert.*;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

// two battles in a row against sample.Walls, in Robocode itself
public class DrabevelBattleTest {
	/**
	 * Where the test expects the robot's data file for sample.Walls to be written.
	 */
	static final File DATA = new File("target/classes/pe/drabevel/Drabevel.data/sample.Walls");
	static Battle first;
	static Battle second;
	static boolean savedAfterFirst;

	static class Battle extends BattleAdaptor {
		BattleResults results;
		StringBuilder console = new StringBuilder();
		double travelled;
		/**
		 * A negative x marks that no position has been seen yet, so the first turn adds no
		 * distance.
		 */
		double lastX = -1;
		double lastY;

		public void onBattleCompleted(BattleCompletedEvent e) {
			for (BattleResults r : e.getIndexedResults()) {
				// Matched by prefix, since the repository pattern below also uses Drabevel*.
				if (r.getTeamLeaderName().startsWith("pe.drabevel.Drabevel")) {
					results = r;
				}
			}
		}

		public void onTurnEnded(TurnEndedEvent e) {
			for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
				if (robot.getName().startsWith("pe.drabevel.Drabevel")) {
					console.append(robot.getOutputStreamSnapshot());
					// the engine does not wait for a dead robot's thread: give its onDeath time, as a shown battle does
					if (robot.getState() == RobotState.DEAD) {
						try {
							Thread.sleep(2);
						} catch (InterruptedException ex) {
						}
					}
					// Sums straight-line steps between turns, so a round's start jump is counted
					// only if it happens between two turns seen here.
					if (lastX >= 0) {
						travelled += Utils.distance(lastX, lastY, robot.getX(), robot.getY());
					}
					lastX = robot.getX();
					lastY = robot.getY();
				}
			}
		}
	}

	static Battle run(RobocodeEngine engine) {
		Battle battle = new Battle();
		engine.addBattleListener(battle);
		// Three rounds; true makes runBattle block until the battle is over, so the results are in
		// place when run returns.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
			engine.getLocalRepository("pe.drabevel.Drabevel*,sample.Walls")), true);
		// Removing the listener keeps the second battle's events out of the first battle's record.
		engine.removeBattleListener(battle);
		return battle;
	}

	@BeforeClass
	public static void battles() {
		// Starts from no stored statistics, so the first battle cannot load any.
		DATA.delete();
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		first = run(engine);
		// Checked between the two runs, because the second battle writes the file again.
		savedAfterFirst = DATA.length() > 0;
		second = run(engine);
		engine.close();
	}

	@Test
	public void robotLoadsMovesAndHits() {
		assertNotNull("Drabevel did not load", first.results);
		assertTrue(first.results.getBulletDamage() > 0);
		// Over three rounds more than 1000 pixels of movement is expected.
		assertTrue(first.travelled > 1000);
		assertFalse(first.console.toString(), first.console.toString().contains("BUG"));
	}

	@Test
	public void roundEndsPrintShotStatistics() {
		Matcher m = Pattern.compile("Shots: hit ratio (\\S+), zero ratio (\\S+), score (\\S+)").matcher(first.console);
		int rounds = 0;
		while (m.find()) {
			rounds++;
			double hitRatio = Double.parseDouble(m.group(1));
			assertTrue(m.group(), hitRatio >= 0 && hitRatio <= 1);
		}
		// One line per round is expected, which needs onRoundEnded to print even in rounds the
		// robot loses, through onDeath.
		assertEquals(3, rounds);
	}

	@Test
	public void secondBattleLoadsWhatTheFirstSaved() {
		assertTrue(savedAfterFirst);
		assertFalse(first.console.toString().contains("Loaded gun stats"));
		assertTrue(second.console.toString(), second.console.toString().contains("Loaded gun stats for sample.Walls"));
	}
}
