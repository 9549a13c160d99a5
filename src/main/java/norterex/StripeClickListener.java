/*
 * Receives the item whose stripe was clicked in a change bar.
 */
package norterex;

public interface StripeClickListener {
    void changeStripeClicked(Object item);
}
