/*
 * Reads string values from the HKEY_LOCAL_MACHINE registry hive, returning null whenever the read
 * throws a runtime exception. It also records once, when the class loads, whether JNA's Library
 * class can be loaded.
 */
package norterex;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowsRegistry {
    private static boolean jnaAvailable;

    public static boolean isJnaAvailable() {
        synchronized(WindowsRegistry.class) {
            return jnaAvailable;
        }
    }

    @Nullable
    public static String readRegistryString(@NotNull String keyPath, @NotNull String valueName) {
        try {
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, keyPath, valueName);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static {
        try {
            ClassLoader loader = WindowsRegistry.class.getClassLoader();
            // A null loader means the bootstrap loader, so the system class loader is used
            // instead.
            if (loader == null) {
                loader = ClassLoader.getSystemClassLoader();
            }

            // loadClass throws when the class is absent, and the catch below leaves the flag
            // false.
            if (loader != null && loader.loadClass("com.sun.jna.Library") != null) {
                jnaAvailable = true;
            }
        } catch (ClassNotFoundException e) {
            jnaAvailable = false;
        }

    }
}
