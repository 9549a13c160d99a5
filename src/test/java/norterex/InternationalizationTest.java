/*
 * Checks Internationalization with the English mapping in development mode, reaching it only
 * through reflection on classes loaded by FreshLoader. The system properties are set before those
 * classes load, so their statics are initialised from them, and are cleared after each test. A
 * mapped text comes back translated, an unknown one comes back with "*" in front and is appended
 * to the unknown file in the development directory, which the test polls for.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Translation with the shipped English mapping, in development mode. Internationalization keeps
 * its state in statics read once, so it runs in a class loader of its own.
 */
@Timeout(60)
class InternationalizationTest {
  @TempDir
  Path development;

  @AfterEach
  void clearSettings() {
    // Clearing both properties keeps later tests, in this JVM, from running with the English
    // mapping and a development directory that no longer exists.
    System.clearProperty("norterex.i18n");
    System.clearProperty("debug.i18n.development");
  }

  @Test
  void aMappedTextIsTranslatedAndAnUnknownOneMarkedAndWrittenToTheUnknownFile() throws Exception {
    System.setProperty("norterex.i18n", "en");
    System.setProperty("debug.i18n.development", development.toString());
    // Internationalization, ElementKind, Logger and LoggerFactory all come from this loader;
    // method lookups need parameter types from the same loader, or getMethod would not find a
    // match.
    final ClassLoader loader = new FreshLoader();
    final Class<?> i18n = loader.loadClass("norterex.Internationalization");
    final Class<?> kinds = loader.loadClass("norterex.ElementKind");
    final Class<?> logger = loader.loadClass("norterex.Logger");
    final Object log = loader.loadClass("norterex.LoggerFactory").getMethod("getLogger", String.class).invoke(null, "i18n");
    i18n.getMethod("initialize", Class.class, logger).invoke(null, i18n, log);

    // The SWT Composite type comes through FreshLoader too, but it is delegated to the parent,
    // since only program classes are loaded anew.
    final Method translate = i18n.getMethod("translate2", String.class, kinds, loader.loadClass("org.eclipse.swt.widgets.Composite"));
    final Object menu = kinds.getField("menu").get(null);
    assertEquals("< No Windows >", translate.invoke(null, "< No Windows >", menu, null));
    // A text with no mapping comes back with "*" in front of it.
    assertEquals("*No Such Text", translate.invoke(null, "No Such Text", menu, null));

    final Path unknown = development.resolve("unknown");
    // Polls every 100 ms for up to 10 seconds until the unknown file exists and holds the text;
    // past the deadline the assertion below fails with the file's content.
    final long end = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < end && !(Files.exists(unknown) && Files.readString(unknown).contains("No Such Text"))) {
      Thread.sleep(100);
    }
    // The entry in the unknown file has the form mnu"No Such Text", with mnu in front of the
    // quoted text.
    assertTrue(Files.readString(unknown).contains("mnu\"No Such Text\""), Files.readString(unknown));
    assertTrue(Files.readString(development.resolve("mapping")).contains("< No Windows >"));
  }

  /**
   * Loads the program's own classes anew, everything else from the test's class loader.
   */
  private static final class FreshLoader extends ClassLoader {
    FreshLoader() {
      super(InternationalizationTest.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
      // Holding the per-name loading lock keeps two threads from defining the same class at once.
      synchronized (getClassLoadingLock(name)) {
        // JDK, library and test classes come from the parent, so only program classes get fresh
        // copies with their own statics.
        if (!name.startsWith("norterex.") || name.endsWith("Test")) {
          return super.loadClass(name, resolve);
        }
        // A class already defined by this loader is reused; defining it a second time would throw
        // a LinkageError.
        Class<?> type = findLoadedClass(name);
        if (type == null) {
          // The class bytes are read as a resource of the parent loader and then defined in this
          // one, so the new Class is separate from the parent's copy.
          try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
              throw new ClassNotFoundException(name);
            }
            final byte[] bytes = in.readAllBytes();
            type = defineClass(name, bytes, 0, bytes.length);
          } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
          }
        }
        return type;
      }
    }
  }
}
