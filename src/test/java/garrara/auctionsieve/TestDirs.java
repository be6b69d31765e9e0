/*
 * Resets a folder under target/ so that each test class starts from nothing.
 */
package garrara.auctionsieve;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Gives a test an empty folder under target/. */
final class TestDirs
{
	static File emptyDir(String path)
	{
		File dir = new File(path).getAbsoluteFile();
		if (dir.exists())
		{
			try (Stream<Path> paths = Files.walk(dir.toPath()))
			{
				// Reverse path order puts children before their parents, so every folder is
				// already empty when it is deleted, the folder itself included. mkdirs then
				// recreates it.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		dir.mkdirs();
		return dir;
	}
}
