package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * Takes changes of a comparison from one side into a file of the working tree or into the index,
 * in the background, then lets the view show the result.
 */
abstract class ChangeApplierBase {
    @NotNull
    private final ChangesViewBase view;
    @NotNull
    private final BackgroundExecutor executor;

    protected ChangeApplierBase(@NotNull ChangesViewBase view, @NotNull ViewSettings settings, @NotNull BackgroundExecutor config, @NotNull FormatOptions formatOptions) {
        this.view = view;
        this.executor = config;
    }

    public abstract void applyBefore(DiffViewer viewer, ApplyOptions options);

    public abstract void applyAfter(DiffViewer viewer, ApplyOptions options);

    /**
     * Writes the working-tree file of the target with the hunks taken from the side's text.
     */
    protected void applyHunk(@NotNull RepositoryFile target, @NotNull ApplyOptions options, @NotNull String text, @NotNull DocumentContent document) {
        File file = new File(target.getRepository().getDirectory(), target.getPath().getRelativePath());
        final String base = otherText(document);
        run(() -> {
            String old = file.isFile() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
            Files.write(file.toPath(), patch(old, options, text, base, document).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Writes the target's index entry with the hunks taken from the side's text.
     */
    protected void stageHunk(@NotNull RepositoryFile target, @NotNull ApplyOptions options, @NotNull String text, @NotNull DocumentContent document) {
        final String base = otherText(document);
        run(() -> {
            try (GitRepository repository = GitRepository.open(target.getRepository())) {
                String old = "";
                if (repository.contains(target.getPath(), CommitRef.INDEX)) {
                    try (InputStream stream = repository.openContent(target.getPath(), CommitRef.INDEX, true)) {
                        old = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                repository.stage(target.getPath(), patch(old, options, text, base, document).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * The text of the other side than the document's, in the view's diff.
     */
    @NotNull
    private String otherText(@NotNull DocumentContent document) {
        final DiffViewer viewer = view.getDiffViewer();
        return document.isLeft() ? viewer.getRightText() : viewer.getLeftText();
    }

    /**
     * The target content with each hunk's lines replaced by the side's lines of that hunk; the
     * hunks are applied from the last so earlier lines keep their numbers. The target may differ
     * from the other side (base), so each hunk is found by the base's lines of it (with the line
     * before, for an insertion), at its own line number first; a hunk not found fails the apply.
     */
    @NotNull
    static String patch(@NotNull String target, @NotNull ApplyOptions options, @NotNull String text, @NotNull String base, @NotNull DocumentContent document) throws IOException {
        List<String> lines = DocumentContent.lines(target);
        List<String> source = DocumentContent.lines(text);
        List<String> other = DocumentContent.lines(base);
        List<Edit> hunks = new ArrayList<>(options.getHunks());
        hunks.sort((a, b) -> b.getBeginA() - a.getBeginA());
        boolean left = document.isLeft();
        for (Edit hunk : hunks) {
            int begin = left ? hunk.getBeginB() : hunk.getBeginA();
            int end = left ? hunk.getEndB() : hunk.getEndA();
            int from = begin == end ? Math.max(0, begin - 1) : begin;
            List<String> expected = other.subList(from, end);
            int at = end <= lines.size() && lines.subList(from, end).equals(expected) ? from : Collections.indexOfSubList(lines, expected);
            if (at < 0) {
                throw new IOException("The changed lines were not found in the target.");
            }
            List<String> replaced = lines.subList(at + begin - from, at + end - from);
            replaced.clear();
            replaced.addAll(source.subList(left ? hunk.getBeginA() : hunk.getBeginB(), left ? hunk.getEndA() : hunk.getEndB()));
        }
        return String.join("", lines);
    }

    private void run(@NotNull Work work) {
        executor.execute(() -> {
            String error = null;
            try {
                work.run();
            } catch (IOException | StreamException ex) {
                error = ex.getMessage();
            }
            String result = error;
            UiThread.asyncExec(() -> view.applied(result), view.getComparePanel().getControl());
        });
    }

    private interface Work {
        void run() throws IOException, StreamException;
    }
}
