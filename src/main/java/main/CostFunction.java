/*
 * Prices bandwidth; the manager charges unused bandwidth times elapsed seconds.
 */
package main;

import java.io.IOException;

public interface CostFunction {
	void init(String config) throws IOException;

	double cost(double bandwidth);
}
