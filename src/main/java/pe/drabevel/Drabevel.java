package pe.drabevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.RobocodeFileOutputStream;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

// The robot that Robocode loads: it creates Enemy, Wave, MovementPhases, Prediction and
// GuessFactorGun and drives them each scan.
public class Drabevel extends AdvancedRobot {
	// a gun segment's weight stops at MAX_WEIGHT, also the logKickProb of the data file; each wave
	// adds about WEIGHT_POWER / 2 to it
	static final double MAX_WEIGHT = 10;
	static final double WEIGHT_POWER = 1;
	/**
	 * Every shot has power 2: bullet speed 20 - 3 * 2 = 14 pixels a tick, and a hit does 4 * 2 + 2
	 * = 10 damage.
	 */
	static final double BULLET_POWER = 2;

	// kept for the whole battle; enemyName is set at its first scan
	static GuessFactorGun gun;
	static String enemyName;
	/**
	 * Trades and shots are never cleared, so shots counts every bullet of the battle, not of the
	 * round.
	 */
	static ArrayList trades = new ArrayList();
	static int shots;

	ArrayList enemyWaves = new ArrayList();
	ArrayList gunWaves = new ArrayList();
	Prediction prediction = new Prediction();
	MovementPhases phases;
	boolean shortPhase;
	double hitCount;
	double enemyEnergy;
	double lateralDirection = 1;
	/**
	 * Both onDeath and the round's end can call onRoundEnded; this flag keeps its work to once per
	 * round.
	 */
	boolean roundEnded;

	public void run() {
		// Run starts again each round, so the static Utils fields get this round's robot and field
		// size here.
		Utils.robot = this;
		Utils.battleFieldWidth = getBattleFieldWidth();
		Utils.battleFieldHeight = getBattleFieldHeight();
		// The gun is static, so only the first round creates it and later rounds go on training
		// the same statistics.
		if (gun == null) {
			gun = new GuessFactorGun();
		}
		// Gun, radar and body turn apart, so body and gun turns do not undo the radar lock.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		while (true) {
			// The radar spins until a scan sets a lock turn, and again whenever a lock turn runs
			// out without a new scan.
			if (getRadarTurnRemainingRadians() == 0) {
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			}
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		long time = getTime();
		double bearing = getHeadingRadians() + e.getBearingRadians();
		double distance = e.getDistance();
		double x = getX() + Math.sin(bearing) * distance;
		double y = getY() + Math.cos(bearing) * distance;
		// lock the radar on the enemy
		setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(bearing - getRadarHeadingRadians()));
		// The data file is named after the enemy, so stats can only load at the first scan, once
		// per battle.
		if (enemyName == null) {
			enemyName = e.getName();
			loadGun();
		}

		// the enemy's shots, seen as its energy drop since the last scan
		double drop = enemyEnergy - e.getEnergy();
		// On the first scan enemyEnergy is still 0, so the drop is negative and makes no wave;
		// later drops of 0.1 to 3 count as a bullet.
		if (prediction.startTime >= 0 && drop >= Rules.MIN_BULLET_POWER && drop <= Rules.MAX_BULLET_POWER) {
			// The bullet left a tick before the drop was seen, from where the enemy stood at the
			// last scan.
			enemyWaves.add(new Wave(time - 1, prediction.startX, prediction.startY, drop));
		}
		enemyEnergy = e.getEnergy();
		// A wave with an offset below 0 has passed the robot and no longer matters to movement.
		for (Iterator it = enemyWaves.iterator(); it.hasNext();) {
			if (((Wave) it.next()).timeOffset(getX(), getY(), time) < 0) {
				it.remove();
			}
		}

		// movement
		if (phases == null || phases.phase > 3) {
			phases = new MovementPhases(time);
			shortPhase = false;
		}
		// This Enemy models the robot itself; the enemy's position is the other robot and its
		// waves are the danger.
		Enemy self = new Enemy(time, getX(), getY(), getHeadingRadians(), getVelocity(), getEnergy(), x, y, hitCount, enemyWaves, null);
		self.aimGun(self.calculateAim(phases, shortPhase));
		setTurnLeftRadians(self.aimOffset);
		// Clamp takes max, min, value, so the top speed stays within 0 to 8 whatever bestFactor
		// is.
		setMaxVelocity(Utils.clamp(Rules.MAX_VELOCITY, 0, self.bestFactor));
		setAhead(self.orientation);

		// learn from the robot's own bullet waves that reached the enemy
		for (Iterator it = gunWaves.iterator(); it.hasNext();) {
			GunWave w = (GunWave) it.next();
			// An offset of 0 or less means the wave has reached the enemy's current position.
			if (w.timeOffset(x, y, time) <= 0) {
				// This is the maximum escape angle: asin(8 / 14) is about 0.608 radians for power
				// 2.
				double escape = Math.asin(Rules.MAX_VELOCITY / w.bulletSpeed);
				double waveDistance = Utils.distance(w.originX, w.originY, x, y);
				// Multiplying by the lateral direction at firing makes a positive factor mean the
				// enemy kept going the way it went.
				double gf = Utils.normalRelativeAngle(Utils.absoluteBearing(w.originX, w.originY, x, y) - w.bearing) / escape * w.lateralDirection;
				// The asin bound is not exact, so gf is clamped. 36 / distance / escape is the
				// robot's width in guess factors: at 400 pixels, 36 / 400 / 0.608 is about 0.15.
				gun.recordWave(Utils.clamp(1, -1, gf), 36 / waveDistance / escape, time - w.fireTime, MAX_WEIGHT, WEIGHT_POWER, true, e.getVelocity() == 0);
				it.remove();
			}
		}

