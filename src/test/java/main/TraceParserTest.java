package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceParserTest {
	@Test
	void readsTheRowsUpToEachStepAndReplaysAtTheEnd(@TempDir Path dir) throws Exception {
		TraceParser tp = new TraceParser();
		assertEquals(3, tp.init(Files.writeString(dir.resolve("t.txt"), "3\n0 1\n2 2\n10 0\n").toString()));
		// Each step reports the rows up to its time (pid 0 at first); a row past it waits.
		assertEquals(List.of(0, 1), tp.step(1));
		assertEquals(List.of(2), tp.step(5));
		// At 11 ms the file has ended: it replays from its first row.
		assertEquals(List.of(0, 1), tp.step(5));
	}
}
