package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
    private final FilesConfig executor;

    protected ChangeApplierBase(@NotNull ChangesViewBase view, @NotNull ViewSettings settings, @NotNull FilesConfig config, @NotNull FormatOptions formatOptions) {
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
        run(() -> {
            String old = file.isFile() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
            Files.write(file.toPath(), patch(old, options, text, document).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Writes the target's index entry with the hunks taken from the side's text.
     */
    protected void stageHunk(@NotNull RepositoryFile target, @NotNull ApplyOptions options, @NotNull String text, @NotNull DocumentContent document) {
        run(() -> {
            try (GitRepository repository = GitRepository.open(target.getRepository())) {
                String old = "";
                if (repository.contains(target.getPath(), CommitRef.INDEX)) {
                    try (InputStream stream = repository.openContent(target.getPath(), CommitRef.INDEX, true)) {
                        old = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                repository.stage(target.getPath(), patch(old, options, text, document).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * The target content, which matches the other side, with each hunk's lines replaced by the
     * side's lines of that hunk; the hunks are applied from the last so earlier lines keep their
     * numbers.
     */
    @NotNull
    static String patch(@NotNull String target, @NotNull ApplyOptions options, @NotNull String text, @NotNull DocumentContent document) {
        List<String> lines = DocumentContent.lines(target);
        List<String> source = DocumentContent.lines(text);
        List<Edit> hunks = new ArrayList<>(options.getHunks());
        hunks.sort((a, b) -> b.getBeginA() - a.getBeginA());
        boolean left = document.isLeft();
        for (Edit hunk : hunks) {
            int start = left ? hunk.getBeginB() : hunk.getBeginA();
            List<String> replaced = lines.subList(start, Math.min(left ? hunk.getEndB() : hunk.getEndA(), lines.size()));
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
            FontRegistry.asyncExec(() -> view.applied(result), view.getComparePanel().getControl());
        });
    }

    private interface Work {
        void run() throws IOException, StreamException;
    }
}
