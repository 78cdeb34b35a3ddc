package unnamed;

public interface Shape {
    
    /**
     * Collides two fixtures and returns the resulting Widget2.
     */
    public Widget2 newInstance (Body m1, Body m2);

}
