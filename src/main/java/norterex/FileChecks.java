/*
 * File checks for drive type on Windows, which is always true on other platforms, and for symbolic
 * links, judged by whether the canonical path differs from the absolute path.
 */
package norterex;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;

import java.io.File;
import java.io.IOException;

public class FileChecks {
    public static boolean isOnFixedDrive(File file) {
        return !PlatformUtil.isWindows() ? true : hasDriveType(file, WinBase.DRIVE_FIXED);
    }

    public static boolean isSymbolicLink(File file) {
        try {
            File other = FileUtil.getCanonicalFileOrThrow(file);
            return !other.equals(file.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean hasDriveType(File file, int driveType) {
        String path = file.getAbsolutePath();
        int idx = path.indexOf(":\\");
        // A path without a drive letter counts only if it starts with a backslash, such as a UNC
        // path.
        return idx == -1 ? path.startsWith("\\") : Kernel32.INSTANCE.GetDriveType(path.substring(0, idx + 2)) == driveType;
    }
}
