package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the update server named by the setting {@value #URL_PROPERTY} for a build newer than the
 * running one and offers it in a notice; downloads its archive on request and offers the upgrade
 * (see {@link UpdateFetchTask}).
 * <p>
 * The setting names the server's version descriptor, a properties file with {@code version},
 * {@code build}, {@code archive} (the update archive's URL) and optionally {@code message} (rich
 * text for the notice), {@code page} (opened by "Open Browser") and {@code changelog}; relative
 * URLs are taken relative to the descriptor's.
 */
public final class UpdateManager
{
    public static final String URL_PROPERTY = "update.url";
    /**
     * Days "Remind Me Later" and "Download Now" hold the download notice back.
     */
    static final int SNOOZE_DAYS = 1;
    private static final int TIMEOUT_MS = 30_000;
    private static final Logger LOG = LoggerFactory.getLogger("norterex.update");

    final NotificationListener listener;
    final UpdateTarget installation;
    /**
     * The installation restarts itself.
     */
    final UpdateTarget restarter;
    /**
     * The notice of the latest download, success or failure.
     */
    volatile Notification pendingNotification;
    /**
     * The change log of the offered version, null if the server names none.
     */
    volatile String changelogUrl;

    UpdateManager (@NotNull NotificationListener listener, @NotNull UpdateTarget installation)
    {
        this.listener = listener;
        this.installation = installation;
        this.restarter = installation;
    }

    /**
     * Creates the running program's update manager.
     *
     * @param updatesDirectory where downloads and the updater's files go
     * @param exit             ends the program; run on the UI thread
     */
    public static @NotNull UpdateManager create (@NotNull NotificationListener notifications, @NotNull File updatesDirectory,
        @NotNull Runnable exit)
    {
        return new UpdateManager(notifications, UpdateTarget.init(updatesDirectory, new BackgroundExecutor(), () -> UiThread.asyncExec(exit)));
    }

    /**
     * Starts the check on a background thread, if the setting names an update server.
     */
    public void start ()
    {
        if (Settings.getValue(URL_PROPERTY, null) == null) {
            LOG.debug("no " + URL_PROPERTY + ", no update check");
            return;
        }
        installation.getExecutor().execute(() -> {
            try {
                check();
            } catch (IOException e) {
                LOG.warn("Update check failed: " + e.getMessage());
            }
        });
    }

    /**
     * Asks the update server whether a newer build exists and if so publishes the download notice.
     *
     * @return the newer release, null if there is none or no server is set
     */
    @Nullable Release check () throws IOException
    {
        final String url = Settings.getValue(URL_PROPERTY, null);
        if (url == null) {
            return null;
        }
        final Release release = Release.read(new URL(url));
        final String running = describeVersion(AppLogger.getVersion(), AppLogger.getBuild());
        if (release.build <= AppLogger.getBuild()) {
            LOG.info("Up to date: running " + running + ", server has " + describeVersion(release.version, release.build));
            return null;
        }
        changelogUrl = release.changelog;
        final String name = AbstractAppDelegate.APP_NAME;
        final String message = release.message != null ? release.message : "A new version of " + name + " is available.";
        new UpdateDownloadNotification(this, "update-download-" + release.build, null,
            name + " " + describeVersion(release.version, release.build) + " is available.", Severity.INFO, null, true, listener, message,
            "You are using " + running + ".", release.page,
            () -> installation.getExecutor().execute(() -> download(release, this::logProgress)), SNOOZE_DAYS).publish();
        return release;
    }

    /**
     * Downloads the release's archive into the updates directory and checks it, then publishes
     * the upgrade notice, or the failure notice.
     */
    void download (@NotNull Release release, @NotNull TransferListener progress)
    {
        final File archive = new File(installation.getUpdatesDirectory(), "norterex-" + release.build + ".zip");
        UpdateException error = null;
        try {
            FileUtil.mkdirsOrThrow(installation.getUpdatesDirectory());
            fetch(release.archive, archive, progress);
            verify(archive);
            LOG.info("Downloaded " + release.archive + " to " + archive);
        } catch (UpdateException e) {
            error = e;
        } catch (IOException e) {
            error = new UpdateException("Downloading the update failed.", "update-download-failed",
                "Could not download " + release.archive + ": " + e.getMessage(), e, false, false);
        }
        if (error != null) {
            LOG.warn(error.getMessage() + " " + error.getDetail());
        }
        new UpdateFetchTask(this, error, release.version, release.build, true, archive.getAbsolutePath()).run();
    }

    String describeVersion (@NotNull String version, int revision)
    {
        return version + " (build " + revision + ")";
    }

    private void logProgress (long transferredBytes)
    {
        LOG.debug("update download: " + transferredBytes + " bytes");
    }

    private static void fetch (@NotNull URL url, @NotNull File file, @NotNull TransferListener progress) throws IOException
    {
        final URLConnection connection = open(url);
        final long length = connection.getContentLengthLong();
        long transferred = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
            final byte[] buffer = new byte[65536];
            for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
                transferred += count;
                progress.setTransferredBytes(transferred);
            }
        }
        if (length >= 0 && transferred != length) {
            throw new IOException("got " + transferred + " of " + length + " bytes");
        }
    }

    /**
     * An update archive must be a readable zip holding norterex.jar.
     */
    private static void verify (@NotNull File archive) throws UpdateException
    {
        boolean hasJar = false;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // reading checks the entry's CRC
                in.transferTo(OutputStream.nullOutputStream());
                hasJar |= entry.getName().equals("norterex.jar");
            }
        } catch (IOException e) {
            throw new UpdateException("The downloaded update is damaged.", "update-archive-damaged", e.getMessage() + "", e, false, false);
        }
        if (!hasJar) {
            throw new UpdateException("The downloaded update is damaged.", "update-archive-damaged",
                archive.getName() + " holds no norterex.jar.", null, false, false);
        }
    }

    private static @NotNull URLConnection open (@NotNull URL url) throws IOException
    {
        final URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection) {
            final int status = ((HttpURLConnection)connection).getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + status);
            }
        }
        return connection;
    }

    /**
     * A version the update server offers, from its descriptor.
     */
    static final class Release
    {
        final String version;
        final int build;
        final URL archive;
        final @Nullable String message;
        final @Nullable String page;
        final @Nullable String changelog;

        private Release (String version, int build, URL archive, @Nullable String message, @Nullable String page, @Nullable String changelog)
        {
            this.version = version;
            this.build = build;
            this.archive = archive;
            this.message = message;
            this.page = page;
            this.changelog = changelog;
        }

        static @NotNull Release read (@NotNull URL descriptor) throws IOException
        {
            final Properties properties = new Properties();
            try (InputStream in = open(descriptor).getInputStream()) {
                properties.load(in);
            }
            final String version = properties.getProperty("version");
            final String build = properties.getProperty("build");
            final String archive = properties.getProperty("archive");
            if (version == null || build == null || archive == null) {
                throw new IOException(descriptor + " lacks version, build or archive");
            }
            try {
                return new Release(version.trim(), Integer.parseInt(build.trim()), new URL(descriptor, archive.trim()),
                    properties.getProperty("message"), resolve(descriptor, properties.getProperty("page")),
                    resolve(descriptor, properties.getProperty("changelog")));
            } catch (NumberFormatException e) {
                throw new IOException(descriptor + ": build '" + build + "' is no number");
            }
        }

        private static @Nullable String resolve (@NotNull URL descriptor, @Nullable String url) throws IOException
        {
            return url != null ? new URL(descriptor, url.trim()).toString() : null;
        }
    }
}
