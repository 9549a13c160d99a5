/*
 * Static helpers for file-system and stream work: temporary directories, recursive deletion that
 * does not descend into links, copying, renaming and moving with retry and backoff, directory
 * listing, whole-stream reading, hashing and comparison, path arithmetic and preparing a child
 * process's command line and PATH. Every file copy runs through copyFileOnce, which picks stream
 * or channel copying from a switch fixed once when the class loads. The retry helpers share one
 * schedule: up to 100 attempts, with waits doubling from 2 ms and capped at 128 ms. Errors are
 * either thrown as IOException, sometimes undeclared through Lombok's SneakyThrows, or logged to
 * the "q.io" logger and ignored, depending on the method.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil {

	/**
	 * True only when the system property "q.io.stream" is "true" in any letter case. Because it is
	 * read once at class load, changing the property later has no effect on copyFileOnce.
	 */
	private static final boolean useStreamCopy = Boolean.TRUE.toString()
			.equalsIgnoreCase(System.getProperty("q.io.stream", "false"));

	private static Logger getLogger() {
		// The logger is looked up again on every call rather than cached in a field.
		return LoggerFactory.getLogger("q.io");
	}
	
	public static File createTempDir(String prefix, String suffix) throws IOException {
		// A null parent means File.createTempFile picks the system temporary directory.
		return createTempDirIn(null, prefix, suffix);
	}

	public static File createTempDirIn(@Nullable File parent, String prefix, @Nullable String suffix)
			throws IOException {
		// Creating a temporary file reserves a unique name. Deleting it and making a directory
		// under the same path turns that name into a directory. The results of delete and mkdirs
		// are not checked.
		File dir = createTempFile(prefix, suffix, parent);
		dir.delete();
		dir.mkdirs();
		return dir;
	}

	public static File createTempFile(String prefix, @Nullable String suffix, @Nullable File dir) throws IOException {
		// File.createTempFile rejects prefixes shorter than three characters. At least one "-" is
		// always appended, so "a" becomes "a--" and "abc" becomes "abc-".
		StringBuilder sb = new StringBuilder(prefix);
		do {
			sb.append("-");
		} while (sb.length() < 3);
		return File.createTempFile(sb.toString(), suffix, dir);
	}
	
	public static boolean deleteRecursively(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		// Children come from listChildFiles, so their names pass through FileNames.normalize
		// before the File objects are built.
		for (File file : (List<File>) listChildFiles(dir)) {
			if (file.isDirectory()) {
				try {
					// A child directory is recursed into only when its canonical parent is this
					// directory's canonical form, and on Windows also its real-path parent. A link
					// pointing elsewhere fails this test, so only the link entry is deleted and
					// the target's contents survive.
					if (Objects.equals(file.getCanonicalFile().getParentFile(), dir.getCanonicalFile())
							&& (!PlatformUtil.isWindows()
									||
									Objects.equals(getCanonicalFileOrThrow(file).getParentFile(),
											getCanonicalFileOrThrow(dir)))) {
						deleteRecursively(file);
					}
					else {
						getLogger().info("Skipping symlink " + file + " from recursive deletion.");
						file.delete();
					}
				}
				catch (IOException e) {
					// A canonicalisation failure is logged and that child is left in place, so the
					// final dir.delete() will then fail and return false.
					getLogger().warn(e.getMessage(), e);
				}
			}
			else {
				file.delete();
			}
		}
		// The result reports only whether the top directory itself went away. It is false when any
		// child could not be removed.
		return dir.delete();
	}
	
	public static void deleteDirectoryOrThrow(File dir) throws IOException {
		// deleteRecursively also returns false for a plain file or a missing path, so either of
		// those throws here.
		if (!deleteRecursively(dir)) {
			throw new IOException("Could not remove directory '" + dir.getAbsolutePath() + "'.");
		}
	}
	
	@SneakyThrows
	public static void deleteOrThrow(File file) {
		// A missing file is not an error. The method throws only when delete fails and the file
		// still exists.
		if (!file.delete() && file.exists()) {
			throw new IOException("Could not delete '" + file.getAbsolutePath() + "'.");
		}
	}
	
	public static void deleteWithRetry(File file) throws IOException {
		// A missing file returns at once without any attempt or wait.
		if (!file.exists()) {
			return;
		}
		int sleep = 2; // 2ms
		// Up to 100 attempts with waits of 2, 4, 8, 16, 32 and 64 ms, then 128 ms per attempt.
		// That is about 12 seconds in all before the final IOException.
		for (int i = 0; i < 100; i++) {
			if (file.delete()) {
				return;
			}
			getLogger().warn("Deleting of " + file + "failed, going to retry.");
			try {
				Thread.sleep(sleep);
			}
			catch (InterruptedException e) {
			}
			// The cap keeps every later wait at 128 ms instead of growing without bound.
			if (sleep < 128) {
				sleep *= 2;
			}
		}
		
		throw new IOException("Could not delete '" + file.getAbsolutePath() + "'.");
	}
	
	public static void mkdirsOrThrow(File dir) throws IOException {
		if (dir.isDirectory()) {
			return;
		}
		if (!dir.mkdirs()) {
			throw new IOException("Could not create directory '" + dir + "'.");
		}
	}
	
	public static List getAncestors(@NotNull File file) {
		List ancestors = new ArrayList();
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
			ancestors.add(parent);
		}
		return ancestors;
	}
	
	public static String withTrailingSeparator(String path) {
		if (!(path.endsWith(File.separator) || path.endsWith("/"))) {
			return path + File.separatorChar;
		}
		return path;
	}
	
	public static String withoutTrailingSeparator(String path) {
		if (!(path.endsWith(File.separator) || path.endsWith("/"))) {
			return path;
		}
		return path.substring(0, path.length() - File.separator.length());
	}
	
	public static String readString(InputStream inputStream, String inEncoding) throws IOException {
		// Closing the reader in the finally block also closes the caller's stream.
		BufferedReader input = new BufferedReader(new InputStreamReader(inputStream, inEncoding));
		try {
			StringBuilder sb = new StringBuilder();
			// Reading one char at a time is still buffered by the BufferedReader, so each read
			// does not hit the underlying stream.
			for (int c = input.read(); c >= 0; c = input.read()) {
				sb.append((char) c);
			}
			return sb.toString();
		}
		finally {
			closeQuietly(input);
		}
	}

	public static String readStringDefaultEncoding(InputStream inputStream) throws IOException {
		// Falls back to UTF-8 only when the "file.encoding" property is unset.
		String encoding = System.getProperty("file.encoding");
		if (encoding == null) {
			encoding = "UTF-8";
		}
		return readString(inputStream, encoding);
	}
	
	@SneakyThrows
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[65536];
			// The loop stops at end of stream (-1), and also if a read returns 0.
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				out.write(b, 0, n);
			}
		}
		finally {
			// The output is flushed even when a read or write fails. Neither stream is closed, so
			// the caller keeps ownership of both.
			out.flush();
		}
	}
	
	public static void copyFile(File src, File dst) throws IOException {
		// The destination keeps its own new modification time, because updateTimestamp is false.
		copyFileWithRetry(src, dst, false);
	}

	public static void copyFileWithRetry(File src, File dst, boolean updateTimestamp) throws IOException {
		int sleep = 2; // 2ms
		IOException lastException = null;
		// Same backoff as deleteWithRetry. After 100 failures, the last IOException is kept as the
		// cause of the thrown one.
		for (int i = 0; i < 100; i++) {
			try {
				copyFileOnce(src, dst, updateTimestamp);
				return;
			}
			catch (IOException e) {
				lastException = e;
			}
			getLogger().warn("Copying of " + src + " to " + dst + " failed, going to retry.");
			try {
				Thread.sleep(sleep);
			}
			catch (InterruptedException e) {
			}
			if (sleep < 128) {
				sleep *= 2;
			}
		}

		// lastException is always set here, because reaching this line takes 100 caught failures.
		throw new IOException("Could not copy " + src + " to " + dst + ": " + lastException.getMessage(),
				lastException);
	}
	
	public static void copyFileOnce(File src, File dst) throws IOException {
		copyFileOnce(src, dst, false);
	}

	public static void copyFileOnce(File src, File dst, boolean updateTimestamp) throws IOException {
		// Only the channel path can copy the source's modification time, so updateTimestamp is
		// ignored when stream copying is selected.
		if (useStreamCopy) {
			copyViaStreams(src, dst);
		}
		else {
			copyViaChannels(src, dst, updateTimestamp);
		}
	}
	
	private static void copyViaStreams(File src, File dst) throws FileNotFoundException {
		File realDst = null;
		// As with cp, a directory destination means "put a file with the source's name inside it".
		if (dst.isDirectory()) {
			realDst = new File(dst, src.getName());
		}
		else {
			realDst = dst;
		}
		// The output is opened inside the input's try block so the input is closed even if
		// creating the output fails.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(realDst);
			try {
				copyStream(in, out);
			}
			finally {
				try {
					out.close();
				}
				catch (IOException e) {
					getLogger().error("Could not close output stream for " + realDst, e);
				}
			}
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				getLogger().error("Could not close input stream for " + src, e);
			}
		}
	}
	
	public static void copyViaChannels(@NotNull File src, @NotNull File dst, boolean updateTimestamp)
			throws IOException {
		// If dst is directory, create a file with name src
		File realDst = dst;
		if (dst.isDirectory()) {
			realDst = new File(dst, src.getName());
		}

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputStream = new FileInputStream(src);
			inputChannel = inputStream.getChannel();
			outputStream = new FileOutputStream(realDst);
			outputChannel = outputStream.getChannel();
			// The size is read once. Bytes appended to the source during the copy are not
			// included.
			long count = inputChannel.size();
			// transferTo may copy less than requested, so continue until everything is transferred
			for (long transferred = 0L; transferred < count;) {
				transferred += inputChannel.transferTo(transferred, count - transferred, outputChannel);
			}
		}
		finally {
			// Channels are closed before their streams, and each close is logged separately, so
			// one failing close does not skip the others.
			closeLogged(inputChannel, "Could not close input channel for %s", src);
			closeLogged(outputChannel, "Could not close output channel for %s", realDst);
			closeLogged(inputStream, "Could not close input stream for %s", src);
			closeLogged(outputStream, "Could not close output stream for %s", realDst);
		}
		if (updateTimestamp) {
			long lastModified = src.lastModified();
			// File.lastModified returns 0 when the time is unknown or the file is missing, and
			// that value is not copied.
			if (lastModified > 0) {
				realDst.setLastModified(lastModified);
			}
		}
	}
	
	public static void downloadToFile(URL url, File file) throws IOException {
		// The URL's stream is opened before the file, so a failed connection leaves no empty
		// output file behind.
		InputStream in = url.openStream();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				copyStream(in, out);
			} finally {
				try {
					out.close();
				}
				catch (IOException e) {
					getLogger().error("Could not close output stream for " + file, e);
				}
			}
		} finally {
			try {
				in.close();
			}
			catch (IOException e) {
				getLogger().error("Could not close input stream for URL " + url, e);
			}
		}
	}
	
	/**
	 * Read lines from URL converting the encoding.
	 */
	public static void copyLinesFromUrl(URL url, File outputFile, String inEncoding, String outEncoding,
			SeparatorWriter separator) {
		// The converter-free form copies every line unchanged.
		copyLinesFromUrl(url, outputFile, inEncoding, outEncoding, separator, null);
	}
	
	@SneakyThrows
	private static void copyLinesFromUrl(URL url, File outputFile, String inEncoding, String outEncoding,
			SeparatorWriter separator, @Nullable Converter converter) {
		InputStream in = url.openStream();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, inEncoding));
			// The writer opens outputFile with truncation. Closing it in the inner finally also
			// closes the FileOutputStream.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),
					outEncoding));
			try {
				// The separator goes only between written lines, never after the last. For input
				// lines "a" and "b" the output is "a", separator, "b".
				boolean writeSeparator = false;
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (converter != null) {
						line = (String) converter.convert(line);
						// A null from the converter drops the line. It also writes no separator,
						// so kept lines stay joined by exactly one separator.
						if (line == null) {
							continue;
						}
					}
					if (writeSeparator) {
						separator.write(writer);
					}
					writer.write(line);
					writeSeparator = true;
				}
			}
			finally {
				try {
					writer.close();
				}
				catch (IOException e) {
					getLogger().error("Could not close output stream for " + outputFile, e);
				}
			}
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				getLogger().error("Could not close input stream for URL " + url, e);
			}
		}
	}

	public static void replaceFile(File src, File dst) throws IOException {
		// The backup sits beside dst, named from dst's name, for example "x.txt--" plus a random
		// part. A same-directory copy needs no cross-device move.
		File backup = createTempFile(dst.getName() + "-", null, dst.getParentFile());
		if (dst.isFile()) {
			// copyFileOnce is used without retry here, so a failure propagates immediately. The
			// backup then stays on disk holding the old contents.
			copyFileOnce(dst, backup);
		}
		copyFileOnce(src, dst);
		// The backup is removed only after src has overwritten dst.
		if (backup.isFile()) {
			backup.delete();
		}
	}
	
	public static void writeString(File file, String string) throws IOException {
		// FileWriter encodes with the platform default charset, not a chosen one.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(string);
		}
	}

	public static void renameWithRetry(File src, File dst) throws IOException {
		int sleep = 2; // 2ms
		for (int i = 0; i < 100; i++) {
			// The first 10 attempts try a plain rename. From the 11th on, or on every attempt when
			// the setting "core.file.alwaysUseRenameFallback" is true, a failed rename is followed
			// by a copy and a delete of the source.
			if (src.renameTo(dst)) {
				return;
			}
			if (i >= 10 || Settings.getBoolean("core.file.alwaysUseRenameFallback", false)) {
				getLogger().info("Rename fallback: copying " + src + " to " + dst + ".");
				try {
					copyFileOnce(src, dst);
					// If the copy succeeds but deleting src fails, the fallback logs and retries.
					// dst already holds the contents at that point.
					deleteOrThrow(src);
					return;
				} catch (IOException e) {
					getLogger().warn("Rename fallback failed: " + e.getMessage());
				}
			}
			getLogger().warn("Renaming of " + src + " to " + dst + " failed, going to retry.");
			try {
				Thread.sleep(sleep);
			}
			catch (InterruptedException e) {
			}
			if (sleep < 128) {
				sleep *= 2;
			}
		}
		// The message lists existence and writability of both ends to help tell a locked file from
		// a missing one.
		throw new IOException("Could not rename '" + src + "' to '" + dst + "';src.exists=" + src.exists()
				+ ";dst.exists=" + dst.exists() + ";src.canWrite=" + src.canWrite() + ";dst.canWrite="
				+ dst.canWrite());
	}
	
	public static void moveWithRetry(Path src, Path dst) throws IOException {
		int sleep = 2; // 2ms
		for (int i = 0; i < 100; i++) {
			try {
				// REPLACE_EXISTING lets an existing dst be overwritten. The copy fallback below
				// uses the same option.
				Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
				return;
			}
			catch (IOException e) {
				getLogger().info("Could not rename " + src + " to " + dst);
			}
			if (i >= 10 || Settings.getBoolean("core.file.alwaysUseRenameFallback", false)) {
				getLogger().info("Rename fallback: copying " + src + " to " + dst + ".");
				try {
					Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
					Files.delete(src);
					return;
				}
				catch (IOException e) {
					getLogger().warn("Rename fallback failed: " + e.getMessage());
				}
			}
			getLogger().warn("Renaming of " + src + " to " + dst + " failed, going to retry.");
			// Same doubling wait, capped at 128 ms, as the File-based retries.
			Sleeper.sleep(sleep);
			if (sleep < 128) {
				sleep *= 2;
			}
		}
		throw new IOException("Could not rename '" + src + "' to '" + dst + "';src.exists=" + Files.exists(src)
				+ ";dst.exists=" + Files.exists(dst) + ";src.canWrite=" + Files.isWritable(src) + ";dst.canWrite="
				+ Files.isWritable(dst));
	}

	/**
	 * @param file
	 *            file to move
	 * @param newName
	 *            destination
	 * @param freeSuffixRange
	 *            number of numeric suffixes (0, 1, ...) to try when the destination already exists
	 * @return true if file is moved
	 */
	public static boolean renameToFirstFree(File file, File newName, int freeSuffixRange) {
		// When the target name is free, only a single rename is attempted, and its result is
		// returned without trying any suffix.
		if (!newName.exists()) {
			return file.renameTo(newName);
		}

		for (int i = 0; i < freeSuffixRange; i++) {
			// The number is appended directly to the full path, so "/a/b.txt" becomes "/a/b.txt0",
			// "/a/b.txt1" and so on. A failed rename at one free name moves on to the next number.
			File newFile = new File(newName.getAbsolutePath() + i);
			if (!newFile.exists()) {
				if (file.renameTo(newFile)) {
					return true;
				}
			}
		}

		return false;
	}
	
	@SneakyThrows
	public static void mkdirsRecursive(@NotNull File dir) {
		if (dir.isDirectory()) {
			return;
		}
		// A plain file at the path can never become a directory, so this fails fast instead of
		// recursing.
		if (dir.isFile()) {
			throw new IOException("Could not create directory '" + dir.getAbsolutePath()
					+ "' because there already exists a file with same name.");
		}
		File parent = dir.getParentFile();
		if (parent != null) {
			// Parents are created first, from the root downward, before this level's mkdir.
			mkdirsRecursive(parent);
		}

		// The mkdir result is ignored. Only the directory's existence afterwards counts, so a
		// directory created concurrently by someone else is accepted.
		dir.mkdir();
		if (!dir.isDirectory()) {
			throw new IOException("Could not create directory '" + dir.getAbsolutePath() + "'.");
		}
	}
	
	public static boolean isEmptyDirectory(File dir) {
		String[] files = dir.list();
		// A null listing, meaning a non-directory or an I/O error, also counts as empty.
		return files == null || files.length == 0;
	}

	public static Collection listFileNames(File dir) {
		String[] names = dir.list();
		if (names == null) {
			// A path that cannot be listed yields an empty, immutable list.
			return Collections.emptyList();
		}
		Collection result = new ArrayList(names.length);
		for (String name : names) {
			result.add(FileNames.normalize(name));
		}
		return result;
	}

	private static Collection listFileNamesDecoded(File dir) {
		String[] names = dir.list();
		if (names == null) {
			return Collections.emptyList();
		}
		Collection result = new ArrayList(names.length);
		for (String name : names) {
			result.add(FileNames.decode(name));
		}
		return result;
	}
	
	public static List listChildren(File dir) {
		File[] files = dir.listFiles();
		// The fallback list is mutable, while the list from Arrays.asList is fixed-size.
		return files != null ? Arrays.asList(files) : new ArrayList();
	}
	
	/**
	 * @return children of dir
	 */
	public static List listChildFiles(File dir) {
		return toFiles(dir, listFileNames(dir));
	}

	/**
	 * @return children of dir
	 */
	public static List listChildFilesDecoded(File dir) {
		return toFiles(dir, listFileNamesDecoded(dir));
	}
	
	public static List listFilesRecursive(File dir, boolean recursive) {
		// Integer.MAX_VALUE means no depth limit. The 256-level recursion guard in listFilesDepth
		// still applies.
		return listFilesRecursive(dir, (recursive) ? Integer.MAX_VALUE : 1);
	}
	
	@NotNull
	public static List listFilesRecursive(@NotNull File dir, int depth) {
		return listFilesDepth(dir, depth, 0);
	}

	private static List listFilesDepth(File dir, int depth, int recursionLevel) {
		// Throwing past 256 nested levels guards against endless descent, for example through a
		// directory link that loops back to an ancestor.
		if (recursionLevel > 256) {
			throw new RuntimeException("Directory structure at '" + dir + "' is too deep.");
		}
		Assertions.assertTrue(depth > 0);
		// depth counts levels including this one. A depth of 1 lists only direct children, and a
		// depth of 2 also lists grandchildren.
		--depth;
		Collection files = listFileNames(dir);
		List result = new ArrayList(files.size());
		for (String name : (Collection<String>) files) {
			File child = new File(dir.getPath(), name);
			result.add(child);
			// Results are in pre-order, with each directory immediately followed by its own
			// descendants.
			if (child.isDirectory() && depth > 0) {
				result.addAll(listFilesDepth(child, depth, recursionLevel + 1));
			}
		}
		return result;
	}
	
	public static File getCanonicalFileOrThrow(File file) throws IOException {
		if (PlatformUtil.isWindows()) {
			try {
				// On Windows, toRealPath resolves links and the true spelling of each name. Paths
				// whose syntax the platform rejects raise InvalidPathException, which is wrapped
				// so callers see only IOException.
				return file.getAbsoluteFile().toPath().toRealPath().toFile();
			}
			catch (IOException e) {
				// toRealPath fails for files that do not exist
				if (!file.exists()) {
					// A missing file has no real path, so the method falls back to java.io
					// canonicalisation, which does not require the file to exist.
					return file.getAbsoluteFile().getCanonicalFile();
				}
				throw e;
			}
			catch (InvalidPathException e) {
				throw new IOException(e);
			}
		}
		return file.getAbsoluteFile().getCanonicalFile();
	}
	
	public static File canonicalOrSelf(File file, Logger logger) {
		try {
			return getCanonicalFileOrThrow(file);
		}
		catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
		return file;
	}

	public static void makeReadOnly(File file, Logger logger) {
		// The first try removes write permission for every user. If that fails, the second try
		// removes it for the owner only.
		if (!file.setWritable(false, false)) {
			logger.warn("Couldn't set read-only (1): " + file);
			if (!file.setWritable(false, true)) {
				logger.warn("Couldn't set read-only (2): " + file);
			}
		}
	}
	
	public static byte[] sha1Digest(StreamSource streamSource) throws IOException, NoSuchAlgorithmException {
		// "SHA" is the standard JCA alias for SHA-1.
		return computeDigest(streamSource, "SHA");
	}

	public static byte[] computeDigest(StreamSource streamSource, String algorithm)
			throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		try (InputStream stream = streamSource.createStream()) {
			byte[] buffer = new byte[65536];
			boolean updated = false;
			for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
				digest.update(buffer, 0, n);
				// Once any bytes are read, this is true. An empty stream therefore returns a
				// zero-length array rather than the digest of no input.
				updated = n > 0;
			}
			// The try-with-resources closes the stream created by the source, so each call needs a
			// fresh stream from streamSource.
			return (updated) ? digest.digest() : new byte[0];
		}
	}
	
	private static boolean streamsEqualImpl(InputStream is1, InputStream is2) throws IOException {
		is1 = new BufferedInputStream(is1);
		is2 = new BufferedInputStream(is2);
		int c1;
		// The two streams are compared byte by byte, including the -1 end markers. Streams of
		// different lengths differ at the point where one returns -1 and the other returns a byte,
		// so the method returns false.
		do {
			c1 = is1.read();
			if (c1 != is2.read()) {
				return false;
			}
		}
		while (c1 != -1);
		return true;
	}
	
	public static byte[] readFileBytes(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return readAllBytes(in);
		}
	}

	public static byte[] readAllBytes(InputStream in) {
		return readBytes(in, 1024);
	}
	
	@SneakyThrows
	private static byte[] readBytes(InputStream in, int bufferSize) {
		// bufferSize is only the initial capacity of the output. Reads always use a 4096-byte
		// chunk and continue until -1.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
		byte[] byteBuffer = new byte[4096];
		for (int n = in.read(byteBuffer, 0, byteBuffer.length); n != -1; n = in
				.read(byteBuffer, 0, byteBuffer.length)) {
			buffer.write(byteBuffer, 0, n);
		}
		return buffer.toByteArray();
	}

	@SneakyThrows
	public static long countStreamBytes(InputStream in) {
		// The stream is read to its end and left open. Its bytes are consumed and only their count
		// is kept.
		long result = 0L;
		byte[] byteBuffer = new byte[65536];
		for (int n = in.read(byteBuffer, 0, byteBuffer.length); n != -1; n = in
				.read(byteBuffer, 0, byteBuffer.length)) {
			result += n;
		}
		return result;
	}
	
	/**
	 * Abandon semantics - no streams are closed.
	 * @return true if streams contain same contents
	 */
	public static boolean streamsEqual(InputStream is1, InputStream is2) throws IOException {
		return streamsEqualImpl(is1, is2);
	}
	
	public static void closeQuietly(@Nullable Closeable closeable) {
		if (closeable == null) {
			return;
		}
		
		try {
			closeable.close();
		}
		catch (IOException ignored) {
		}
	}
	
	/**
	 * Unlike the Closeable overload, a null socket is not checked for before close is called.
	 */
	public static void closeQuietly(Socket socket) {
		try {
			socket.close();
		}
		catch (IOException ex) {
		}
	}
	
	public static void writeBom(String encoding, OutputStream outputStream) throws IOException {
		// The names must match exactly, so "utf-8", "UTF8" or "UTF-16" write no byte order mark at
		// all.
		if (Objects.equals(encoding, "UTF-16LE")) {
			outputStream.write(0xFF);
			outputStream.write(0xFE);
		}
		else if (Objects.equals(encoding, "UTF-16BE")) {
			outputStream.write(0xFE);
			outputStream.write(0xFF);
		}
		else if (Objects.equals(encoding, "UTF-8")) {
			outputStream.write(0xEF);
			outputStream.write(0xBB);
			outputStream.write(0xBF);
		}
	}

	public static boolean isAbsolutePath(@NotNull File file) {
		if (file.isAbsolute()) {
			return true;
		}
		String path = file.getPath();
		// check Windows drive letter
		return (PlatformUtil.isWindows() && path.length() == 2
				&& Ranges.isInRange(65L, Character.toUpperCase(path.charAt(0)), 90L) && path.charAt(1) == ':');
	}

	@Nullable
	public static File nearestExistingDirectory(@Nullable File file) {
		// Walks up through getParentFile. A relative path with no existing directory among its
		// parents runs out and returns null.
		while (file != null) {
			if (file.isDirectory()) {
				return file;
			}
			file = file.getParentFile();
		}
		return null;
	}

	@Nullable
	public static File commonAncestorDir(File a, File b) {
		while (a != null && b != null) {
			if (a.equals(b) && a.isDirectory()) {
				return a;
			}
			// The side with the longer path moves up one level. For a=/x/y/z and b=/x/w, the steps
			// are a=/x/y, b=/x, a=/x, and then /x is returned if it is a directory.
			if (a.getPath().length() > b.getPath().length()) {
				a = a.getParentFile();
			}
			else {
				b = b.getParentFile();
			}
		}
		return null;
	}

	@Nullable
	public static String relativePath(@NotNull File source, @NotNull File target) {
		File ancestor = commonAncestorDir(source, target);
		if (ancestor == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// This adds one "../" per level from source up to the common ancestor. source itself
		// counts as a level, so a source that is a file also contributes one.
		while (!source.equals(ancestor)) {
			sb.append("../");
			source = source.getParentFile();
		}
		if (sb.length() == 0) {
			// When source is the ancestor itself, the result starts with "./" instead.
			sb.append("./");
		}
		RepoPath targetPath = Assertions.notNull(PathUtil.relativize(ancestor, target));
		// The first character of the relativized path is dropped before it is appended after the
		// prefix.
		sb.append(targetPath.getPath().substring(1));
		return sb.toString();
	}

	public static String logProcessCommand(ProcessBuilder processBuilder, Logger logger) {
		return logProcessCommand(processBuilder, logger, null);
	}

	public static String logProcessCommand(ProcessBuilder processBuilder, Logger logger, @Nullable String type) {
		String command = joinCommand(processBuilder.command());
		logger.info("Executing " + ((type != null) ? type + " " : "") + "[" + processBuilder.directory() + "] "
				+ command);
		// The environment is printed only at debug level, sorted by key for stable output, and
		// with values shown in full.
		if (logger.isDebugEnabled()) {
			logger.debug(" with the following environment variables:");
			Map env = processBuilder.environment();
			List envKeys = new ArrayList(env.keySet());
			Collections.sort((List<String>) envKeys);
			for (String key : (List<String>) envKeys) {
				logger.debug(" " + key + "=" + env.get(key));
			}
		}
		return command;
	}

	@NotNull
	public static String joinCommand(List command) {
		StringBuilder sb = new StringBuilder();
		for (String part : (List<String>) command) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Parts containing a space are wrapped in double quotes. No other escaping is done, so
			// the result is for display and logging.
			boolean quote = Strings.contains(part, ' ');
			if (quote) {
				sb.append('"');
			}
			sb.append(part);
			if (quote) {
				sb.append('"');
			}
		}
		return sb.toString();
	}

	public static void prependToPath(String path, ProcessBuilder processBuilder) {
		Map environment = processBuilder.environment();
		EnvEntry entry = pathEntryFor(path, environment);
		// put keeps the existing key's spelling. On Windows a key such as "Path" is updated in
		// place rather than a second "PATH" being added.
		environment.put(entry.getName(), entry.getValue());
	}

	public static EnvEntry pathEntryFor(String path, Map environment) {
		String pathKey = "PATH";
		Map.Entry pathEntry = findEnvEntry(pathKey, environment);
		if (pathEntry == null) {
			return new EnvEntry(pathKey, path);
		}

		String existingKey = (String) pathEntry.getKey();
		String pathValue = (String) pathEntry.getValue();
		// maybe path is already included
		for (String ancestor : (Iterable<String>) Strings.split(pathValue, File.pathSeparator)) {
			if (path.equals(ancestor)) {
				return new EnvEntry(existingKey, pathValue);
			}
		}

		// The new element goes first so it wins lookups. For "/opt/bin" and PATH "/usr/bin:/bin"
		// the result is "/opt/bin:/usr/bin:/bin".
		return new EnvEntry(existingKey, path + File.pathSeparator + pathValue);
	}

	private static @Nullable Map.Entry findEnvEntry(String key, Map environment) {
		for (Map.Entry entry : (Set<Map.Entry>) environment.entrySet()) {
			String entryKey = (String) entry.getKey();
			// Windows environment names are case-insensitive, so only there are keys upper-cased
			// before comparing with "PATH".
			if (PlatformUtil.isWindows()) {
				entryKey = entryKey.toUpperCase();
			}
			if (key.equals(entryKey)) {
				return entry;
			}
		}
		return null;
	}

	@NotNull
	public static InputStream openInputStream(@NotNull URLConnection connection) throws IOException {
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		}
		catch (IllegalArgumentException | NullPointerException e) {
			// Runtime exceptions from getInputStream are wrapped so callers only need to handle
			// IOException.
			throw new IOException(e);
		}
		return inputStream;
	}
	
	public static boolean hasNonAscii(String str) {
		for (int i = 0; i < str.length(); i++) {
			// Any char above 0x7F counts, including each half of a surrogate pair.
			if (str.charAt(i) > '\u007f') {
				return true;
			}
		}
		return false;
	}

	public static String base64Encode(@NotNull byte[] data) {
		// Uses the standard Base64 alphabet with padding and no line breaks.
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Returns false on errors, prefers false negatives to false positives.
	 */
	public static boolean sameFileStore(@NotNull Path a, @NotNull Path b) {
		try {
			// Missing paths are replaced by their nearest existing ancestor, so a file that has
			// not been created yet is judged by the directory that would hold it.
			Path aPath = existingRealPath(a);
			Path bPath = existingRealPath(b);
			if (aPath == null || bPath == null) {
				return false;
			}
			FileStore aFileStore = Files.getFileStore(aPath);
			FileStore bFileStore = Files.getFileStore(bPath);
			return Objects.equals(aFileStore, bFileStore);
		}
		catch (IOException e) {
			getLogger().warn("Failed to detect file stores", e);
			return false;
		}
	}

	/**
	 * @return null if can't find any
	 */
	@Nullable
	public static Path findFileSystemRoot(@NotNull Path path) {
		Path realPath = existingRealPath(path);
		if (realPath == null) {
			return null;
		}

		try {
			FileStore fileStore = Files.getFileStore(realPath);
			// The walk stops at the highest ancestor still on the same store. For /mnt/data/x on a
			// store mounted at /mnt/data, it returns /mnt/data. If no ancestor is on a different
			// store, including a path on the store of the file-system root, the loop ends and
			// returns null.
			for (Path ancestor = realPath.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
				if (!Objects.equals(Files.getFileStore(ancestor), fileStore)) {
					return realPath;
				}
				realPath = ancestor;
			}
			return null;
		}
		catch (IOException e) {
			getLogger().warn("Could not find file system root for " + realPath);
			return null;
		}
	}

	private static @Nullable Path existingRealPath(Path path) {
		try {
			// If toRealPath fails, typically because the path does not exist, the original
			// unresolved path is used for the walk up.
			path = path.toRealPath();
		}
		catch (IOException ignored) {
		}
		// A relative path can run out of parents before any existing one is found, and then the
		// method returns null.
		while (path != null) {
			if (Files.exists(path)) {
				return path;
			}
			path = path.getParent();
		}
		return null;
	}

	private static void closeLogged(@Nullable Closeable closeable, String format, Object... args) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (IOException e) {
			// The message is formatted only when a close fails, so successful closes cost no
			// string work.
			String message = String.format(format, args);
			getLogger().error(message, e);
		}
	}

	private static List toFiles(File dir, Collection names) {
		List files = new ArrayList(names.size());
		for (String name : (Collection<String>) names) {
			// The names are used as given, so names normalised or decoded by the caller end up in
			// the resulting paths.
			files.add(new File(dir.getPath(), name));
		}
		return files;
	}
}
