package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	@TempDir
	Path dir;

	// Runs Main.main with c = 100 on a 64 page trace that dirties a page every millisecond, and
	// returns what it printed.
	private String main(String... flags) throws Exception {
		StringBuilder trace = new StringBuilder("64\n");
		for (int t = 0; t < 40; t++) {
			trace.append(t).append(' ').append(t * 5 % 64).append('\n');
		}
		List<String> args = new ArrayList<String>(List.of(flags));
		args.addAll(List.of("100", Files.writeString(dir.resolve("trace.txt"), trace).toString(),
				"main.LinearCostFunction", "main.PreCopyAlg"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Main.main(args.toArray(new String[0]));
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void runsTheSimulationAndWritesTheReport() throws Exception {
		Path report = dir.resolve("r.csv");
		assertEquals("Table size: 64 clean: 63 dirty: 1\ncost\t\ttime (sec)\tdown time (milisec)\n1.81\t\t0.07\t\t0.31",
				main("-cf", "0.5", "-ma", "50", "-report", report.toString()));
		List<String> rows = Files.readAllLines(report);
		assertEquals("time (second), bandwidth usage (MBits / sec), clean (MB), total cost", rows.get(0));
		// 50 of the 100 Mbits/sec are unused at 0.5 a second: 0.25 each 10 ms.
		assertEquals(List.of("0,50.0,0.0,0.015625", "0,50.0,0.0625,0.265625"), rows.subList(1, 3));
		assertEquals(9, rows.size());
	}

	@Test
	void flagsAreOptional() throws Exception {
		// No -ma copies at the full c, so no unused bandwidth is charged.
		assertEquals("Table size: 64 clean: 64 dirty: 0\ncost\t\ttime (sec)\tdown time (milisec)\n0.00\t\t0.02\t\t0.00",
				main("-report", dir.resolve("r.csv").toString()));
	}
}
