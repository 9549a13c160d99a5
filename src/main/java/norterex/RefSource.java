package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Service interface that returns a list of refs to highlight them on the graph.
 */
public interface RefSource {

  /**
   * Must not be null. The list order defines the index of each group in BaseGraphPanel's
   * pairGroups.
   */
  @NotNull
  List<ShaSource> getHighlighted();
}
