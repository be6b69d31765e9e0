/*
 * Takes the options through their storage rules. A fresh setup uses the user folder. Options and
 * sieve files left in the working directory by an older install take over and ask to be copied. A
 * sieve already in the user folder stops that request. After setUseUserDir(true) and save, a new
 * instance reads the saved values back from the user folder.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuctionSieveOptionsTest
{
	static final File WORK = TestDirs.emptyDir("target/options-test/work");

	// the environment reads these once, so they are set before it is first touched
	static
	{
		System.setProperty("user.dir", WORK.getPath());
		System.setProperty("user.home", TestDirs.emptyDir("target/options-test/home").getPath());
	}

	@Test
	void userFolderUnlessAnOlderInstallIsInTheWorkingDirectory() throws IOException
	{
		String userDir = new File(AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir).getAbsolutePath();

		AuctionSieveOptions options = new AuctionSieveOptions();
		assertTrue(options.firstRun);
		assertEquals(userDir, options.sieveStorageDir);
		assertFalse(options.needsToBeCopiedToUserDir);
		assertFalse(options.propertiesUsesSieveFileNamePrefixes());

		// an older install's files in the working directory stay in use until copied
		Files.writeString(new File(WORK, "auctionsieve.properties").toPath(), "showWeighting=true\n");
		Files.writeString(new File(WORK, "1.info.sieve").toPath(), "name=Old\n");
		options = new AuctionSieveOptions();
		assertFalse(options.firstRun);
		assertEquals(WORK.getPath(), options.sieveStorageDir);
		assertTrue(options.showWeighting);
		assertTrue(options.needsToBeCopiedToUserDir);
		assertFalse(options.propertiesUsesSieveFileNamePrefixes());

		// never over sieves already in the user folder
		File userSieve = new File(userDir, "2.info.sieve");
		userSieve.createNewFile();
		assertFalse(new AuctionSieveOptions().needsToBeCopiedToUserDir);
		// Deleted again so that the steps that follow see a user folder without sieves.
		userSieve.delete();

		// once copied, the options saved in the user folder win
		options.openSieveFileNames.add("1");
		options.proxyHost = "127.0.0.1";
		// Switching to the user folder clears the copy request at once, before any save.
		options.setUseUserDir(true);
		assertFalse(options.needsToBeCopiedToUserDir);
		options.save();
		options = new AuctionSieveOptions();
		assertEquals(userDir, options.sieveStorageDir);
		assertFalse(options.needsToBeCopiedToUserDir);
		// The prefix format appears only once the save has written the properties.
		// openSieveFileNames and proxyHost show that the saved values came back, and showWeighting
		// was carried over from the working directory's file.
		assertTrue(options.propertiesUsesSieveFileNamePrefixes());
		assertEquals(List.of("1"), options.openSieveFileNames);
		assertEquals("127.0.0.1", options.proxyHost);
		assertTrue(options.showWeighting);
	}
}
