package unnamed;

/**
 * Contact id: the features that identify a contact point across steps.
 */
public final class Collision {
    public ContactFeatures features;

    public Collision() {
        this.features = new ContactFeatures();
    }

    public Collision(Collision other) {
        // The copy gets a new ContactFeatures, never the same instance as other.
        this.features = new ContactFeatures(other.features);
    }
}
