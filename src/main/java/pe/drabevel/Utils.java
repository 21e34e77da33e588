package pe.drabevel;

import java.util.Random;

import robocode.AdvancedRobot;

// shared settings, tables and geometry; angles in radians, 0 north, clockwise
class Utils {
	/**
	 * Run sets this at each round's start; it is null until then.
	 */
	static AdvancedRobot robot;
	/**
	 * These are defaults for an 800 by 600 field until run reads the real size.
	 */
	static double battleFieldWidth = 800;
	static double battleFieldHeight = 600;
	// distances in pixels that aimGun keeps between the robot and the enemy
	static double closeDistance = 250;
	static double farDistance = 450;
	static boolean aggressive = false;
	static boolean flatten = false;
	static Random random = new Random();

	// segment edges of the bullet flight time, in ticks
	static double[] flightTimeBins = {0, 10, 20, 30, 40, 55, 70, 85};
	// bin edges of the guess factor, from -1 to 1
	static double[] guessFactorBins = {-1, -0.9, -0.8, -0.7, -0.6, -0.5, -0.4, -0.3, -0.2, -0.1, 0,
		0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1};
	// a segment with at least weightThresholds[k] of weight spreads a new wave with flightTimeSigmas[k]
	// (ticks) and minBandwidths[k] (guess factors)
	static double[] weightThresholds = {0, 5, 15};
	static double[] flightTimeSigmas = {12, 9, 7};
	static double[] minBandwidths = {0.3, 0.2, 0.15};

	static double normalRelativeAngle(double angle) {
		return robocode.util.Utils.normalRelativeAngle(angle);
	}

	static double normalAbsoluteAngle(double angle) {
		return robocode.util.Utils.normalAbsoluteAngle(angle);
	}

	static double absoluteBearing(double x1, double y1, double x2, double y2) {
		// Passing x before y to atan2 gives 0 for north, growing clockwise, as Robocode headings
		// do.
		return Math.atan2(x2 - x1, y2 - y1);
	}

	static double distance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	static double sign(double value) {
		return Math.signum(value);
	}

	/**
	 * The order is max, min, value; if min exceeds max, min wins.
	 */
	static double clamp(double max, double min, double value) {
		return Math.max(min, Math.min(max, value));
	}

	// above 1 when a robot at (x, y) that goes on along heading at speed (below 0: backwards) for 15
	// ticks stays 18 from each wall and 50 from the orbit centre; the margin it keeps, plus 1
	static double positionScore(double x, double y, double heading, double orbitX, double orbitY, double speed) {
		// Example: at (60, 300) heading west at 8, endX is 60 - 120 = -60, the wall margin is -78
		// and the score is -77.
		double endX = x + Math.sin(heading) * speed * 15;
		double endY = y + Math.cos(heading) * speed * 15;
		double wallMargin = Math.min(Math.min(endX, battleFieldWidth - endX), Math.min(endY, battleFieldHeight - endY)) - 18;
		return 1 + Math.min(wallMargin, distance(endX, endY, orbitX, orbitY) - 50);
	}
}
