/*
 * Holds the two sides of a comparison and works out the line hunks between them once, when the
 * object is built, with JGit's histogram diff. A missing side counts as empty text. The current
 * hunk is plain mutable state for moving between hunks, and is never checked against the list.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two documents and the hunks between them, with the hunk the user is at.
 */
public class DiffViewer {
    @Nullable
    private final DocumentContent left;
    @Nullable
    private final DocumentContent right;
    @NotNull
    private final List<Edit> hunks;
    @Nullable
    private Edit currentHunk;

    public DiffViewer(@Nullable DocumentContent left, @Nullable DocumentContent right) {
        this.left = left;
        this.right = right;
        // getLeftText and getRightText read left and right, so both must be assigned first. Each
        // side is encoded as UTF-8 and compared exactly, line by line. For example, "a\nb\n"
        // against "a\nc\n" gives one edit, A[1,2) to B[1,2).
        this.hunks = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                .diff(RawTextComparator.DEFAULT, new RawText(getLeftText().getBytes(StandardCharsets.UTF_8)), new RawText(getRightText().getBytes(StandardCharsets.UTF_8)));
    }

    @Nullable
    public DocumentContent getLeftDocument() {
        return left;
    }

    @Nullable
    public DocumentContent getRightDocument() {
        return right;
    }

    /**
     * The left content, empty when the file is absent there.
     */
    @NotNull
    public String getLeftText() {
        return left != null ? left.getText() : "";
    }

    @NotNull
    public String getRightText() {
        return right != null ? right.getText() : "";
    }

    @NotNull
    public List<Edit> getHunks() {
        return hunks;
    }

    @Nullable
    public Edit getCurrentHunk() {
        return currentHunk;
    }

    public void setCurrentHunk(@Nullable Edit hunk) {
        this.currentHunk = hunk;
    }
}
