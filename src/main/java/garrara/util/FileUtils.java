/*
 * Holds a file copy helper built on java.nio.file.
 */
package garrara.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {
	private FileUtils() {
	}
	
	/**
	 * Copies source into destinationDir under the same name, replacing any file there. The
	 * directory is created if missing; the source stays.
	 */
	public static void copy(File source, String destinationDir) throws IOException {
		File dir = new File(destinationDir);
		// createDirectories does nothing for an existing directory, and REPLACE_EXISTING makes a
		// repeated copy overwrite the file instead of failing.
		Files.createDirectories(dir.toPath());
		Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
