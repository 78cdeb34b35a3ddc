package unnamed;

public abstract class Widget2 {

	public static FixedArray registers;

	public static boolean registersInitialized = false;

	public Widget2 parent;

	public Widget2 sibling;

	public TreeNode startEdge;

	public TreeNode endEdge;

	public Body first;

	public Body second;

	public float friction;

	public float restitution;

	public int flags;

	public int manifoldCount;

	public float weight;

	public abstract void evaluate(Graphics2 listener);

	public abstract FixedArray getManifolds();

	/**
	 * Bit 0x01 marks the pair as having at least one sensor. The friction is the geometric mean
	 * of the two frictions and the restitution the larger one.
	 */
	public Widget2(Body first, Body second) {
		this();
		this.flags = 0x00;
		if (first.isSensor || second.isSensor) {
			this.flags |= 0x01;
		}
		this.first = first;
		this.second = second;
		this.manifoldCount = 0;
		// getManifolds is called during construction, so subclass fields are not yet initialized when
		// it runs.
		this.getManifolds().clear();

		this.friction = (float) Math.sqrt(this.first.friction * this.second.friction);
		this.restitution = (this.first.restitution > this.second.restitution ? this.first.restitution : this.second.restitution);
		this.parent = null;
		this.sibling = null;

		this.startEdge.owner = null;
		this.startEdge.parent = null;
		this.startEdge.next = null;
		this.startEdge.other = null;

		this.endEdge.owner = null;
		this.endEdge.parent = null;
		this.endEdge.next = null;
		this.endEdge.other = null;

	}

	public Widget2() {
		this.startEdge = new TreeNode();
		this.endEdge = new TreeNode();
	}

	/**
	 * When evaluate drops manifoldCount to 0 from a positive value, both motions wake up; bit 0x02 is set
	 * only when neither motion is static or has fixed rotation.
	 */
	public final void update(Graphics2 listener) {
		int prevState = this.manifoldCount;
		this.evaluate(listener);
		int nextState = this.manifoldCount;
		Motion s = this.first.motion;
		Motion e = this.second.motion;

		if (nextState == 0 && prevState > 0) {
			s.wakeUp();
			e.wakeUp();
		}
		if (s.isStatic() || s.isFixedRotation() || e.isStatic() || e.isFixedRotation()) {
			this.flags &= ~0x02;
		} else
			this.flags |= 0x02;
	}

}
