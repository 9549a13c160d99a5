package norterex;

/**
 * Gives a status together with its numeric code.
 */
public interface StatusSource {
	Status getStatus();

	int getStatusCode();
}
