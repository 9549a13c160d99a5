package norterex;

/**
 * A panel a view shows, with the name it is shown under and the URI that identifies it.
 */
public interface ViewPanel {
   String getDisplayName();

   String getUri();
}
