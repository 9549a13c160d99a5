package norterex;

import java.io.IOException;

/**
 * Thrown, unchecked, when a file or key could not be accessed; the message is "key: path".
 */
public class FileAccessException extends RuntimeException {

	public FileAccessException(String key, String path) {
		super(key + ": " + path);
	}

	public FileAccessException(String key, IOException cause) {
		super(key + ": " + cause.getMessage(), cause);
	}
}
