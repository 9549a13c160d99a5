package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitLocator implements ViewPanel {
   private final ShaSource commit;

   public static ViewPanel forCommit(@NotNull ShaSource commit) {
      return new CommitLocator(commit);
   }

   private CommitLocator(@NotNull ShaSource commit) {
      this.commit = commit;
   }

   @Override
   public String getDisplayName() {
      return ShortSha.shorten(this.commit);
   }

   @Override
   public String getUri() {
      return "commit://" + this.commit.getSha();
   }

   @Override
   public final String toString() {
      return this.getUri();
   }

   @Override
   public final int hashCode() {
      return this.commit.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      // Comparing classes instead of using instanceof means an instance of a subclass never equals
      // a CommitLocator.
      if (o != null && o.getClass() == this.getClass()) {
         CommitLocator other = (CommitLocator)o;
         return Objects.equals(this.commit, other.commit);
      } else {
         return false;
      }
   }
}
