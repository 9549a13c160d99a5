package norterex;

import java.io.IOException;

/**
 * IOException for a file that could not be accessed; the message is "key: path".
 */
public class FileAccessException extends IOException {

	public FileAccessException(String key, String path) {
		super(key + ": " + path);
	}
}
