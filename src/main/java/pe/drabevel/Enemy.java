/*
 * Simulates an enemy robot tick by tick against two lists of bullet waves, for movement
 * prediction. calculateAim turns the MovementPhases into a signed direction, and aimGun uses it
 * with the nearest wave to choose a turn (aimOffset), a travel sense (orientation) and a speed cap
 * (bestFactor). advance then applies those for one tick, so aimGun must run before each advance.
 * saveState and restoreState snapshot the enemy's motion and every wave's active flag, so a
 * simulated run can be rolled back.
 */
package pe.drabevel;

import java.util.ArrayList;
import java.util.Iterator;

class Enemy {
  long currentTime;
  double enemyX;
  double enemyY;
  double heading;
  double velocity;
  double energy;
  double ownX;
  double ownY;
  double hitCount;
  /**
   * Raw lists of Wave; either may be null, and every method checks for that before iterating.
   */
  ArrayList forwardWaves;
  ArrayList backwardWaves;
  
  // state kept by saveState()
  long savedTime;
  double savedX;
  double savedY;
  double savedHeading;
  double savedVelocity;
  double savedEnergy;
  // movement chosen by aimGun()
  double bestFactor;
  double aimOffset;
  double orientation;
  
  
  Enemy(long currentTime, double enemyX, double enemyY, double heading, double velocity, double energy,
    double ownX, double ownY, double hitCount,
    ArrayList fwaves, ArrayList bwaves
    ) 
  {
    this.currentTime=currentTime;
    this.enemyX=enemyX;
    this.enemyY=enemyY;
    this.heading=heading;
    this.velocity=velocity;
    this.energy=energy;
    this.ownX=ownX;
    this.ownY=ownY;
    this.hitCount=hitCount;


    // The lists are stored by reference, not copied, so waves added to them later are seen here.
    this.forwardWaves=fwaves;
    this.backwardWaves=bwaves;
  }

  
  /**
   * Considers only waves whose active flag is false and returns the one with the smallest
   * timeOffset below 200, or null. A wave that has already passed has a negative offset and so
   * wins: offsets 12 and -3 give the -3 wave. On equal offsets the backward list's wave wins,
   * since the test is strict.
   */
  Wave nearestWave() {
    Wave bestWave = null;
    double shortest = 200;
    
	if (backwardWaves!=null) {
		for (Iterator it = backwardWaves.iterator(); it.hasNext();) {
		  Wave w = (Wave)it.next();
		  if (w.active == false) {
			double dist = w.timeOffset(enemyX, enemyY, currentTime);    
			if (dist < shortest) {
			  shortest = dist;
			  bestWave = w;
			}
		  }
		}
	}
    if (forwardWaves!=null) {
    for (Iterator it = forwardWaves.iterator(); it.hasNext();) {
      Wave w = (Wave)it.next();
      if (w.active == false) {
        double dist = w.timeOffset(enemyX, enemyY, currentTime);    
        if (dist < shortest) {
          shortest = dist;
          bestWave = w;
        }
      }
    }
	}
    return bestWave;
  }

  /**
   * Returns the wave fired most recently at or before when: T is the age, negative ages are
   * skipped, and ages of 2000 or more are never chosen.
   */
  Wave latestWaveBefore(long when) {
    Wave bestWave = null;
    double firstTime = 2000;
    
    if (backwardWaves!=null) {
    for (Iterator it = backwardWaves.iterator(); it.hasNext();) {
      Wave w = (Wave)it.next();
      double T = when - w.fireTime;
      if (T < firstTime && T >= 0) {
        firstTime = T;
        bestWave = w;
      }
    }
	}
    if (forwardWaves!=null) {
    for (Iterator it = forwardWaves.iterator(); it.hasNext();) {
      Wave w = (Wave)it.next();
      double T = when - w.fireTime;
      if (T < firstTime && T >= 0) {
        firstTime = T;
        bestWave = w;
      }
    }
	}
    return bestWave;
  }
  
  Wave latestWave(){
    return latestWaveBefore(currentTime);
  }
  
  /**
   * Mirror of latestWaveBefore: the smallest non-negative fireTime - when, so the first wave fired
   * at or after when.
   */
  Wave earliestWaveAfter(long when) {
    Wave bestWave = null;
    double firstTime = 2000;
    

    if (backwardWaves!=null) {
    for (Iterator it = backwardWaves.iterator(); it.hasNext();) {
      Wave w = (Wave)it.next();
      double T=(w.fireTime-when);
      if (T < firstTime && T >= 0) {
        firstTime = T;
        bestWave = w;
      }
    }
	}
    if (forwardWaves!=null) {
      for (Iterator it = forwardWaves.iterator(); it.hasNext();) {
          Wave w = (Wave)it.next();
          double T=(w.fireTime-when);
          if (T < firstTime && T >= 0) {
            firstTime = T;
            bestWave = w;
          }
        }
	}
    return bestWave;
  }

