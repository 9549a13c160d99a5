/*
 * Declares a package-private class with no members.
 */
package norterex;

class WindowMenuRegistry {
}
