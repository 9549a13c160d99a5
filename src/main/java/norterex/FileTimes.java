package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import org.jetbrains.annotations.NotNull;

/**
 * Reads file time stamps that BasicFileAttributes does not offer.
 */
public final class FileTimes {

	private FileTimes() {
	}

	/**
	 * Returns the file's change time (ctime) in millis, or its last-modified time when ctime is
	 * unavailable.
	 */
	public static long getChangeTime(@NotNull Path path, @NotNull BasicFileAttributes attributes) {
		try {
			final Object ctime = Files.getAttribute(path, "unix:ctime", LinkOption.NOFOLLOW_LINKS);
			if (ctime instanceof FileTime) {
				return ((FileTime)ctime).toMillis();
			}
		}
		catch (UnsupportedOperationException | IllegalArgumentException | IOException | SecurityException ignored) {
			// fall back below
		}
		return attributes.lastModifiedTime().toMillis();
	}
}