  /**
   * Only motion fields and wave flags are saved; ownX, ownY, hitCount, aimOffset, orientation and
   * bestFactor keep their values across a restore.
   */
  void saveState() {
    savedTime=currentTime;
    savedX=enemyX;
    savedY=enemyY;
    savedHeading=heading;
    savedVelocity=velocity;
    savedEnergy=energy;
    
    if (backwardWaves!=null) {
      for (Iterator it = backwardWaves.iterator(); it.hasNext();) {
        Wave w = (Wave)it.next();
        w.saveState();
      }
    }
    if (forwardWaves!=null) {
      for (Iterator it = forwardWaves.iterator(); it.hasNext();) {
          Wave w = (Wave)it.next();
          w.saveState();
        }
    }
  }
  void restoreState() {
    currentTime=savedTime;
    enemyX=savedX;
    enemyY=savedY;
    heading=savedHeading;
    velocity=savedVelocity;
    energy=savedEnergy;
    
    if (backwardWaves!=null) {
      for (Iterator it = backwardWaves.iterator(); it.hasNext();) {
        Wave w = (Wave)it.next();
        w.restoreState();
      }
    }
    if (forwardWaves!=null) {

      for (Iterator it = forwardWaves.iterator(); it.hasNext();) {
          Wave w = (Wave)it.next();
          w.restoreState();
      }
    }
  }

  // steps through the movement phases and returns the direction of the current one;
  // all directions are reversed when the enemy heads too straight at us
  double calculateAim(MovementPhases phases, boolean shortPhase) {
    double sinceStart;
    if (phases.phase == 1) {
      sinceStart = currentTime - phases.phaseOneStart;
    } else if (phases.phase == 2) {
      sinceStart = currentTime - phases.phaseTwoStart;
    } else {
      sinceStart = currentTime - phases.phaseThreeStart;
    }
    // && binds tighter than ||, so the phase advances after 5 ticks in short mode and after 20
    // otherwise. Any phase reached other than 2 stamps phaseThreeStart.
    if (shortPhase && sinceStart > 5 || sinceStart > 20) {
      phases.phase++;
      sinceStart = 0;
      if (phases.phase == 2) {
        phases.phaseTwoStart = currentTime;
      } else {
        phases.phaseThreeStart = currentTime;
      }
    }
    double direction;
    if (phases.phase == 1) {
      direction = phases.phaseOneDirection;
      // Past its duration a phase keeps its sign but drops to 1% strength, e.g. 1.5 becomes 0.015.
      if (sinceStart > phases.phaseOneDuration) {
        direction *= 0.01;
      }
    } else if (phases.phase == 2) {
      direction = phases.phaseTwoDirection;
      if (sinceStart > phases.phaseTwoDuration) {
        direction *= 0.01;
      }
    } else {
      direction = phases.phaseThreeDirection;
      if (sinceStart > phases.phaseThreeDuration) {
        direction *= 0.01;
      }
    }
    // Angle from the enemy's heading to the bearing of our robot. Both branches fold it to a
    // non-negative value measured on the side given by direction.
    double angle = Utils.normalRelativeAngle(Utils.absoluteBearing(enemyX, enemyY, ownX, ownY) - heading);
    if (direction > 0) {
      if (angle < 0) {
        angle += Math.PI;
      }
    } else {
      if (angle > 0) {
        angle -= Math.PI;
      }
      angle *= -1;
    }
    // Reverses when heading too straight at us: under 20 degrees anywhere, under 30 within 150,
    // under 80 within 100. All three phase directions flip too, so later calls keep the new sense.
    if (angle < Math.toRadians(20) || angle < Math.toRadians(30) && Utils.distance(enemyX, enemyY, ownX, ownY) < 150
        || angle < Math.toRadians(80) && Utils.distance(enemyX, enemyY, ownX, ownY) < 100) {
      direction *= -1;
      phases.phaseOneDirection *= -1;
      phases.phaseTwoDirection *= -1;
      phases.phaseThreeDirection *= -1;
    }
    return direction;
  }


