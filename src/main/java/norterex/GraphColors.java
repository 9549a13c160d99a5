/*
 * Looks up graph colors from the application theme by a fixed key for each purpose. Each getter
 * asks ThemeColors again on every call instead of caching, and passes the display inherited from
 * GraphThemeColors. BaseGraphPanel creates one instance per display and releases it through
 * GraphThemeColors.dispose.
 */
package norterex;

import com.miratra.app.gui.theme.ThemeColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Provides access to colors of the graph.
 */
public final class GraphColors extends GraphThemeColors {

  /**
   * The superclass keeps the display, and every getter passes it to the theme lookup.
   */
  public GraphColors(@NotNull Display display) {
    super(display);
  }

  public Color getPushableColor() {
    return ThemeColors.getColor("graph.dot.pushable", display);
  }

  public Color getBisectGoodColor() {
    return ThemeColors.getColor("graph.dot.bisectGood", display);
  }

  public Color getBisectBadColor() {
    return ThemeColors.getColor("graph.dot.bisectBad", display);
  }

  public Color getAnchorColor() {
    return ThemeColors.getColor("graph.dot.anchor", display);
  }

  public Color getCommonConnectorColor() {
    return ThemeColors.getColor("graph.connector.common", display);
  }

  public Color getAheadConnectorColor() {
    return ThemeColors.getColor("graph.connector.ahead", display);
  }

  public Color getBehindConnectorColor() {
    return ThemeColors.getColor("graph.connector.behind", display);
  }

  public Color getAuxiliaryConnectorColor() {
    return ThemeColors.getColor("graph.connector.auxiliary", display);
  }

  public Color getIncomingColor() {
    return ThemeColors.getColor("graph.dot.incoming", display);
  }

  /**
   * The three index getters use keys with a wt prefix for the modified, unmodified and
   * not-yet-evaluated states.
   */
  public Color getIndexModifiedColor() {
    return ThemeColors.getColor("graph.dot.wtIndexModified", display);
  }

  public Color getIndexUnmodifiedColor() {
    return ThemeColors.getColor("graph.dot.wtIndexUnmodified", display);
  }

  public Color getIndexNotEvaluatedColor() {
    return ThemeColors.getColor("graph.dot.wtIndexNotYetEvaluated", display);
  }
}
