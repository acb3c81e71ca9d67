/*
 * A migration strategy, configured from a string and then handed the manager to drive page copies.
 */
package main;

import java.io.IOException;

public interface MigrationAlg {
	public void init(String config) throws IOException;
	public void run(MigrationManager mm) throws Exception;

}
