/*
 * Replays a page-write trace whose first line is the page count and whose later lines are "time
 * pid" rows; step advances a clock and returns the ids whose time has passed.
 */
package main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class TraceParser {
	private String traceFile;
	private double timeMillis = 0;
	private long curRowTime = 0;
	private int curRowPid = 0;
	private BufferedReader in;
	
	public int init(String traceFile) throws NumberFormatException, IOException {
		this.traceFile = traceFile;
		in = new BufferedReader(new FileReader(traceFile));
		curRowPid = 0;
		timeMillis = curRowTime = 0;
		return Integer.valueOf(in.readLine());
	}
	
	public List<Integer> step(double dt) throws IOException {
		timeMillis += dt;
		Vector<Integer> pids = new Vector<Integer>();
		// Rows at or before the clock are emitted, so a clock of 5.0 with rows at 3, 5 and 7
		// reports two ids and holds 7 for a later step.
		while (curRowTime <= timeMillis) {
			// The last row read is reported once the clock reaches its time. At start this is pid 0.
			pids.add(curRowPid);
			String line = in.readLine();
			if (line == null) {
				in.close();
				// Reopening resets the clock to zero and skips the count line, so the rows replay
				// from the start.
				init(traceFile);
				line = in.readLine();
			}
			
			String[] args = line.split(" ");
			curRowTime = Long.parseLong(args[0]);
			curRowPid = Integer.parseInt(args[1]);
		}
		
		return pids;
	}
}
