/*
 * Abstract callback with a two-argument call that returns a result and a one-argument handler.
 */
package unnamed;

public abstract class Callback {
    public abstract Object invoke(final Object pA, final Object pB);
    public abstract void handle(final Object pA);
}
