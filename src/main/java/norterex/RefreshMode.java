package norterex;

/**
 * How a view refreshes. The log: CLEAN reloads from scratch (after a preference change), ON_DEMAND
 * reloads for a new filter. A details view: PRESERVE keeps its view state, RESET starts anew.
 */
public enum RefreshMode {
   CLEAN,
   ON_DEMAND,
   PRESERVE,
   RESET
}
