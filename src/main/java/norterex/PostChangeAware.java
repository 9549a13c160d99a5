/*
 * Supplies the PostChangeBehavior to apply after a change.
 */
package norterex;

public interface PostChangeAware {
    PostChangeBehavior getPostChangeBehavior();
}
