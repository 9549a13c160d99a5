// Stand-in for the vendor's update server (com.miratra.sc.update), written for NorteRex.
package com.miratra.sc.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.NotNull;

/**
 * A small HTTP server on the loopback address that serves the files of a folder: the version
 * descriptor (update.properties) and the update archive it names. {@link #publish} fills such a
 * folder from an installation.
 */
public final class UpdateServer implements AutoCloseable {
	public static final String DESCRIPTOR = "update.properties";

	private final HttpServer server;
	private final Path folder;

	private UpdateServer(@NotNull HttpServer server, @NotNull Path folder) {
		this.server = server;
		this.folder = folder;
	}

	/**
	 * Serves the folder on 127.0.0.1 (the loopback address) at the port, 0 for a free one.
	 */
	@NotNull
	public static UpdateServer start(@NotNull Path folder, int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final UpdateServer updateServer = new UpdateServer(server, folder.toAbsolutePath().normalize());
		server.createContext("/", updateServer::serve);
		server.start();
		return updateServer;
	}

	/**
	 * @return the URL of the named file of the folder, e.g. of {@link #DESCRIPTOR}
	 */
	@NotNull
	public String getUrl(@NotNull String name) {
		final InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/" + name;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void serve(@NotNull HttpExchange exchange) throws IOException {
		try (exchange) {
			final Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(folder) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file, out);
			}
		}
	}

	/**
	 * Writes into folder an update archive of the installation (its norterex.jar, reporting the
	 * version and build, and its lib/), a download page and the descriptor naming both.
	 */
	public static void publish(@NotNull Path installation, @NotNull String version, int build, @NotNull Path folder) throws IOException {
		Files.createDirectories(folder);
		final String archive = "norterex-" + version + ".zip";
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(folder.resolve(archive)))) {
			out.putNextEntry(new ZipEntry("norterex.jar"));
			writeJar(installation.resolve("norterex.jar"), "version=" + version + "\nbuild=" + build + "\n", out);
			out.closeEntry();
			final Path lib = installation.resolve("lib");
			if (Files.isDirectory(lib)) {
				final List<Path> files;
				try (Stream<Path> list = Files.list(lib)) {
					files = list.filter(Files::isRegularFile).sorted().toList();
				}
				for (Path file : files) {
					out.putNextEntry(new ZipEntry("lib/" + file.getFileName()));
					Files.copy(file, out);
					out.closeEntry();
				}
			}
		}
		Files.writeString(folder.resolve("index.html"), "<html><body><h1>NorteRex " + version + " (build " + build + ")</h1><p><a href=\"" +
			archive + "\">Download</a></p></body></html>\n");
		Files.writeString(folder.resolve(DESCRIPTOR), "version=" + version + "\nbuild=" + build + "\narchive=" + archive + "\npage=index.html\n");
	}

	/**
	 * Copies the jar with its norterex/version.properties replaced.
	 */
	private static void writeJar(@NotNull Path jar, @NotNull String versionProperties, @NotNull OutputStream target) throws IOException {
		final ZipOutputStream out = new ZipOutputStream(target);
		try (InputStream file = Files.newInputStream(jar); ZipInputStream in = new ZipInputStream(file)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				if (entry.getName().equals("norterex/version.properties")) {
					out.write(versionProperties.getBytes(StandardCharsets.ISO_8859_1));
				}
				else {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		}
		out.finish();
	}

	/**
	 * {@code UpdateServer FOLDER [PORT [INSTALL-DIR VERSION BUILD]]}: serves FOLDER on 127.0.0.1 at
	 * PORT (default 8123) until stopped; with INSTALL-DIR first publishes that installation as
	 * VERSION with BUILD into FOLDER.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 2 && args.length != 5) {
			System.err.println("usage: UpdateServer FOLDER [PORT [INSTALL-DIR VERSION BUILD]]");
			System.exit(2);
		}
		final Path folder = Path.of(args[0]);
		if (args.length == 5) {
			publish(Path.of(args[2]), args[3], Integer.parseInt(args[4]), folder);
		}
		final UpdateServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8123);
		System.out.println("Serving " + folder.toAbsolutePath() + "; start NorteRex with -D" + "update.url=" + server.getUrl(DESCRIPTOR));
	}
}
