package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs selected in the branches list: {@link LocalBranch}es, {@link RemoteBranch}es and tags
 * (as {@link Ref}s).
 */
public final class RefSelection {
	private final List<RefName> refs;

	RefSelection(@NotNull Collection<? extends RefName> refs) {
		this.refs = new ArrayList<>(refs);
	}

	/**
	 * @return the first selected local branch, null if there is none
	 */
	@Nullable
	LocalBranch getLocalBranch() {
		for (RefName ref : refs) {
			if (ref instanceof LocalBranch) {
				return (LocalBranch) ref;
			}
		}
		return null;
	}

	/**
	 * @return the first selected remote-tracking branch, null if there is none
	 */
	@Nullable
	RemoteBranch getRemoteBranch() {
		for (RefName ref : refs) {
			if (ref instanceof RemoteBranch) {
				return (RemoteBranch) ref;
			}
		}
		return null;
	}

	boolean isBranch() {
		return getLocalBranch() != null || getRemoteBranch() != null;
	}

	boolean isTag() {
		for (RefName ref : refs) {
			if (ref instanceof Ref && ((Ref) ref).isTag()) {
				return true;
			}
		}
		return false;
	}
}
