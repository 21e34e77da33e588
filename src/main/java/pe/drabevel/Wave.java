/*
 * Records a bullet wave's origin, fire time and speed from its power, and says how many ticks
 * remain before it reaches a point. The active flag can be saved and restored for simulation
 * rollbacks.
 */
package pe.drabevel;

class Wave {
	double bulletSpeed;
	long fireTime;
	double originY;
	double originX;
	double power;
	boolean active = false;
	boolean savedActive = false;

	Wave(long systemTime, double scanX, double scanY, double bulletPower) {
		fireTime = systemTime;
		originX = scanX;
		originY = scanY;
		power = bulletPower;
		// Power 3 gives speed 11; power 0.1 gives 19.7.
		bulletSpeed = 20 - power * 3;
	}

	double timeOffset(double currentX, double currentY, long currentTime) {
		double done = currentTime - fireTime;
		// Positive until the wave reaches the point, negative once it has passed.
		return Utils.distance(originX, originY, currentX, currentY) / bulletSpeed - done;
	}

	// bearing from the wave origin to the enemy, folded into +/- 45 degrees
	// and signed by the enemy's direction of travel
	double angleOffset(double enemyX, double enemyY, double lastRecordedVelocity) {
		
		double absAngle = Utils.absoluteBearing(originX, originY, enemyX, enemyY);

		return ((absAngle + Math.PI + Math.PI / 4) % (Math.PI / 2) - Math.PI / 4) * Utils.sign(lastRecordedVelocity);
	}


	void saveState() {
		savedActive = active;
	}

	void restoreState() {
		active = savedActive;
	}

}
