/*
 * Holds a ragdoll's scalar motion values, all zeroed at construction, and one FixedArray per body
 * part. The torso array is created with 500 as its third argument and the others with 10.
 */
package unnamed;

public final class RagdollState {
    public FixedArray torso;
    public float angle;
    public float angleVelocity;
    public float torque;
    public float energy;
    public long timestamp;
    public FixedArray upperLegs;
    public FixedArray lowerLegs;
    public FixedArray head;
    public FixedArray leftArm;
    public FixedArray rightArm;
    public FixedArray leftLeg;
    public FixedArray rightLeg;

    public RagdollState() {
        this.torso = new FixedArray((byte) 3, (byte) 5, 500);
        this.angle = 0.0f;
        this.angleVelocity = 0.0f;
        this.torque = 0.0f;
        this.energy = 0.0f;
        this.timestamp = 0;
        this.upperLegs = new FixedArray((byte) 1, (byte) 4, 10);
        this.lowerLegs = new FixedArray((byte) 1, (byte) 4, 10);
        this.head = new FixedArray((byte) 1, (byte) 5, 10);
        this.leftArm = new FixedArray((byte) 1, (byte) 4, 10);
        this.rightArm = new FixedArray((byte) 1, (byte) 4, 10);
        this.leftLeg = new FixedArray((byte) 1, (byte) 3, 10);
        this.rightLeg = new FixedArray((byte) 1, (byte) 3, 10);
    }
}
