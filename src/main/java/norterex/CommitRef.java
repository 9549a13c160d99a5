package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A revision file content is read at: a commit, HEAD or the index.
 */
public interface CommitRef extends ShaRef {
    CommitRef INDEX = new Named(null, "Index");
    CommitRef HEAD = new Named(null, "HEAD");

    @NotNull
    static CommitRef of(@NotNull ShaSource sha) {
        return new Named(sha, sha.getSha());
    }

    /**
     * The commit, null for HEAD and the index.
     */
    @Nullable
    ShaSource getShaSource();

    @NotNull
    String getDisplayName();

    /**
     * A commit by its id, or HEAD or the index by name (which then stands for the id too).
     */
    final class Named implements CommitRef {
        private final ShaSource sha;
        private final String name;

        private Named(@Nullable ShaSource sha, @NotNull String name) {
            this.sha = sha;
            this.name = name;
        }

        @Nullable
        @Override
        public ShaSource getShaSource() {
            return sha;
        }

        @NotNull
        @Override
        public String getDisplayName() {
            return sha != null ? ShortSha.shorten(sha) : name;
        }

        @NotNull
        @Override
        public String getAbbreviatedSha() {
            return getDisplayName();
        }

        @NotNull
        @Override
        public String getShortSha() {
            return getDisplayName();
        }

        @NotNull
        @Override
        public String getFullSha() {
            return name;
        }
    }
}
