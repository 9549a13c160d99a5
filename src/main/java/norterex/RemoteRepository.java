package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote of a repository, known by its name; equal by name.
 */
public final class RemoteRepository implements RemoteTarget, RemoteBranchName {
	@NotNull
	private final String name;

	public RemoteRepository(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Whether the remote is the target (same name); false if either is missing.
	 */
	public static boolean matches(@Nullable RemoteRepository remote, @Nullable RemoteTarget target) {
		return remote != null && target != null && remote.getName().equals(target.getName());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RemoteRepository && ((RemoteRepository) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
