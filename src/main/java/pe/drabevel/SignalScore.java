/*
 * Summarizes trades whose bar index exceeds currentIndex minus 2 into hit and zero ratios and a
 * signed score. The constructor scans once, taking the first clearly non-zero result as the
 * reference and counting later results against it.
 */
package pe.drabevel;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
class SignalScore {
    // -10 marks "no reference yet", which the later test against -9 detects.
    double bestValue = -10;
    double hitRatio;
    double netHits = 0;
    double weightSum = 0;
    double total = 0;
    double score;
    boolean positive = false;
    double zeroCount = 0;
    double zeroRatio;
    double bestWeight;
    double bestTotal;
    Trade best;

    SignalScore(ArrayList trades, long currentIndex) {
        for (Trade timedValue : (ArrayList<Trade>) trades) {
            if (timedValue.barIndex > currentIndex - 2) {
                // the first trade with a non-zero result sets the reference value
                if (bestValue < -9 && Math.abs(timedValue.result) > 1.0E-7) {
                    best = timedValue;
                    bestValue = timedValue.result;
                    bestWeight = timedValue.weight;
                    bestTotal = timedValue.total;
                    if (NumberUtil.signOf(bestValue) == NumberUtil.signOf(timedValue.direction)) {
                        positive = true;
                    }
                }
                total++;
                weightSum += timedValue.direction;
                if (Math.abs(timedValue.result) <= 1.0E-6) {
                    zeroCount++;
                } else {
                    // Exact equality, so the reference trade itself counts as one hit.
                    if (bestValue == timedValue.result) {
                        netHits++;
                    } else {
                        netHits--;
                    }
                }
            }
        }
        // With no qualifying trades, total is zero and both ratios become NaN.
        hitRatio = netHits / total;
        zeroRatio = zeroCount / total;
        // Example: reference 2, direction sum 4, total 2 gives 2*4/2/8 = 0.5, negated if the
        // reference sign differs from its direction.
        score = bestValue * weightSum / total / 8;
        if (!positive) {
            score *= -1;
        }
    }
}
