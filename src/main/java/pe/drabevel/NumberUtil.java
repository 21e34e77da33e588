/*
 * Gives the sign of a double as an int, through Math.signum.
 */
package pe.drabevel;

class NumberUtil {
	// -1, 0 or 1
	static int signOf(double value) {
		return (int) Math.signum(value);
	}
}
