/*
 * Immutable repository path held as a string that starts with "/" and has no trailing slash except
 * for the root "/"; the private constructor enforces this. Factory methods build paths by joining
 * or resolving strings, and instance methods derive parents, segments and relative paths by
 * slicing that string. Equality and hashing use only the path text, and the caseNormalized flag
 * only lets normalizeCase return this for an already lower-cased instance.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoPath {

	public static final RepoPath ROOT = new RepoPath("/", true);

	private final String path;

	/**
	 * True only for instances produced by normalizeCase.
	 */
	private final boolean caseNormalized;

	/**
	 * Accepts relative or absolute text but rejects control characters, "//", a space directly
	 * before or after a slash or at the end, and any "." or ".." segment. For example, "a/b c"
	 * passes, while "a/ b" and "a/../b" fail.
	 */
	public static boolean isValid(String path) {
		String normalized;
		int i;
		int max;
		char last;
		if (Strings.isNullOrEmpty(path)) {
			return false;
		}
		if (!isValidAbsolute(path)) {
			return false;
		}
		max = path.length();
		last = 0;
		i = 0;
		while (i < max) {
			char current = path.charAt(i);
			if (current < ' ') {
				return false;
			}
			if (current == '/') {
				if (last == ' ') {
					return false;
				}
			} else {
				if (current == ' ') {
					if (last == '/') {
						return false;
					}
				}
			}
			i++;
			last = current;
		}
		if (last == ' ') {
			return false;
		} else {
			// Adding both slashes lets the "/./" and "/../" tests catch such segments at the start
			// and end too; for example, "x/.." becomes "/x/../".
			normalized = SlashUtil.ensureLeadingSlash(SlashUtil.ensureTrailingSlash(path));
			if (Strings.contains(normalized, "/./")) {
				return false;
			} else if (Strings.contains(normalized, "/../")) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * A missing leading slash is added before the check, so only "//" can make it fail.
	 */
	public static boolean isValidAbsolute(@NotNull String path) {
		if (path == null) {
			throwNullArgument(0);
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return isWellFormed(path);
	}

	@NotNull
	public static RepoPath fromRelative(@NotNull String path) {
		if (path == null) {
			throwNullArgument(1);
		}
		return resolve(ROOT, path);
	}

	@NotNull
	public static RepoPath fromSegments(@NotNull String[] repoPathSegments, int n) {
		if (repoPathSegments == null) {
			throwNullArgument(2);
		}
		Assertions.assertTrue(n <= repoPathSegments.length);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String seg = repoPathSegments[i];
			Assertions.assertTrue(!seg.contains("/"));
			sb.append("/").append(seg);
		}
		return new RepoPath(sb.toString(), false);
	}

	@NotNull
	public static RepoPath concat(@NotNull RepoPath path1, @NotNull RepoPath path2) {
		if (path1 == null) {
			throwNullArgument(3);
		}
		if (path2 == null) {
			throwNullArgument(4);
		}
		// A root on either side returns the other path unchanged. Otherwise path2 already starts
		// with "/", so plain joining works: "/a" and "/b/c" give "/a/b/c".
		if (path1.isRoot()) {
			if (path2 == null) {
				throwNullArgument(5);
			}
			return path2;
		} else if (path2.isRoot()) {
			if (path1 == null) {
				throwNullArgument(6);
			}
			return path1;
		} else {
			Assertions.assertTrue(!path2.path.endsWith("/."));
			String p = path1.path + path2.path;
			Assertions.assertTrue(isWellFormed(p), p);
			return new RepoPath(p, false);
		}
	}

	@NotNull
	public static RepoPath resolve(@NotNull RepoPath start, @NotNull String relative) {
		if (start == null) {
			throwNullArgument(7);
		}
		if (relative == null) {
			throwNullArgument(8);
		}
		// Drops one leading slash and one trailing slash unless the text is just "/"; an empty
		// remainder or a lone "." returns start. Other text, ".." segments included, is appended
		// verbatim, so start "/a" with "b/c/" gives "/a/b/c".
		int offset = 0;
		if (relative.startsWith("/")) {
			offset = 1;
		}
		int end = relative.length();
		if (relative.endsWith("/")) {
			if (end > 1) {
				end--;
			}
		}
		if (offset == end) {
			if (start == null) {
				throwNullArgument(9);
			}
			return start;
		} else if (offset == end - 1 && relative.charAt(offset) == '.') {
			if (start == null) {
				throwNullArgument(10);
			}
			return start;
		} else {
			String basePath = start.path;
			String s = relative.substring(offset, end);
			Assertions.assertTrue(!Strings.contains(s, "//"), s);
			String p;
			// Only ROOT ends with "/", so this branch avoids producing "//".
			if (basePath.charAt(basePath.length() - 1) == '/') {
				p = basePath + s;
			} else {
				p = basePath + "/" + s;
			}
			return new RepoPath(p, false);
		}
	}

	@NotNull
	public static RepoPath child(@NotNull RepoPath parent, @NotNull String name) {
		if (parent == null) {
			throwNullArgument(11);
		}
		if (name == null) {
			throwNullArgument(12);
		}
		Assertions.assertTrue(name.indexOf('/') < 0);
		// The root needs no extra separator; without this branch the result would start with "//".
		if (parent.path.length() == 1 && parent.path.charAt(0) == '/') {
			return new RepoPath("/" + name, false);
		}
		return new RepoPath(parent.path.concat("/".concat(name)), false);
	}

	/**
	 * Enforces the path invariant; the exception message adds the escaped UTF-8 bytes of the
	 * rejected text.
	 */
	private RepoPath(@NotNull String path, boolean caseNormalized) {
		if (path == null) {
			throwNullArgument(13);
		}
		if (path.charAt(0) != '/' || (path.length() != 1 && path.charAt(path.length() - 1) == '/')) {
			throw new DuplicateElementException(path + "\n" + Strings.appendEscaped(path.getBytes(StandardCharsets.UTF_8), new StringBuilder()).toString());
		}
		this.path = path;
		this.caseNormalized = caseNormalized;
	}

	@Override
	public final String toString() {
		return path;
	}

	@Override
	public final int hashCode() {
		return path.hashCode();
	}

	/**
	 * Requires the exact same class and ignores caseNormalized, so "/A" and "/a" differ unless
	 * both were normalized.
	 */
	@Override
	public final boolean equals(@Nullable Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		} else {
			RepoPath repoPath = (RepoPath) o;
			return path.equals(repoPath.path);
		}
	}

	/**
	 * Relies on the invariant that only "/" has length one.
	 */
	public boolean isRoot() {
		return path.length() == 1;
	}

	@Nullable
	public RepoPath getTopLevel() {
		if (isRoot()) {
			return null;
		} else {
			int i = path.indexOf('/', 1);
			int n = i > 0 ? i : path.length();
			return new RepoPath(path.substring(0, n), false);
		}
	}

	@NotNull
	public final String getName() {
		int i = path.lastIndexOf('/');
		if (i < 0) {
			String path = this.path;
			if (path == null) {
				throwNullArgument(14);
			}
			return path;
		} else {
			String s = path.substring(i + 1);
			if (s == null) {
				throwNullArgument(15);
			}
			return s;
		}
	}

	@NotNull
	public final String getPath() {
		String path = this.path;
		if (path == null) {
			throwNullArgument(16);
		}
		return path;
	}

	@Nullable
	public final RepoPath getParent() {
		if (isRoot()) {
			return null;
		} else {
			int i = path.lastIndexOf('/');
			if (i == 0) {
				return ROOT;
			} else {
				return new RepoPath(path.substring(0, i), false);
			}
		}
	}

	@NotNull
	public final RepoPath requireParent() {
		RepoPath parent = Assertions.notNull(getParent());
		if (parent == null) {
			throwNullArgument(17);
		}
		return parent;
	}

	@NotNull
	public String getRelativePath() {
		String s = path.substring(1);
		if (s == null) {
			throwNullArgument(18);
		}
		return s;
	}

	/**
	 * Whether this path is a strict ancestor of the argument. The last check stops "/a" from
	 * matching "/ab". The root ends with "/", so every other path qualifies.
	 */
	public boolean isAncestorOf(@NotNull RepoPath descendant) {
		if (descendant == null) {
			throwNullArgument(19);
		}
		String otherPath = descendant.path;
		if (otherPath.length() < this.path.length() + 1) {
			return false;
		} else if (!otherPath.startsWith(this.path)) {
			return false;
		} else {
			return this.path.endsWith("/") || otherPath.charAt(this.path.length()) == '/';
		}
	}

	public boolean isAncestorOrSelf(@NotNull RepoPath path) {
		if (path == null) {
			throwNullArgument(20);
		}
		return isAncestorOf(path) || equals(path);
	}

	@Nullable
	public RepoPath relativeTo(@NotNull RepoPath start) {
		if (start == null) {
			throwNullArgument(21);
		}
		if (start.isRoot()) {
			return this;
		} else {
			String p1 = SlashUtil.ensureTrailingSlash(path);
			String p2 = SlashUtil.ensureTrailingSlash(start.path);
			if (!p1.startsWith(p2)) {
				return null;
			} else {
				if (p1.length() == p2.length()) {
					return ROOT;
				} else {
					String s = p1.substring(p2.length() - 1);
					return new RepoPath(s.substring(0, s.length() - 1), false);
				}
			}
		}
	}

	@NotNull
	public RepoPath requireRelativeTo(@NotNull RepoPath path) {
		if (path == null) {
			throwNullArgument(22);
		}
		RepoPath relative = Assertions.notNull(relativeTo(path));
		if (relative == null) {
			throwNullArgument(23);
		}
		return relative;
	}

	@NotNull
	public String[] getSegments() {
		if (path.length() == 1) {
			return new String[0];
		}
		int segments = 1;
		for (int i = 1; i < path.length(); i++) {
			if (path.charAt(i) == '/') {
				segments++;
			}
		}
		String[] result = new String[segments];
		int start = 1;
		int k = 0;
		int i;
		for (i = 1; i < path.length(); i++) {
			if (path.charAt(i) == '/') {
				result[k] = path.substring(start, i);
				start = i + 1;
				k++;
			}
		}
		if (start != i)
			result[k] = path.substring(start, i);
		if (result == null) {
			throwNullArgument(24);
		}
		return result;
	}

	@NotNull
	public String getDisplayName() {
		if (isRoot()) {
			return ".";
		} else {
			String s = path.substring(1);
			if (s == null) {
				throwNullArgument(25);
			}
			return s;
		}
	}

	@NotNull
	public RepoPath normalizeCase() {
		if (caseNormalized) {
			return this;
		} else {
			return new RepoPath(path.toLowerCase(), true);
		}
	}

	/**
	 * Requires a leading slash and no empty segment ("//").
	 */
	private static boolean isWellFormed(@NotNull String path) {
		if (path == null) {
			throwNullArgument(26);
		}
		if (!path.startsWith("/")) {
			return false;
		}
		return !Strings.contains(path, "//");
	}

	/**
	 * Indexes 5, 6, 9, 10, 14 to 18, 23 to 25 and 28 raise IllegalStateException for a null
	 * return. Any other index raises IllegalArgumentException, naming argument 1 for 4, 8 and 12
	 * and argument 0 otherwise.
	 */
	private static void throwNullArgument(int parameterIndex) {
		String message;
		switch (parameterIndex) {
			case 5:
			case 6:
			case 9:
			case 10:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 23:
			case 24:
			case 25:
			case 28:
				message = "@NotNull method must not return null";
				break;
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;
		}

		int i;
		switch (parameterIndex) {
			case 5:
			case 6:
			case 9:
			case 10:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 23:
			case 24:
			case 25:
			case 28:
				i = 0;
				break;
			default:
				i = 1;
				break;
		}
		Object[] objs = new Object[i];
		switch (parameterIndex) {
			default:
				objs[0] = "0";
				break;
			case 5:
			case 6:
			case 9:
			case 10:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 23:
			case 24:
			case 25:
			case 28:
				break;
			case 4:
			case 8:
			case 12:
				objs[0] = "1";
				break;
		}
		String message2 = String.format(message, objs);
		RuntimeException runtimeException;
		switch (parameterIndex) {
			case 5:
			case 6:
			case 9:
			case 10:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 23:
			case 24:
			case 25:
			case 28:
				runtimeException = new IllegalStateException(message2);
				break;
			default:
				runtimeException = new IllegalArgumentException(message2);
				break;
		}

		throw runtimeException;
	}
}