		// the enemy's motion for the flight time prediction
		double heading = e.getHeadingRadians();
		if (prediction.startTime >= 0) {
			// Two scans in one tick would divide by 0, so at least 1 tick is used.
			long ticks = Math.max(1, time - prediction.startTime);
			prediction.accel = (e.getVelocity() - prediction.baseVelocity) / ticks;
			prediction.turnRate = Utils.normalRelativeAngle(heading - prediction.startHeading) / ticks;
		}
		// This copy must come before baseVelocity is overwritten below.
		prediction.lastVelocity = prediction.baseVelocity;
		prediction.startTime = time;
		prediction.startX = x;
		prediction.startY = y;
		prediction.startHeading = heading;
		prediction.baseVelocity = e.getVelocity();

		// This is 0 when the enemy stops or moves straight along the line between the robots; then
		// the last side is kept.
		double lateral = Utils.sign(e.getVelocity() * Math.sin(heading - bearing));
		if (lateral != 0) {
			lateralDirection = lateral;
		}
		if (getGunHeat() == 0) {
			Bullet bullet = setFireBullet(BULLET_POWER);
			// The bullet is null when the gun did not fire; only a real bullet gets a wave and
			// counts in shots.
			if (bullet != null) {
				shots++;
				gunWaves.add(new GunWave(time, getX(), getY(), bullet.getPower(), bearing, lateralDirection));
			}
		}
		double speed = Rules.getBulletSpeed(BULLET_POWER);
		// For example, 400 pixels at 14 a tick gives 29 ticks; the enemy's predicted place at that
		// tick sets flightTime.
		long arrival = time + Math.round(distance / speed);
		double flightTime = Utils.distance(getX(), getY(), prediction.predictX(arrival, 1), prediction.predictY(arrival, 1)) / speed;
		int segment = 0;
		// Eight edges make segments 0 to 6. The loop stops at 6, so 85 ticks or more stays in the
		// last segment; 25 ticks gives segment 2.
		while (segment < Utils.flightTimeBins.length - 2 && flightTime >= Utils.flightTimeBins[segment + 1]) {
			segment++;
		}
		// This turns the bin's guess factor back into an angle, on the side the enemy is moving
		// now.
		double aim = bearing + gun.binCenter(segment) * lateralDirection * Math.asin(Rules.MAX_VELOCITY / speed);
		setTurnGunRightRadians(Utils.normalRelativeAngle(aim - getGunHeadingRadians()));
	}

	public void onHitByBullet(HitByBulletEvent e) {
		hitCount++;
		// This lets the current phase end early, until the next set of phases is drawn.
		shortPhase = true;
	}

	public void onBulletHit(BulletHitEvent e) {
		trade(e.getBullet(), Rules.getBulletDamage(e.getBullet().getPower()));
	}

	public void onBulletMissed(BulletMissedEvent e) {
		trade(e.getBullet(), 0);
	}

	public void onBulletHitBullet(BulletHitBulletEvent e) {
		trade(e.getBullet(), 0);
	}

	void trade(Bullet bullet, double damage) {
		// The round goes in as barIndex, damage as result, power as weight, the battle's shot
		// count as total and the enemy's last velocity as direction.
		trades.add(new Trade(getRoundNum(), damage, bullet.getPower(), shots, prediction.baseVelocity));
	}

	public void onRoundEnded(RoundEndedEvent e) {
		if (roundEnded) {
			return;
		}
		roundEnded = true;
		SignalScore score = new SignalScore(trades, getRoundNum());
		out.println("Shots: hit ratio " + score.hitRatio + ", zero ratio " + score.zeroRatio + ", score " + score.score);
		// With no scan there is no enemy name, and so no file to write.
		if (enemyName == null) {
			return;
		}
		try {
			// A robot writes its data directory through RobocodeFileOutputStream; the file is
			// rewritten whole each round.
			DataOutputStream file = new DataOutputStream(new RobocodeFileOutputStream(getDataFile(enemyName)));
			gun.save(file, MAX_WEIGHT);
			file.close();
		} catch (IOException ex) {
			// A failed save is only printed to the robot's console.
			ex.printStackTrace(out);
		}
	}

	// a robot that dies gets no RoundEndedEvent (but in the round's last turn): its round ends here
	public void onDeath(DeathEvent e) {
		// The event is null here, so onRoundEnded must not read it.
		onRoundEnded(null);
	}

	// the gun's statistics from an earlier battle against this enemy, if there are any
	void loadGun() {
		File data = getDataFile(enemyName);
		// If the file is missing or empty, the gun starts untrained.
		if (!data.exists() || data.length() == 0) {
			return;
		}
		try {
			DataInputStream file = new DataInputStream(new FileInputStream(data));
			gun.load(file, MAX_WEIGHT);
			file.close();
			out.println("Loaded gun stats for " + enemyName);
		} catch (IOException ex) {
			ex.printStackTrace(out);
		}
	}

	// one of the robot's own bullets, with the bearing to the enemy and its lateral direction at firing
	static class GunWave extends Wave {
		double bearing;
		double lateralDirection;

		GunWave(long time, double x, double y, double power, double bearing, double lateralDirection) {
			super(time, x, y, power);
			this.bearing = bearing;
			this.lateralDirection = lateralDirection;
		}
	}
}
