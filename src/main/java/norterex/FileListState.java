package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The files loaded for one anchor, with the directory nodes by path, under the key each anchor
 * keeps its selection by.
 */
public final class FileListState {
    @Nullable
    final String key;
    final List files = new ArrayList();
    final Map nodes = new HashMap();

    private FileListState(@Nullable String key) {
        this.key = key;
    }

    public static FileListState of(@Nullable String key) {
        return new FileListState(key);
    }

    /**
     * Adds the file and the directory nodes of its ancestors.
     */
    void add(FileItem file) {
        files.add(file);
        for (RepoPath parent = file.getPath().getParent(); parent != null && !nodes.containsKey(parent); parent = parent.getParent()) {
            nodes.put(parent, new DirNode(parent));
        }
    }
}
