package main;

import java.io.IOException;

public class LinearCostFunction implements CostFunction {
	// The cost rate of one unused Mbit per second; 1 when no config is given.
	private double rate;

	public void init(String config) throws IOException {
		rate = config != null ? Double.valueOf(config) : 1;
	}

	public double cost(double bandwidth) {
		return rate * bandwidth;
	}
}
