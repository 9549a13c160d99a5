/*
 * Receives transferred byte counts; NONE ignores every update.
 */
package norterex;

public interface TransferListener {
	TransferListener NONE = transferredBytes -> {
	};

	void setTransferredBytes(long transferredBytes);
}
