/*
 * Decides whether two bodies match; a shared CollisionFilter is the default.
 */
package unnamed;

public interface Matcher
{

    Matcher DEFAULT_MATCHER = new CollisionFilter();

    boolean matches( Body a, Body b );
}
