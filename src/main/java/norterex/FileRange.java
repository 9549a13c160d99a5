/*
 * Identifies a span of lines, from start to end, plus a cursor position, in one file (repo) at one
 * commit. The constructor enforces the cursor bound. equals and hashCode cover all five fields, so
 * two ranges match only when file, commit, span and cursor all agree. toKey drops the span and
 * keeps only the file and commit.
 */
package norterex;

import java.util.Objects;

public final class FileRange {
    final RepoPath repo;
    final ShaSource commitId;
    final int start;
    final int end;
    private final int cursor;

    public FileRange(RepoPath repo, ShaSource commitId, int start, int end, int cursor) {
        // The cursor may sit one past end. With start 3 and end 5, a cursor from 3 to 6 passes and
        // 7 fails. This also forces start <= end + 1.
        Assertions.check(start <= cursor && cursor <= end + 1);
        this.repo = repo;
        this.commitId = commitId;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
    }

    @Override
    public String toString() {
        return this.repo + "@" + this.commitId + ":{" + this.start + "," + this.end + "," + this.cursor + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            FileRange other = (FileRange)obj;
            return Objects.equals(this.repo, other.repo) && Objects.equals(this.commitId, other.commitId) && Objects.equals(this.start, other.start) && Objects.equals(this.end, other.end) && Objects.equals(this.cursor, other.cursor);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Calls repo.hashCode() and commitId.hashCode() directly, so both must be non-null to hash
        // the range. Equal ranges have equal fields, so they always produce the same XOR.
        return this.repo.hashCode() ^ this.commitId.hashCode() ^ this.start ^ this.end ^ this.cursor;
    }

    public RepoPath getRepo() {
        return this.repo;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * The key ignores start, end and cursor, so every range in the same file at the same commit
     * maps to one ShaLocation.
     */
    public ShaLocation toKey() {
        return new ShaLocation(this.commitId, this.repo);
    }
}
