/*
 * Static helpers that relate file-system paths to RepoPath values and walk RepoPath hierarchies.
 * To relativize a file, the code compares slash-normalized absolute paths, which may be
 * lower-cased, and then cuts the directory prefix off a case-preserving form of the target.
 * Hierarchy helpers climb parents or consume segments through RepoPath's own methods.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathUtil {

	private static final Logger LOG = LoggerFactory.getLogger("smartsvn.path.util");

	private static final RepoPath CURRENT_DIR = RepoPath.fromRelative(".");
	private static final RepoPath PARENT_DIR = RepoPath.fromRelative("..");

	/**
	 * Walks getParent up to the root and inserts each path at the front, so "/a/b" gives [/, /a,
	 * /a/b].
	 */
	public static List ancestorsAndSelf(@NotNull RepoPath path) {
		if (path == null) {
			throwNullArgument(0);
		}
		List result = new ArrayList();
		for (RepoPath cur = path; cur != null; cur = cur.getParent()) {
			result.add(0, cur);
		}
		return result;
	}

	public static String toRelativeName(RepoPath path) {
		return toRelativeName(path.getPath());
	}

	/**
	 * Strips one leading slash and maps an empty result to "."; for example, "/" gives "." and
	 * "/a/b" gives "a/b".
	 */
	public static String toRelativeName(String path) {
		String relativePath = path;
		if (relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}
		if (relativePath.length() == 0) {
			relativePath = ".";
		}
		return relativePath;
	}

	@Nullable
	public static RepoPath commonAncestor(RepoPath path1, RepoPath path2) {
		RepoPath longer = path1.getPath().length() > path2.getPath().length() ? path1 : path2;
		RepoPath result = path1.getPath().length() > path2.getPath().length() ? path2 : path1;
		while (relativeTo(longer, result) == null) {
			result = result.requireParent();
		}
		Assertions.assertTrue(result.isAncestorOrSelf(path1));
		Assertions.assertTrue(result.isAncestorOrSelf(path2));
		return result;
	}

	@Nullable
	public static RepoPath relativize(File dir, File target) {
		return relativize(dir, target, false);
	}

	@Nullable
	public static RepoPath relativize(File dir, File target, boolean normalizeUnicode) {
		String s1 = toNormalizedPath(dir, false);
		String s2 = toNormalizedPath(target, false);
		boolean nfcNormalized = false;
		// The prefix test ignores case wherever toNormalizedPath folds it. Only on a mismatch, and
		// only when asked, does it retry with both strings in Unicode NFC form.
		if (!s2.startsWith(s1)) {
			if (normalizeUnicode) {
				s1 = Normalizer.normalize(s1, Normalizer.Form.NFC);
				s2 = Normalizer.normalize(s2, Normalizer.Form.NFC);
				nfcNormalized = true;
				if (!s2.startsWith(s1)) {
					return null;
				}
			} else {
				return null;
			}
		}
		// The remainder is cut from the case-preserving target so it keeps the target's spelling;
		// it gets the same NFC treatment so that the offsets match s1.
		String preserveCase = toNormalizedPath(target, true);
		if (nfcNormalized) {
			preserveCase = Normalizer.normalize(preserveCase, Normalizer.Form.NFC);
		}
		String result = preserveCase.substring(s1.length());
		// Rejects a prefix that ends inside a name, such as "/home/ab" under "/home/a". An empty
		// remainder becomes ROOT, and dir "/home/u" with target "/home/u/Src/A.java" gives
		// "/Src/A.java".
		if (result.length() > 0 && result.charAt(0) != '/') {
			return null;
		}
		return RepoPath.fromRelative(result);
	}

	@Nullable
	public static RepoPath relativizeCanonical(File dir, File target) throws IOException {
		String s1 = toCanonicalPath(dir, false);
		String s2 = toCanonicalPath(target, false);
		if (!s2.startsWith(s1)) {
			return null;
		}
		String preserveCase = toCanonicalPath(target, true);
		String result = preserveCase.substring(s1.length());
		if (result.length() > 0 && result.charAt(0) != '/') {
			return null;
		}
		return RepoPath.fromRelative(result);
	}

	@Nullable
	public static RepoPath relativeTo(RepoPath self, RepoPath ancestor) {
		return self.relativeTo(RepoPath.fromRelative(ancestor.getPath()));
	}

	@Nullable
	public static RepoPath resolveRelative(@NotNull RepoPath ancestor, @NotNull RepoPath relativePath) {
		if (ancestor == null) {
			throwNullArgument(2);
		}
		if (relativePath == null) {
			throwNullArgument(3);
		}
		// Consumes relativePath one top segment at a time. A ".." segment moves result up and
		// yields null above the root, and other names are appended; for example, "/x/y" with
		// "/../z" gives "/x/z".
		RepoPath result = ancestor;
		while (!relativePath.isRoot()) {
			RepoPath topSegment = relativePath.getTopLevel();
			relativePath = relativePath.relativeTo(topSegment);
			if (topSegment.equals(CURRENT_DIR)) {
				continue;
			}
			if (topSegment.equals(PARENT_DIR)) {
				if (result.getParent() == null) {
					return null;
				}
				result = result.getParent();
			} else {
				// A "." segment arrives as "/.", a form that concat rejects. It is replaced by its
				// parent ROOT, and concat with ROOT leaves result unchanged.
				if (topSegment.getName().equals(".")) {
					topSegment = topSegment.requireParent();
				}
				result = RepoPath.concat(result, topSegment);
			}
		}
		return result;
	}

	/**
	 * Requires an absolute file. When preserveCase is false, the lower-cased path is used if
	 * File.equals treats it as the same path, which holds on case-insensitive platforms. One
	 * trailing slash is dropped, so "/" becomes empty.
	 */
	public static String toNormalizedPath(File file, boolean preserveCase) {
		if (!file.isAbsolute()) {
			throw new DuplicateElementException(file.toString());
		}
		File fileCaseSens = new File(file.getAbsolutePath());
		File fileLowerCase = new File(file.getAbsolutePath().toLowerCase());
		String s = !preserveCase && fileLowerCase.equals(fileCaseSens) ? fileLowerCase.getAbsolutePath() : fileCaseSens.getAbsolutePath();
		if (PlatformUtil.isWindows() || PlatformUtil.isOs2()) {
			s = s.replace('\\', '/');
		}
		if (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Lexically removes "." and "name/.." parts; a path the platform cannot parse is logged and
	 * returned as given.
	 */
	public static File normalizeFile(File file) {
		File result = file;
		try {
			Path path = file.toPath();
			Path normalizedPath = path.normalize();
			result = normalizedPath.toFile();
		} catch (InvalidPathException e) {
			LOG.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Returns the same instance when no character is below space; otherwise each such character
	 * becomes "?".
	 */
	public static RepoPath replaceControlChars(RepoPath repoPath) {
		String path = repoPath.getPath();
		boolean clean = true;
		for (int i = 0; i < path.length(); i++) {
			clean &= path.charAt(i) >= ' ';
		}
		if (clean) {
			return repoPath;
		}
		StringBuilder normalizedPath = new StringBuilder();
		for (int i = 0; i < path.length(); i++) {
			char symbol = path.charAt(i);
			normalizedPath.append(symbol < ' ' ? "?" : Character.valueOf(symbol));
		}
		return RepoPath.fromRelative(normalizedPath.toString());
	}

	/**
	 * The lower-cased form is chosen only when both variants resolve to the same canonical file,
	 * yet the returned string is the absolute path, not the canonical one.
	 */
	private static String toCanonicalPath(File file, boolean preserveCase) throws IOException {
		if (!file.isAbsolute()) {
			throw new DuplicateElementException(file.toString());
		}
		File fileCaseSens = new File(file.getAbsolutePath());
		File fileLowerCase = new File(file.getAbsolutePath().toLowerCase());
		String s = !preserveCase && fileCaseSens.getCanonicalFile().equals(fileLowerCase.getCanonicalFile()) ? fileLowerCase.getAbsolutePath() : fileCaseSens.getAbsolutePath();
		if (PlatformUtil.isWindows() || PlatformUtil.isOs2()) {
			s = s.replace('\\', '/');
		}
		if (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Index 3 reports argument 1 and every other index reports argument 0.
	 */
	private static void throwNullArgument(int parameterIndex) {
		String message = "Argument %s for @NotNull parameter must not be null";
		Object[] objs = new Object[1];
		switch (parameterIndex) {
			case 3:
				objs[0] = "1";
				break;
			default:
				objs[0] = "0";
				break;
		}
		throw new IllegalArgumentException(String.format(message, objs));
	}
}
