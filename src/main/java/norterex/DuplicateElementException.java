package norterex;

/**
 * Thrown when an element is added that is already present.
 */
public class DuplicateElementException extends RuntimeException {

	public DuplicateElementException() {
	}

	public DuplicateElementException(String message) {
		super(message);
	}
}
