package pe.drabevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

class GuessFactorGun
	implements Serializable 
{
  double[][] dangerStats;
  double[] segmentWeights;

  GuessFactorGun() {
    // One cell per gap between bin edges, so each array is one shorter than its edge table.
    dangerStats = new double[Utils.flightTimeBins.length - 1][Utils.guessFactorBins.length - 1];
    segmentWeights = new double[Utils.flightTimeBins.length - 1];
  }

  // spreads one observed guess factor over the flight time and guess factor bins
  void recordWave(double guessFactor, double botWidth, double flightTime, double maxWeight, double weightPower, boolean useExclusion, boolean isFreezeHit) 
  {
    for (int dt = 0; dt < Utils.flightTimeBins.length - 1; dt++) 
	{
      // pick the error parameters for the weight this segment already has
      int level = 0;
      // Takes the last threshold the weight reaches, so weightThresholds must ascend; below the
      // first one level stays 0.
      for (int k = 0; k < Utils.weightThresholds.length; k++) 
	  {
        if (segmentWeights[dt] >= Utils.weightThresholds[k]) 
		{
          level = k;
		}
      }
      double flightTimeSigma = Utils.flightTimeSigmas[level];
      double minBandwidth = Utils.minBandwidths[level];
      
      if (isFreezeHit) 
	  {
        flightTimeSigma = 6.0;
        minBandwidth = 0.3;
      }
      
      // Normalises by segment width, so narrow segments gain more per unit of area.
      double segmentScale = flightTimeSigma / (Utils.flightTimeBins[dt + 1] - Utils.flightTimeBins[dt]);
      double sigmaZ = 0.4 * flightTimeSigma;
      
      // only the segments within 3*sigma are of interest
      if (Math.abs(flightTime - (Utils.flightTimeBins[dt] + Utils.flightTimeBins[dt + 1]) / 2.0) < sigmaZ * 3.0)
	  {
		// w2z is how much this flight time segment is covered by the observed flight time
        double w2z = weightPower / 2.0 * segmentScale * gaussianArea(flightTime, sigmaZ, Utils.flightTimeBins[dt], Utils.flightTimeBins[dt + 1]);
        for (int vZ = 0; vZ < Utils.guessFactorBins.length - 1; vZ++) 
		{
          double binScale = botWidth / (Utils.guessFactorBins[vZ + 1] - Utils.guessFactorBins[vZ]);
          double sigmaT = 0.3 * Math.max(botWidth, minBandwidth);
          double v2z = 0.0;
          if (Math.abs(guessFactor - (Utils.guessFactorBins[vZ] + Utils.guessFactorBins[vZ + 1]) / 2.0) < sigmaT * 3.0) 
		  {
            double T = 1.0;
            if (useExclusion) 
			{
              // Near the edges less of the kernel lies inside the guess factor range; the factor
              // is capped at 2 so that rescaling cannot more than double a bin.
              T = Math.min(2.0, 
							1.0 /		   
							gaussianArea((Utils.guessFactorBins[vZ] + Utils.guessFactorBins[vZ + 1]) / 2.0, sigmaT, Utils.guessFactorBins[0], Utils.guessFactorBins[Utils.guessFactorBins.length - 1])
							);
            }
            v2z = T * binScale * gaussianArea(guessFactor, sigmaT, Utils.guessFactorBins[vZ], Utils.guessFactorBins[vZ + 1]);
          }
          
          // A product above 5 is logged and the whole contribution dropped for this bin.
          if (w2z * v2z > 5.0) 
		  {
            Utils.robot.out.println("********* BUG ***********");
            Utils.robot.out.println("[" + dt + "][" + vZ + "]  w=" + w2z + "  v=" + v2z);
            Utils.robot.out.println("gf=" + guessFactor + "   bw=" + botWidth + "   ft=" + flightTime + "   ra" + maxWeight);
            continue;
          }

          if (!isFreezeHit) 
		  {
            // Blends the new value in with weight w2z against the old weight capped at maxWeight.
            dangerStats[dt][vZ] = weightedAverage(dangerStats[dt][vZ], segmentWeights[dt], v2z, maxWeight, w2z);
          }
          else 
		  {
			// a freeze hit pulls the bin down instead of up
            dangerStats[dt][vZ] = Math.max(0.0, weightedAverage(dangerStats[dt][vZ], segmentWeights[dt], -v2z, maxWeight, w2z * 3.0));
          }
        }
        // maxWeight is the maximum weight a segment may reach
        segmentWeights[dt] = Math.min(segmentWeights[dt] + w2z, maxWeight);
      }
    }
  }


  // share of a normal distribution (mean muZ, deviation sigmaZ) that lies between t1 and t2
  static double gaussianArea(double muZ, double sigmaZ, double t1,double t2) 
  {
    // Twice the same sigma: sigma 0 gives a NaN or infinite difference.
    return normalCdf((t2 - muZ) / sigmaZ) - normalCdf((t1 - muZ) / sigmaZ);
  }

  // polynomial approximation of the standard normal distribution function
  static double normalCdf(double x) 
  {
    final double l0 = 0.4361836;
    final double l1 = -0.1201676;
    final double l2 = 0.937298;
    final double theta = 0.33267;

    // The tail formula uses |x|; the negative side mirrors it, using Phi(-x) = 1 - Phi(x).
    double t = 1.0 / (1.0 + theta * Math.abs(x));
    if (x >= 0.0) 
	{
      return 1.0 - normalPdf(x) * (l0 * t + l1 * t * t + l2 * t* t * t);
    } 
	else 
	{
      return normalPdf(x) * (l0 * t + l1 * t * t + l2* t * t * t);
    }
  }
  
  static double normalPdf(double x) 
  {
    double sqrt2Pi = Math.sqrt(2 * Math.PI);
    return Math.exp(-x * x / 2.0) / sqrt2Pi;
  }

  static double weightedAverage(double cand, double oldWeight,double vToBeAdded, double maxWeight, double newWeight) 
  {
    // With oldWeight and newWeight both 0 the divisor is 0 and the result is NaN.
    return (cand * Math.min(maxWeight, oldWeight) + vToBeAdded * newWeight)/ ((Math.min(maxWeight, oldWeight) + newWeight));
  }
  
  double binCenter(int gunDT) {
    int v = highestBin(gunDT);
    return (Utils.guessFactorBins[v] + Utils.guessFactorBins[v + 1]) / 2.0;
  }
  
  double lowestBinCenter(int gunDT) {
    int v = lowestBin(gunDT);
    return (Utils.guessFactorBins[v] + Utils.guessFactorBins[v + 1]) / 2.0;
  }

  int highestBin(int  gunDT) {
    int best = 0;
    // A bin must beat -10000 to count; ties keep the first.
    double bestb = -10000;
    for (int V=0;V<Utils.guessFactorBins.length-1 ;V++) {
      if (dangerStats[gunDT][V] > bestb) {
        best=V;
        bestb=dangerStats[gunDT][V];	
      }
    }
    // fall back to a fixed bin when nothing has been learned yet
    if (bestb<0.01) return (int)((Utils.guessFactorBins.length-1)*0.75);
    return best;
  }

  // lowest bin, ignoring the first ten bins
  int lowestBin(int gunDT) {
    int best = 0;
    double bestb = 10000;
    // Bins below index 10 are never candidates; the table needs more than 10 bins.
    for (int V=10;V<Utils.guessFactorBins.length-1 ;V++ ) {
      if (dangerStats[gunDT][V] < bestb) {
        best=V;
        bestb=dangerStats[gunDT][V];
      }
    }
    // fall back to a fixed bin when nothing has been learned yet
	if (dangerStats[gunDT][highestBin(gunDT)]<0.01) return (int)((Utils.guessFactorBins.length-1)*0.75);
    return best;
  }


  // weights, segment maxima and bins are written as running deltas
  void save(DataOutputStream fout,double maxWeight) 
	throws IOException {
    short weightSum = 0;
    for (int i = 0; i < Utils.flightTimeBins.length - 1; i++) {
      // Stores 16384 * (1 - weight / maxWeight) as a short delta from the running sum; load
      // reverses it. A weight equal to maxWeight becomes 0.
      short cur = (short)Math.round(16384.0 - 16384.0 * segmentWeights[i] / maxWeight - weightSum);
      weightSum += cur;
      fout.writeShort(cur);
    }

    short maxSum = 0;
	double[] maxima=new double[Utils.flightTimeBins.length - 1];
    for (int dt = 0; dt < Utils.flightTimeBins.length - 1; dt++) {
	  double segmentMax=-10000;
      for (int vt = 0; vt < Utils.guessFactorBins.length - 1; vt ++) {
		if (dangerStats[dt][vt] > segmentMax) segmentMax=dangerStats[dt][vt];	
      }
	  maxima[dt]=segmentMax;
      // Segment maximum in 1/16384 units, also written as a delta; a maximum of 2 already reaches
      // 32768 and wraps the short.
      short scur = (short)Math.round(segmentMax * 16384.0 - maxSum);
      maxSum += scur;
      fout.writeShort(scur);
    }  

    byte first = 0;
    for (int dt = 0; dt < Utils.flightTimeBins.length - 1; dt++) {
	  double curmax=maxima[dt];
	  // An all-zero segment uses 1 so the division below stays finite.
	  if (curmax==0.0) 
		curmax=1.0;
      short last = first;
      for (int vt = 0; vt < Utils.guessFactorBins.length - 1; vt ++) {
		// square root of the scaled drop below the segment maximum
		byte scur = (byte)Math.round(Math.sqrt(10.0 * (120.0 - 120.0 * dangerStats[dt][vt] / curmax)) - last);
        last += scur;
        // The first bin of each segment is a delta from the first bin of the previous segment, not
        // from the previous segment's last bin.
        if (vt == 0)
          first += scur;
		fout.writeByte(scur);
      }
    }  
  }

  /**
   * Must read in exactly the order and with the same bin counts that save wrote.
   */
  void load(DataInputStream fin,double maxWeight) 
  	throws IOException {
	short weightSum=0;
	for (int i=0;i<Utils.flightTimeBins.length -1;i++) 
	{
		weightSum+=fin.readShort();
		segmentWeights[i] = maxWeight * (16384.0 - weightSum) / 16384.0;
	}
	short maxSum=0;
	double[] maxima=new double[Utils.flightTimeBins.length - 1];
	for (int i=0;i<Utils.flightTimeBins.length -1;i++) {
	    maxSum+=fin.readShort();
		maxima[i]=maxSum/16384.0;
	}
    byte first = 0;
	
	for (int i = 0; i < Utils.flightTimeBins.length - 1; i++) {
	  byte encoded = first;
      for (int j = 0; j < Utils.guessFactorBins.length - 1; j++) {
		byte read=fin.readByte();
		// undo the running delta, then the square root
		encoded +=read;
		// Undoes the encoding: a value of 0 gives the full maximum, 35 gives about -0.02 of it.
		dangerStats[i][j]=maxima[i] / 120.0 *
			(120.0-Math.pow(encoded,2.0)/10.0);
		if (j==0)
				first+=read;
      }
    }  

  }
}
