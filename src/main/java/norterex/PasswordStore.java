package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * The passwords the program saved, in a properties file in the settings directory: in plain text,
 * or protected by a master password, whose salt and check value the file then holds too.
 */
public final class PasswordStore {
	static final String MASTER_SALT = "master.salt";
	static final String MASTER_CHECK = "master.check";
	static final String PASSWORD_PREFIX = "password.";

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int ITERATIONS = 100_000;

	/**
	 * Receives the outcome of {@link #unlock}.
	 */
	public interface UnlockCallback {
		/**
		 * The store is open: unlocked, or it needs no master password.
		 */
		void unlocked();

		/**
		 * The master password was wrong; the prompt may ask again.
		 */
		void failed(@NotNull PasswordPrompt prompt);

		/**
		 * The user did not give the master password.
		 */
		void cancelled();
	}

	private final File file;
	private volatile boolean unlocked;

	public PasswordStore(@NotNull File file) {
		this.file = file;
	}

	/**
	 * Whether passwords are saved and no master password protects them.
	 */
	public boolean isPlainText() throws IOException, GeneralSecurityException {
		final Properties properties = load();
		if (properties.getProperty(MASTER_CHECK) != null) {
			// a master password is set: it must be one this Java can check
			SecretKeyFactory.getInstance(ALGORITHM);
			return false;
		}
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(PASSWORD_PREFIX)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for the master password through the prompt if one is set, and checks it; on the UI
	 * thread.
	 */
	public void unlock(@NotNull PasswordPrompt prompt, @NotNull UnlockCallback callback) {
		final Properties properties;
		try {
			properties = load();
		} catch (IOException e) {
			MainFrameController.log.error("Cannot read " + file, e);
			callback.cancelled();
			return;
		}
		final String salt = properties.getProperty(MASTER_SALT);
		final String check = properties.getProperty(MASTER_CHECK);
		if (unlocked || salt == null || check == null) {
			unlocked = true;
			callback.unlocked();
			return;
		}
		prompt.ask(password -> {
			try {
				final boolean matches = MessageDigest.isEqual(derive(password, Base64.getDecoder().decode(salt)), Base64.getDecoder().decode(check));
				if (matches) {
					unlocked = true;
					callback.unlocked();
				} else {
					callback.failed(prompt);
				}
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				MainFrameController.log.error("Cannot check the master password", e);
				callback.cancelled();
			} finally {
				Arrays.fill(password, '\0');
			}
		}, callback::cancelled);
	}

	/**
	 * The check value of a master password with the salt, as the file holds it (Base64-decoded).
	 */
	@NotNull
	static byte[] derive(@NotNull char[] password, @NotNull byte[] salt) throws GeneralSecurityException {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
	}

	@NotNull
	private Properties load() throws IOException {
		final Properties properties = new Properties();
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				properties.load(in);
			}
		}
		return properties;
	}
}
