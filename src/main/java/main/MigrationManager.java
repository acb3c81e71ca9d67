package main;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class MigrationManager {
	/**
	 * 4 * 8 / 1024 = 0.03125 Mbits per page.
	 */
	public static final double PAGE_SIZE_IN_MBITS = 4 * 8 / 1024.0;	//4 KB page expressed in Mbits

	private TraceParser tp = new TraceParser();
	private boolean[] pageTable;
	private int lastPageCopied = -1;
	private int cleanPages = 0;
	private double totalCost = 0.0;
	private double timeMillis = 0.0;
	private double downTimeMillis = 0.0;
	private int cMbitsSec;
	private String traceFile;
	private CostFunction costFunction;
	private MigrationAlg migrationAlg;
	private long bwLastReportMillisec;
	private PrintStream statReportOut;
	private boolean done = false;

	public MigrationManager(int c, String traceFile,  CostFunction costFunction, MigrationAlg migrationAlg, PrintStream statReportOut) {
		this.cMbitsSec = c;
		this.traceFile = traceFile;
		this.costFunction = costFunction;
		this.migrationAlg = migrationAlg;
		this.statReportOut = statReportOut;
	}
	
	//This function implements the atomic action of copying a single page
	//including advancing the time.
	//The Migration Algorithm should call on the manager's copy function (this function) in order
	//to describe its bandwidth allocation.
	//Note that for simplicity the MA cannot use more than "c" bandwidth the function will not let it.
	//parameter: "bwMBits" - the amount of bandwidth requested to use (up to the maximal c) to perform
	//the copy and computing the bandwidth-out-of-use cost.
	//return: the number of clean pages for the MA to decide on whether it's done or not.
	public int copy(double bwMbits) throws IOException {
		//adjust if MA requested more than the maximal.
		bwMbits = Math.min(bwMbits, this.cMbitsSec);	
		
		//find the next page to copy. Advance until done.
		do {
			// Scans cyclically for the next dirty page, so at least one dirty page must exist when
			// copy is called.
			lastPageCopied = (lastPageCopied + 1) % pageTable.length;
		} while (pageTable[lastPageCopied]);
		
		//copy it
		pageTable[lastPageCopied] = true;
		cleanPages++;
		
		//calculate the time while running. Add the cost of bandwidth maintenance
		double dtSec = PAGE_SIZE_IN_MBITS / bwMbits;
		double dtMillis = 1000 * dtSec;
		// The unused bandwidth, c minus the allocation, is charged for the whole copy time.
		totalCost += dtSec * costFunction.cost(this.cMbitsSec - bwMbits);
		timeMillis += dtMillis;
		
		//advance the trace
		List<Integer> pids = tp.step(dtMillis);
		// Only clean pages decrement the count, so duplicate or already dirty pids keep cleanPages
		// equal to the number of true entries.
		for(Integer pid : pids) {
			if (pageTable[pid]) {
				pageTable[pid] = false;		//dirty
				cleanPages--;
			}
		}
		assert(pageTable.length >= cleanPages);
		
		//report
		report(bwMbits);
		return cleanPages;
	}

	//writes a statistics row for every 10 ms of elapsed time
	private void report(double bwMbits) {
		// Emits one row per 10 ms boundary passed, so one long copy can write several rows. The
		// time column is whole seconds from long division.
		while (bwLastReportMillisec < timeMillis) {
			statReportOut.println(
					(bwLastReportMillisec / 1000) + "," +
					bwMbits + "," +
					cleanPages * PAGE_SIZE_IN_MBITS / 8 + "," +
					totalCost 
					);
			bwLastReportMillisec += 10;
		}
	}
	
	//stop and copy is done after the MA has finished running
	private void stopAndCopy() {
		int dirtyCount = 0;
		for (int i = 0; i < pageTable.length; i++)
			if (!pageTable[i]) {
				dirtyCount++;
			}
		
		// The remaining dirty pages are sent at full c. Example: 1000 pages at 100 Mbits/sec gives
		// 312.5 ms.
		this.downTimeMillis = 1000.0 * dirtyCount * PAGE_SIZE_IN_MBITS / this.cMbitsSec; 
		// Down time costs one unit per second.
		totalCost += downTimeMillis / 1000;

		// Advances time and the report for the final copy without stepping the trace.
		while (this.cleanPages < pageTable.length) {
			cleanPages++;
			timeMillis += PAGE_SIZE_IN_MBITS * 1000.0 / this.cMbitsSec;
			report(this.cMbitsSec);
		}
		
		done = true;
	}
	
	//starts the run and sets statistics
	public void run() throws Exception {
		statReportOut.println("time (second), bandwidth usage (MBits / sec), clean (MB), total cost");
		// The first trace line holds the page count. All pages start dirty.
		pageTable = new boolean[tp.init(traceFile)];
		migrationAlg.run(this);
		System.out.println("Table size: " + pageTable.length + " clean: " + this.cleanPages + " dirty: " + this.dirtyCount());
		stopAndCopy();
	}
	
	//Some reports functions
	public int cleanCount() {
		return this.cleanPages;
	}
	
	public int dirtyCount() {
		return this.pageTable.length - this.cleanPages;
	}

	public double currentTimeMilisec() {
		return timeMillis;
	}
	
	public double cMBitsPerSec() {
		return this.cMbitsSec;
	}
	
	public double cPagesPerSec() {
		// Example: c = 100 gives 3200 pages/sec.
		return this.cMbitsSec / PAGE_SIZE_IN_MBITS;
	}

	public CostFunction costFunction() {
		return this.costFunction;
	}
	
	public double reportTotalCost() throws Exception {
		// These totals are only valid after stopAndCopy has run.
		if (!this.done) throw new Exception("Migration Algorithm Not Done Yet");

		return this.totalCost;
	}

	public double reportTimeMillis() throws Exception {
		if (!this.done) throw new Exception("Migration Algorithm Not Done Yet");

		return this.timeMillis;
	}
	
	public double reportDownTimeMillis() throws Exception {
		if (!this.done) throw new Exception("Migration Algorithm Not Done Yet");

		return this.downTimeMillis;
	}
	
	public int pageCount() {
		return pageTable.length;
	}

}
