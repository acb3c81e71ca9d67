/*
 * Runs one migration simulation: it loads the cost function and the algorithm by class name,
 * configures them from flags, runs the manager, and prints its totals.
 */
package main;

import java.io.PrintStream;
import java.util.HashMap;

public class Main {

	public static void main(String[] args) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// Pairs each argument with the next, so "-cf a.cfg" gives -cf the value a.cfg.
		for (int i = 0; i < args.length - 1; i++) {
			map.put(args[i], args[i + 1]);
		}
		// The last four arguments are positional and come after any flags, so "-report r.csv 100
		// t.txt A B" gives c=100.
		int c = Integer.valueOf(args[args.length - 4]);
		String traceFile = args[args.length - 3];
		String costFunctionClass = args[args.length - 2];
		String migrationAlgClass = args[args.length - 1];

		CostFunction costFunction = (CostFunction) Class.forName(costFunctionClass).newInstance();
		MigrationAlg migrationAlg = (MigrationAlg) Class.forName(migrationAlgClass).newInstance();
		// An absent flag gives init a null config.
		costFunction.init(map.get("-cf"));
		migrationAlg.init(map.get("-ma"));
		
		MigrationManager mm = new MigrationManager(c, traceFile, costFunction, migrationAlg, new PrintStream(val(map.get("-report"), "report.csv")));
		mm.run();
		System.out.println("cost\t\ttime (sec)\tdown time (milisec)");
		System.out.printf("%.2f\t\t%.2f\t\t%.2f", mm.reportTotalCost(), mm.reportTimeMillis() / 1000.0, mm.reportDownTimeMillis());
	}

	private static String val(String val, String defaultVal) {
		return val != null ? val : defaultVal;
	}

}
