package pe.drabevel;

// one finished shot, as SignalScore reads it
class Trade {
	long barIndex;
	double result;
	double weight;
	double total;
	double direction;

	/**
	 * Drabevel passes the round, damage, bullet power, shot count and enemy velocity, in that
	 * order.
	 */
	Trade(long barIndex, double result, double weight, double total, double direction) {
		this.barIndex = barIndex;
		this.result = result;
		this.weight = weight;
		this.total = total;
		this.direction = direction;
	}
}
