/*
 * Checks that a store-locally.txt file in the working directory makes the options keep everything
 * there and ignore options already saved in the user folder. The static block first points
 * user.dir and user.home at fresh folders under target/.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AuctionSieveOptionsStoreLocallyTest
{
	static final File WORK = TestDirs.emptyDir("target/store-locally-test/work");

	// the environment reads these once, so they are set before it is first touched
	static
	{
		System.setProperty("user.dir", WORK.getPath());
		System.setProperty("user.home", TestDirs.emptyDir("target/store-locally-test/home").getPath());
	}

	@Test
	void storeLocallyKeepsEverythingInTheProgramFolder() throws IOException
	{
		// written before the environment is first touched; the options in the user folder are then passed over
		Files.writeString(new File(WORK, "store-locally.txt").toPath(), "");
		File userDir = new File(AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir);
		userDir.mkdirs();
		// These user-folder options turn showWeighting on, so the false value asserted below shows
		// they were never read.
		Files.writeString(new File(userDir, "auctionsieve.properties").toPath(), "showWeighting=true\n");

		AuctionSieveOptions options = new AuctionSieveOptions();
		assertEquals(WORK.getPath(), options.sieveStorageDir);
		assertTrue(options.firstRun);
		assertFalse(options.showWeighting);
		// Nothing has to be copied, since the storage folder is already where the options were
		// found.
		assertFalse(options.needsToBeCopiedToUserDir);
		options.save();
		assertTrue(new File(WORK, "auctionsieve.properties").exists());
	}
}