   /**
    * The orbit centre is the nearest wave's origin, or our position when there is none.
    * finalThreshold is an extra angle added toward or away from the centre, followed by a search
    * over turns and speeds scored by Utils.positionScore.
    */
   void aimGun(double direction) 
   {
    Wave w = nearestWave();
    double distance = Utils.distance(enemyX, enemyY, ownX, ownY);
    double orbitX = ownX;
    double orbitY = ownY;
    // Defaults when no wave is found: 45 degrees and 200 ticks.
    double angleThreshold = Math.toRadians(45.0);
    double timeTurn = 200;

    if (w != null) 
	{
      angleThreshold = w.angleOffset(enemyX, enemyY, direction);
      timeTurn = w.timeOffset(enemyX, enemyY, currentTime);
      orbitX = w.originX;
      orbitY = w.originY;
      distance = Utils.distance(enemyX, enemyY, w.originX, w.originY);
    } 

    double finalThreshold;
    if (distance < Utils.closeDistance || Utils.aggressive) 
	{
      // Close or aggressive: 60 degrees minus the wave's angle offset, e.g. 20 degrees gives 40.
      // Under 100 it is fixed at 80.
      finalThreshold = Math.toRadians(60 - Math.abs(Math.toDegrees(angleThreshold)));
      if (distance < 100) finalThreshold=Math.toRadians(80);
    } 
	else if (distance > Utils.farDistance)  // try to stay away
	{
      finalThreshold = Math.toRadians(-10);
    }
    else finalThreshold=Math.toRadians(0);

    if (Utils.flatten && energy > 30 && hitCount < 3 && distance > 250 && !Utils.aggressive) 
	{
      finalThreshold = Math.toRadians(-20);
    }

    if (Math.abs(direction) > 1.1 && distance > 100) 
	{
      // Strong directions over 100 away cap the threshold's size at 10 degrees and keep its sign.
      finalThreshold = Utils.sign(finalThreshold) * Math.min(Math.toRadians(10), Math.abs(finalThreshold));
    }
    
    // perpendicular to the line from the orbit centre, on the side given by direction
    double predAngleToGun = Utils.absoluteBearing(enemyX, enemyY, orbitX, orbitY) - Utils.sign(direction) * Math.PI / 2.0;
	// A zero direction uses a fixed -PI/2 offset, whatever Utils.sign returns for zero.
	if (direction==0) predAngleToGun = Utils.absoluteBearing(enemyX, enemyY, orbitX, orbitY) - Math.PI / 2;

    double predAngle = Utils.normalRelativeAngle(heading - predAngleToGun);
	double signCorrect=0;
	// When the heading is more than 90 degrees off the wanted perpendicular, the robot is taken to
	// move backwards. predAngle is flipped by PI and signCorrect goes negative. Only signCorrect's
	// sign is used later.
	if (Math.abs(predAngle)>(Math.PI/2)) {
		predAngle=Utils.normalRelativeAngle(predAngle+Math.PI);
		signCorrect-=1000;
	} else {
		signCorrect+=1000;
	}
    
    predAngle+=finalThreshold*Utils.sign(direction);

    // The turn limit falls with speed: 10 degrees at rest, 4 degrees at velocity 8.
    double maxTurn = Math.toRadians(10 - Math.abs(velocity * 0.75));
    double best = -100;
    double bests = -100;
	// The top speed tried grows with distance: 8 up to 360, then 9, 10 above 460, and 11 above
	// 720.
	double iterationMax = 8;
    if (distance > 360) iterationMax = 9;
    if (distance > 460) iterationMax = 10;
    if (distance > 720) iterationMax = 11;

    // from the highest speed down, find the turn closest to the wanted angle that scores well
    for (double iteration=iterationMax;iteration>0.5 && !(bests>0);iteration-=1) 
	{
      double bestdif=100;
      // 21 steps of maxTurn/10 from -maxTurn to +maxTurn; the tiny margin keeps the last step
      // despite rounding.
      for (double dodgeDG = -maxTurn; 
                   dodgeDG <= maxTurn + 0.00001;
                   dodgeDG += maxTurn / 10.0) 
	  {
        double dodgeHeading = heading - dodgeDG * 2;
        double velocityStepOffset;
        // The next-tick speed is capped by iteration, with a gain of 1 while accelerating and 2
        // while reversing. At velocity 3 going forward with iteration 8 it is min(8, 4) = 4.
        if (velocity>=0) {
          if (signCorrect>=0)
            velocityStepOffset=Math.min(iteration,velocity+1);
          else velocityStepOffset=Math.max(-iteration,velocity-2);
        } else if (signCorrect>=0) {
          velocityStepOffset=Math.min(iteration,velocity+2);
        } else {
          velocityStepOffset=Math.max(-iteration,velocity-1);
        }
        
        double score=Utils.positionScore(enemyX+Math.sin(dodgeHeading)*velocityStepOffset*2,
                                               enemyY+Math.cos(dodgeHeading)*velocityStepOffset*2,
                                               dodgeHeading,orbitX,orbitY,iteration*Utils.sign(signCorrect));
        double dif = Math.abs(predAngle - dodgeDG);
        // Among scoring turns, the one closest to predAngle wins.
        if (score>1 && dif<bestdif) {
          best=dodgeDG;
          bests=iteration;
          bestdif=dif;
        }
      }
    }

    // When nothing scored, best stays -100 and bests -100. advance then clips aimOffset to the
    // turn limit, and bestFactor drops to 0.
    aimOffset = best * 2;
    orientation = signCorrect;

    // The cap scales with |direction| up to 1, e.g. 0.5 gives 4 and 0.015 gives 0.12.
    double speedLimit = Math.min(1.0, Math.abs(direction)) * 8.0;
    if ((Math.abs(direction) < 1.1 || Math.abs(direction) > 2.1) && w != null) 
	{
      // Slows hard when a wave arrives within a few ticks and the angle offset lies in a narrow
      // band. The bands' edges move with bullet speed: at 14 the lower edge is -26 degrees.
      if (Math.abs(Math.toDegrees(angleThreshold)) < 5 && timeTurn > 0.5 && timeTurn < 5.5) 
	  {
        speedLimit = 0.5;
      } 
	  else if (Math.toDegrees(angleThreshold) < -5 && Math.toDegrees(angleThreshold) > -27.5 + (w.bulletSpeed - 11) / 2
          && timeTurn > 0.5 && timeTurn < 5.5) 
	  {
        speedLimit = 0.5;
      } 
	  else if (Math.toDegrees(angleThreshold) > 5 && Math.toDegrees(angleThreshold) < 22.5 - (w.bulletSpeed - 11) / 2
          && timeTurn > 0.5 && timeTurn < 3.5) 
	  {
        speedLimit = 4.0;
      }
    }

    // Reseeding with the tick makes later draws from Utils.random repeat for the same tick.
    Utils.random.setSeed(currentTime);
    Utils.random.nextDouble();
    Utils.random.nextDouble();
    Utils.random.nextDouble();

    if (direction == 0) 
	{
      bestFactor = 0;
    } 
	else if (distance > 150) 
	{
      // Beyond 150 the speed cap applies; closer in, the found speed level is used as is.
      bestFactor = Math.min(speedLimit, bests);
    } 
	else 
	{
      bestFactor = bests;
    }
    if (bests < 0) 
	{
      bestFactor = bests;
    }
  }


