package main;

import java.io.IOException;

public class PreCopyAlg implements MigrationAlg {
	// The bandwidth to copy at, in Mbits per second; null copies at the full c.
	private Double bandwidth;

	public void init(String config) throws IOException {
		bandwidth = config != null ? Double.valueOf(config) : null;
	}

	//copies in rounds, each of as many pages as were dirty when it began. The rounds end once
	//no dirty page is left, or when a round leaves no fewer dirty pages than it began with.
	public void run(MigrationManager mm) throws Exception {
		double bwMbits = bandwidth != null ? bandwidth : mm.cMBitsPerSec();
		int dirty = mm.dirtyCount();
		while (dirty > 0) {
			// copy must not be called with no dirty page: its scan would never end.
			for (int i = 0; i < dirty && mm.dirtyCount() > 0; i++) {
				mm.copy(bwMbits);
			}
			if (mm.dirtyCount() >= dirty) {
				break;
			}
			dirty = mm.dirtyCount();
		}
	}
}
