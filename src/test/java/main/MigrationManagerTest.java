/*
 * Tests MigrationManager end to end: each test writes a trace to a temporary file, builds a
 * manager with a rate-1 linear cost function and a chosen migration algorithm, runs it, and checks
 * the report values and the CSV rows it printed. The report getters throw until run has been
 * called.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationManagerTest {
	@TempDir
	Path dir;
	/**
	 * Collects the CSV rows the manager prints, so a test can split and inspect them.
	 */
	ByteArrayOutputStream report = new ByteArrayOutputStream();

	private MigrationManager manager(int c, String trace, MigrationAlg alg) throws Exception {
		CostFunction costFunction = new LinearCostFunction();
		// A null config sets the rate to 1, so each unused Mbit per second costs one unit a
		// second.
		costFunction.init(null);
		return new MigrationManager(c, Files.writeString(dir.resolve("trace.txt"), trace).toString(), costFunction, alg,
				new PrintStream(report));
	}

	private static MigrationAlg preCopy(String config) throws Exception {
		MigrationAlg alg = new PreCopyAlg();
		alg.init(config);
		return alg;
	}

	@Test
	void copyCapsTheRequestAtC() throws Exception {
		// The algorithm asks for 500 Mbits/sec, more than c = 100.
		MigrationManager mm = manager(100, "8\n0 1\n3 2\n7 5\n12 1\n20 6\n", preCopy("500"));
		mm.run();
		// At c no bandwidth is unused, so only the down time costs, and each page takes 0.3125 ms.
		assertEquals(mm.reportDownTimeMillis() / 1000, mm.reportTotalCost(), 1e-12);
		assertEquals(0, mm.reportTimeMillis() % 0.3125);
	}

	@Test
	void stopAndCopySendsTheDirtyPagesAtC() throws Exception {
		// This algorithm does nothing, so every page is still dirty when run reaches the final
		// copy.
		MigrationManager mm = manager(10, "1000\n0 1\n", new MigrationAlg() {
			public void init(String config) {
			}

			public void run(MigrationManager mm) {
			}
		});
		assertThrows(Exception.class, mm::reportTotalCost);
		assertThrows(Exception.class, mm::reportTimeMillis);
		assertThrows(Exception.class, mm::reportDownTimeMillis);
		mm.run();
		// 1000 pages of 0.03125 Mbits at 10 Mbits/sec, and one unit of cost a second.
		assertEquals(3125, mm.reportDownTimeMillis());
		assertEquals(3125, mm.reportTimeMillis());
		assertEquals(3.125, mm.reportTotalCost());
		// A header, then one row per 10 ms passed, its time in whole seconds.
		String[] rows = report.toString().split("\n");
		// 3125 ms gives rows at 0, 10, …, 3120 ms, which is 313 rows.
		assertEquals(1 + 313, rows.length);
		assertEquals("0,10.0,0.00390625,3.125", rows[1]);
		assertEquals("3,10.0,3.90234375,3.125", rows[313]);
	}

	@Test
	void preCopyEndsWhenPagesAreDirtiedFasterThanCopied() throws Exception {
		// 8 pages dirtied each millisecond, while c = 100 copies 3.2.
		StringBuilder trace = new StringBuilder("8\n");
		for (int t = 0; t < 100; t++) {
			for (int pid = 0; pid < 8; pid++) {
				trace.append(t).append(' ').append(pid).append('\n');
			}
		}
		MigrationManager mm = manager(100, trace.toString(), preCopy(null));
		// The timeout fails the test if pre-copy never stops looping.
		assertTimeoutPreemptively(Duration.ofSeconds(10), mm::run);
		// Pages are still dirty when pre-copy gives up, so the final copy adds down time.
		assertTrue(mm.reportDownTimeMillis() > 0);
	}
}