  /**
   * One simulated tick using aimOffset, orientation and bestFactor from the last aimGun.
   */
  void advance()
  {
    currentTime++;
    if (aimOffset > 0) 
	{
      // aimOffset is clipped to the same speed-dependent turn limit as maxTurn.
      aimOffset = Math.min(aimOffset, Math.toRadians(10 - 0.75 * Math.abs(velocity)));
    } else 
	{
      aimOffset = Math.max(aimOffset, Math.toRadians(-(10 - 0.75 * Math.abs(velocity))));
    }    
    heading -= aimOffset;
    heading = Utils.normalAbsoluteAngle(heading);
    // Clamped into 0 to 8, so a negative bestFactor from a failed search brings the robot to a
    // stop.
    bestFactor = Utils.clamp(8, 0, bestFactor);
    double velocityChange = 0;
    // Forward: gain 1, or 2 while still moving backwards, limited to reach bestFactor with braking
    // of at most 2. At velocity 6 and bestFactor 4 the change is -2, giving 4. The backward branch
    // mirrors this.
    if (orientation > 0) 
	{
      if (velocity < 0) 
	  {
        velocityChange = 2;
      } 
	  else 
	  {
        velocityChange = 1;
      }
      if (velocity + velocityChange > bestFactor) 
	  {
        velocityChange = Math.max(-2, bestFactor - velocity); 
      }
    } 
	else 
	{
      if (velocity > 0) 
	  {
       velocityChange = -2;
      } 
	  else 
	  {
        velocityChange = -1;
      }
      if (velocity + velocityChange < -bestFactor) 
	  {
        velocityChange = Math.min(2, -bestFactor - velocity);
      }
    }
    velocity += velocityChange;
    // sin for x and cos for y: heading is measured clockwise from north.
    enemyX+= Math.sin(heading) * velocity;
    enemyY+= Math.cos(heading) * velocity;
  }


  double lateralSpeed() 
  {    
    // The share of velocity across the line to us, signed by side: full velocity when moving
    // perpendicular, 0 when moving head-on.
    return Utils.sign(Utils.normalRelativeAngle(absoluteBearing() - heading)) * velocity * Math.abs(Math.sin(absoluteBearing() - heading));
  }

  double absoluteBearing()
  {
    return Utils.absoluteBearing(enemyX, enemyY, ownX, ownY);
  }
  
  double distanceToEnemy() 
  {
    return Utils.distance(enemyX, enemyY, ownX, ownY);
  }
  
}
