package pe.drabevel;

// three movement phases, each with a direction (sign = side, size about 1 to 3) and a duration
// in ticks, drawn at random; Enemy.calculateAim steps through them
class MovementPhases {
	int phase = 1;
	long phaseOneStart;
	long phaseTwoStart;
	long phaseThreeStart;
	double phaseOneDirection = randomDirection();
	double phaseTwoDirection = randomDirection();
	double phaseThreeDirection = randomDirection();
	double phaseOneDuration = randomDuration();
	double phaseTwoDuration = randomDuration();
	double phaseThreeDuration = randomDuration();

	/**
	 * Only phase one's start is known here; calculateAim sets the later starts as the phases
	 * advance.
	 */
	MovementPhases(long currentTime) {
		phaseOneStart = currentTime;
	}

	static double randomDirection() {
		// The size is 1 + 2 * [0, 1), so from 1 up to 3, and either sign is equally likely.
		return (Utils.random.nextBoolean() ? 1 : -1) * (1 + 2 * Utils.random.nextDouble());
	}

	static double randomDuration() {
		// The duration runs from 10 up to 30 ticks.
		return 10 + 20 * Utils.random.nextDouble();
	}
}
