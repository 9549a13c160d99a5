/*
 * Moves files to the trash. On Linux the trash-put command is preferred. Without it, each file
 * goes to the application's own Trash directory when it shares that file store, or else to a
 * .Trash/<uid> or .Trash-<uid> folder at its file system root. Each of these moves writes a
 * .trashinfo entry with the original path and deletion time. Other platforms use the JNA FileUtils
 * trash. isTrashAvailable mirrors the Linux checks, so it accepts the fallback only where the
 * default trash already has a files folder.
 */
package norterex;

import com.sun.jna.LastErrorException;
import com.sun.jna.platform.FileUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

public final class FileTrash {
    private static final Logger log = LoggerFactory.getLogger("file.utils");

    public static boolean isTrashAvailable() {
        if (PlatformUtil.isLinux()) {
            if ((new File("/usr/bin/trash-put")).isFile()) {
                return true;
            }

            // Without trash-put, availability depends on the default trash's files folder already
            // existing.
            return Files.isDirectory(getTrashDirectory().resolve("files"));
        } else {
            return FileUtils.getInstance().hasTrash();
        }
    }

    /**
     * SneakyThrows lets the checked IOExceptions below escape without a throws clause.
     */
    @SneakyThrows
    public static void moveToTrash(File[] files, BackgroundExecutor config) {
        if (PlatformUtil.isLinux()) {
            if ((new File("/usr/bin/trash-put")).isFile()) {
                List<String> command = new ArrayList();
                command.add("/usr/bin/trash-put");

                for (File file : files) {
                    command.add(file.getAbsolutePath());
                }

                try {
                    ByteArrayOutputStream trashError = new ByteArrayOutputStream();
                    // The call fails if trash-put exits non-zero or writes anything to its error
                    // stream; that text becomes the exception message.
                    if (ProcessHelper.execute(command, null, null, OutputSink.DISCARD, trashError, new ProcessHandler(), false, null, null, config) != 0 || trashError.size() > 0) {
                        throw new IOException(trashError.toString("UTF-8"));
                    }

                    return;
                } catch (ProcessException e) {
                    throw new IOException("Failed to trash files", e);
                }
            }

            Path defaultTrashDir = getTrashDirectory();
            // The uid is looked up only when a file first needs a trash on another file store.
            String uid = null;
            // Local time without a zone; one deletion time is shared by every file of this call.
            String deletionDate = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).format(new Date());

            for (File file : files) {
                Path sourcePath = file.toPath();
                if (FileUtil.sameFileStore(defaultTrashDir, sourcePath)) {
                    writeTrashEntry(sourcePath, defaultTrashDir, deletionDate, null);
                } else {
                    if (uid == null) {
                        try {
                            // UnixSystem is reached by reflection; if that fails, uid stays null
                            // and the file cannot be trashed.
                            Class<?> unixSystemClass = FileTrash.class.getClassLoader().loadClass("com.sun.security.auth.module.UnixSystem");
                            Constructor<?> constructor = unixSystemClass.getConstructor();
                            Method method = unixSystemClass.getDeclaredMethod("getUid");
                            Object uidValue = method.invoke(constructor.newInstance());
                            if (uidValue instanceof Long) {
                                uid = ((Long)uidValue).toString();
                            }
                        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                            log.error("Failed to get uid", e);
                        }
                    }

                    // files on other file systems go to that file system's .Trash/<uid> or .Trash-<uid>
                    Path rootDir = FileUtil.findFileSystemRoot(sourcePath);
                    if (uid != null && rootDir != null) {
                        Path trashUid = rootDir.resolve(".Trash");
                        Path trashDir;
                        // A .Trash that is missing, is not a directory, or is a symbolic link is
                        // passed over for .Trash-<uid>, which is created here.
                        if (!Files.isDirectory(trashUid) || Files.isSymbolicLink(trashUid)) {
                            trashUid = rootDir.resolve(".Trash-" + uid);
                            createTrashFolders(trashUid);
                            if (!Files.isDirectory(trashUid) || Files.isSymbolicLink(trashUid)) {
                                throw new IOException("Could not move file " + file + " to the trash.");
                            }

                            trashDir = trashUid;
                        } else {
                            // An existing .Trash gets a per-user subfolder named by the uid.
                            trashDir = trashUid.resolve(uid);
                            createTrashFolders(trashDir);
                        }

                        // rootDir makes the recorded Path relative to the file system root.
                        writeTrashEntry(sourcePath, trashDir, deletionDate, rootDir);
                    } else {
                        throw new IOException("Could not move file " + file + " to the trash.");
                    }
                }
            }

        } else {
            try {
                FileUtils.getInstance().moveToTrash(files);
            } catch (LastErrorException e) {
                throw new IOException(e);
            }
        }
    }

    private static void createTrashFolders(Path folder) throws IOException {
        Files.createDirectories(folder.resolve("files"));
        Files.createDirectories(folder.resolve("info"));
    }

    private static Path getTrashDirectory() {
        return AppDirectories.getDataDirectory().resolve("Trash");
    }

    // moves the file to <trashDir>/files and writes its <trashDir>/info/*.trashinfo entry
    private static void writeTrashEntry(Path sourcePath, Path trashDir, String deletionDate, @Nullable Path topDir) throws IOException {
        // The recorded Path is absolute, or relative to topDir when one is given.
        Assertions.assertTrue(sourcePath.isAbsolute());
        Path trashFiles = trashDir.resolve("files");
        Path trashInfo = trashDir.resolve("info");
        String fileName = sourcePath.getFileName().toString();
        Path trashedFile = trashFiles.resolve(fileName);

        try {
            // Reserves the target name first; on a clash, a fresh temporary file whose name starts
            // with the original name is used instead. The final move replaces this empty
            // placeholder.
            Files.createFile(trashedFile);
        } catch (FileAlreadyExistsException e) {
            trashedFile = Files.createTempFile(trashFiles, fileName, null);
        }

        Files.createDirectories(trashInfo);
        Path infoFile = trashInfo.resolve(trashedFile.getFileName() + ".trashinfo");

        try {
            // If an info entry with this name already exists, the reserved placeholder is deleted
            // and the whole move fails.
            Files.createFile(infoFile);
        } catch (FileAlreadyExistsException e) {
            try {
                Files.deleteIfExists(trashedFile);
            } catch (IOException ignored) {
            }

            throw new IOException("Failed to move file " + sourcePath + " to the trash.", e);
        }

        try (BufferedWriter writer = Files.newBufferedWriter(infoFile)) {
            writer.write("[Trash Info]");
            writer.newLine();
            writer.write("Path=");
            if (topDir != null) {
                writer.write(topDir.relativize(sourcePath).toString());
            } else {
                writer.write(sourcePath.toString());
            }

            writer.newLine();
            writer.write("DeletionDate=" + deletionDate);
            writer.newLine();
        }

        // The file moves only after its info entry is written, replacing the placeholder.
        Files.move(sourcePath, trashedFile, StandardCopyOption.REPLACE_EXISTING);
    }
}
