package norterex;

import java.io.File;

/**
 * Something that has a work tree on disk.
 */
public interface WorkTreeProvider {
    File getWorkTreeDir();
}
