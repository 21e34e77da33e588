package pe.drabevel;

class Prediction {
	long startTime = -1;
	double startX;
	double startY;
	double baseVelocity;
	double accel;
	double startHeading;
	double turnRate;
	double lastVelocity;
	boolean hitWall;
	double decel;
	double lastX;
	String name;
	long lastTick = -1;
	double turnOffset;
	long elapsed;
	long pendingTime;
	double pendingTurn;
	boolean braking;
	double pendingSpeed;
	long eventTime;
	Point origin;
	Point destination;
	Point nearest;
	String tag;

	// predicted x position at time t; c scales the travelled distance.
	// After the first ticks the result is kept inside the battlefield walls.
	double predictX(long t, double c) {
		// T counts ticks since startTime; while startTime is still -1 it is t + 1.
		long T = t - startTime;
		// For the first four ticks heading and velocity follow T; after that both freeze at their
		// four-tick values.
		if (T < 4) {
			return startX + Math.sin(headingAt(T)) * velocityAt(T) * T * c;
		} else {
			// Clamps to 18 from each wall, matching predictY; the early branch is not clamped.
			return Utils.clamp((Utils.battleFieldWidth - 18), 18, startX + Math.sin(heading()) * velocity() * T * c);
		}
	}

	// predicted y position at time t, by the same branches as predictX
	double predictY(long t, double c) {
		long T = t - startTime;
		if (T < 4) {
			return startY + Math.cos(headingAt(T)) * velocityAt(T) * T * c;
		} else {
			return Utils.clamp((Utils.battleFieldHeight - 18), 18, startY + Math.cos(heading()) * velocity() * T * c);
		}
	}

	double velocity() {
		double starting;
		// With no base speed but a set decel, the last seen velocity is the starting speed.
		if (baseVelocity == 0 && decel != 0) {
			starting = lastVelocity;
		} else {
			starting = baseVelocity;
		}
		// Speed after four ticks of accel, kept within -8..8.
		return Math.min(8d, Math.max(-8d, starting + accel * 4));
	}

	double heading() {
		return startHeading + turnRate * 4;
	}

	double velocityAt(long T) {
		double starting;
		if (baseVelocity == 0 && decel != 0) {
			starting = lastVelocity;
		} else {
			starting = baseVelocity;
		}
		return Math.min(8d, Math.max(-8d, starting + accel * T));
	}

	double headingAt(long T) {
		return startHeading + turnRate * T;
	}

}
