package unnamed;

/**
 * Sweep-and-prune broad phase over two axes. Each live node owns one lower and one upper slot per
 * axis, and slots[axis][0 .. 2 * activeCount) stays sorted by integer value.
 */
public final class PhysicsWorld2 {

	// Fields
	public ContactManager listener;
	/**
	 * Free nodes form a singly linked list through start[0], ended by Integer.MAX_VALUE. A free
	 * node also has minValue Integer.MAX_VALUE.
	 */
	public TouchState[] nodes = new TouchState[2048];
	private int freeHead;
	private PairKey[] cells = new PairKey[16384];
	/**
	 * The 4096 entries per axis hold the two endpoints of each of at most 2048 nodes.
	 */
	public Slot[][] slots = new Slot[2][4096];
	private int[] pendingIds = new int[2048];
	private int pendingCount;
	private Segment bounds;
	private Vec2 scale;
	public int activeCount;
	private int stamp;

	// Constructor
	public PhysicsWorld2(final Segment worldBounds, final Callback contactFactory) {
		// Local variables
		int i;

		// Prepare slot buffers
		for (i = 0; i < 4096; i = i + 1){
			slots[0][i] = new Slot();
			slots[1][i] = new Slot();
		}

		// Prepare cell buffer
		for (i = 0; i < 2048; i = i + 1)
			cells[i] = new PairKey();

		// Initialize contact manager
		listener = new ContactManager();
		listener.world = PhysicsWorld2.this;
		listener.contactFactory = contactFactory;

		// Verify world bounds
		if (!worldBounds.isValid())
			throw new RuntimeException();
		bounds = new Segment(worldBounds);
		activeCount = 0;
		// Scale from world units to the integer coordinate range
		final Vec2 size = worldBounds.end.subtract(worldBounds.start, new Vec2());
		// Maps the world size onto [0, Integer.MAX_VALUE]. For a width of 100 units, scale.x is
		// about 21474836.
		scale = new Vec2((float)Integer.MAX_VALUE / size.x,
				(float)Integer.MAX_VALUE / size.y);

		// Prepare node slots
		for (i = 0; i < 2047; i = i + 1){
			nodes[i] = new TouchState();
			nodes[i].start[0] = (i + 1);
			nodes[i].count = 0;
			nodes[i].minValue = Integer.MAX_VALUE;
			nodes[i].owner = null;
		}

		// Initialize final node
		nodes[2047] = new TouchState();
		nodes[2047].start[0] = Integer.MAX_VALUE;
		nodes[2047].count = 0;
		nodes[2047].minValue = Integer.MAX_VALUE;
		nodes[2047].owner = null;
		freeHead = 0;
		// stamp starts at 1, so the count of 0 on every node reads as unmarked.
		stamp = 1;
		pendingCount = 0;
	}

	protected final boolean nodesOverlap(final TouchState a, final TouchState b) {
		// Local variables
		int i;
		Slot[] axis;

		// Test for overlap on each axis
		for (i = 0; i < 2; i = i + 1){
			axis = slots[i];
			if (a.start[i] >= 2 * activeCount)
				throw new RuntimeException();
			if (a.end[i] >= 2 * activeCount)
				throw new RuntimeException();
			if (b.start[i] >= 2 * activeCount)
				throw new RuntimeException();
			if (b.end[i] >= 2 * activeCount)
				throw new RuntimeException();
			// Lower values are even and upper values are odd, so a lower never ties an upper and
			// the strict comparisons settle overlap.
			if (axis[a.start[i]].value > axis[b.end[i]].value)
				return false;
			if (axis[a.end[i]].value < axis[b.start[i]].value)
				return false;
		}

		return true;
	}

	/**
	 * Tests an integer box against node a's stored endpoint values, with p1.first as the low and
	 * p1.second as the high per axis.
	 */
	boolean regionOverlaps(IntPair p1, TouchState a) {
		// iterate through each axis
		for (int i = 0; i < 2; i++) {
			Slot[] axis = slots[i];

			// sanity checks
			if (a.start[i] >= 2 * activeCount) {
				throw new RuntimeException();
			}
			if (a.end[i] >= 2 * activeCount) {
				throw new RuntimeException();
			}

			// check for AABB overlap on this axis
			if (p1.first[i] > axis[a.end[i]].value) {
				return false;
			}
			if (p1.second[i] < axis[a.start[i]].value) {
				return false;
			}
		}

		return true;
	}

	final int insert(final Segment extent, final Object owner) {
		// Local variables
		int index;
		int end;
		int i;
		int j;
		Slot[] slot;
		int[] low;
		int[] high;
		int[] candidates;
		TouchState node;

		// Verify if free slot is available
		if (activeCount >= 2048)
			throw new RuntimeException();
		if (freeHead == Integer.MAX_VALUE)
			throw new RuntimeException();

		// Retrieve an available entry
		index = freeHead;
		// Pops the head of the free list; the next link was kept in start[0].
		node = nodes[index];
		freeHead = node.start[0];
		node.minValue = 0;
		node.owner = owner;
		end = 2 * activeCount;

		// Compute integer bounds of the extent
		low = new int[2];
		high = new int[2];
		computeIndices(low, high, extent);

		// Add tuple to slots for each axis:
		for (i = 0; i < 2; i = i + 1){
			slot = slots[i];

			// Mark overlapping nodes and find the insertion positions
			candidates = new int[2];
			// Runs before the new slots exist, so the new node never marks itself. candidates[0]
			// and candidates[1] are where low and high would go among the current end slots.
			markCandidates(candidates, low[i], high[i], slot, end, i);
			// Shift slots from candidates[1] on by two entries
			System.arraycopy(slots[i], candidates[1], slots[i], candidates[1] + 2, end - candidates[1]);
			// arraycopy only copies references, so give each shifted position its own Slot
			for (j = 0; j < end - candidates[1]; j++) {
				slots[i][candidates[1]+2+j] = new Slot(slots[i][candidates[1]+2+j]);
			}

			// Shift slots from candidates[0] on by one entry
			System.arraycopy(slots[i], candidates[0], slots[i], candidates[0] + 1, candidates[1] - candidates[0]);
			for (j = 0; j < candidates[1] - candidates[0]; j++) {
				slots[i][candidates[0]+1+j] = new Slot(slots[i][candidates[0]+1+j]);
			}

			candidates[1]++;
			if (slot[candidates[0]] == null) {
				throw new RuntimeException("Null pointer (lower)");
			}
			if (slot[candidates[1]] == null) {
				throw new RuntimeException("Null pointer (upper)");
			}
			// add new slots: lower bound
			slot[candidates[0]].value = low[i];
			slot[candidates[0]].index = index;
			// add new slots: upper bound
			slot[candidates[1]].value = high[i];
			slot[candidates[1]].index = index;
			// both new slots start with the depth of their left neighbour
			slot[candidates[0]].depth = candidates[0] == 0 ? 0 : slot[candidates[0] - 1].depth;
			slot[candidates[1]].depth = slot[candidates[1] - 1].depth;
			// increase depth of the slots covered by the new extent
			for (j = candidates[0]; j < candidates[1]; j = (j + 1)){
				slot[j].depth = (slot[j].depth + 1);
			}

			// Update node references to shifted slots
			j = candidates[0];

			// Every slot from the first insertion point on has moved, so its owner's start or end
			// index is rewritten, including the new node's.
			while (j < end + 2){
				node = nodes[slot[j].index];
				if (slot[j].isLower()){
					node.start[i] = j;
				} else {
					node.end[i] = j;
				}
				j = (j + 1);
			}
		}

		// Add contact pairs
		activeCount++;
		if (pendingCount >= 2048)
			throw new RuntimeException();

		// Only nodes marked on both axes reach pendingIds, so each one overlapped the new box on x
		// and on y.
		for (j = 0; j < pendingCount; j = (j + 1)){
			if (pendingIds[j] >= 2048)
				throw new RuntimeException();
			if (!nodes[pendingIds[j]].hasValue())
				throw new RuntimeException();

			listener.queueAdd(index, pendingIds[j]);
		}

		listener.updatePairs();
		pendingCount = 0;
		// Starts a new marking round, so marks from this call read as stale next time.
		advanceStamp();

		return index;
	}

	public final void remove(final int index) {
		// Local variables
		TouchState node;
		TouchState moved;
		int i;
		int j;
		int[] candidates;
		int start;
		int end;
		int lowVal;
		int highVal;
		int n;
		Slot[] slot;

		// Check argument
		if (activeCount <= 0 || activeCount > 2048) 
			throw new RuntimeException();

		node = nodes[index];
		if (!node.hasValue())
			throw new RuntimeException();

		// Remove index from 'slots'
		n = 2 * activeCount;

		for (i = 0; i < 2; i = (i + 1)){
			slot = slots[i];
			start = node.start[i];
			end = node.end[i];
			// The values are read before shifting because markCandidates below needs them after
			// these slots are gone.
			lowVal = slot[start].value;
			highVal = slot[end].value;

			// Move slots from [start + 1..end - 1] to [start..end - 2]
			System.arraycopy(slots[i], start + 1, slots[i], start, end - start - 1);
			for (j = 0; j < end - start - 1; j++) {
				slots[i][start+j] = new Slot(slots[i][start+j]);
			}

			// Move slots from [end + 1..n - 1] to [end - 1..n - 3]
			System.arraycopy(slots[i], end + 1, slots[i], end - 1, n - end - 1);
			for (j = 0; j < n - end - 1; j++) {
				slots[i][end-1+j] = new Slot(slots[i][end-1+j]);
			}

			// update references to shifted slots
			j = start;

			while (j < n - 2){
				moved = nodes[slot[j].index];
				if (slot[j].isLower())
					moved.start[i] = j;
				else
					moved.end[i] = j;

				j = (j + 1);
			}

			// decrease depth of tuples between start and end
			for (j = start; j < end - 1; j++){
				slot[j].depth--;
			}

			// Mark nodes that overlapped the removed extent
			candidates = new int[2];
			markCandidates(candidates, lowVal, highVal, slot, n - 2, i);
		}

		// Remove contact pairs
		if (pendingCount >= 2048)
			throw new RuntimeException();

		for (j = 0; j < pendingCount; j = (j + 1)){
			if (!nodes[pendingIds[j]].hasValue())
				throw new RuntimeException();

			// Pairs are dropped before the node is reset, while index still refers to this node.
			listener.queueRemove(index, pendingIds[j]);
		}

		listener.updatePairs();
		pendingCount = 0;
		advanceStamp();

		// Reset the node and return it to the free list
		node.owner = null;
		node.minValue = Integer.MAX_VALUE;
		node.start[0] = Integer.MAX_VALUE;
		node.start[1] = Integer.MAX_VALUE;
		node.end[0] = Integer.MAX_VALUE;
		node.end[1] = Integer.MAX_VALUE;
		// start[0] becomes the free-list link, replacing the Integer.MAX_VALUE written just above.
		node.start[0] = freeHead;
		freeHead = (index);
		activeCount--;
	}

	/**
	 * Moves node index to a new extent: its two slots per axis take the new values and the axis is
	 * sorted again, then depths and node references are rebuilt. Pairs are queued for the nodes it
	 * starts or stops overlapping; listener.updatePairs() commits them.
	 */
	final void move(final int index, final Segment extent) {
		TouchState node = nodes[index];
		int n = 2 * activeCount;
		boolean[] before = new boolean[2048];
		int i;
		int j;
		for (j = 0; j < n; j++) {
			int other = slots[0][j].index;
			if (slots[0][j].isLower() && other != index && nodesOverlap(node, nodes[other]))
				before[other] = true;
		}

		int[] low = new int[2];
		int[] high = new int[2];
		computeIndices(low, high, extent);
		for (i = 0; i < 2; i++) {
			Slot[] slot = slots[i];
			slot[node.start[i]].value = low[i];
			slot[node.end[i]].value = high[i];
			// insertion sort: only the two changed slots are out of place
			for (j = 1; j < n; j++) {
				Slot s = slot[j];
				int k = j - 1;
				while (k >= 0 && slot[k].value > s.value) {
					slot[k + 1] = slot[k];
					k--;
				}
				slot[k + 1] = s;
			}
			int depth = 0;
			for (j = 0; j < n; j++) {
				TouchState owner = nodes[slot[j].index];
				if (slot[j].isLower()) {
					owner.start[i] = j;
					depth++;
				} else {
					owner.end[i] = j;
					depth--;
				}
				slot[j].depth = depth;
			}
		}

		for (j = 0; j < n; j++) {
			int other = slots[0][j].index;
			if (!slots[0][j].isLower() || other == index)
				continue;
			boolean now = nodesOverlap(node, nodes[other]);
			if (now && !before[other])
				listener.queueAdd(index, other);
			else if (!now && before[other])
				listener.queueRemove(index, other);
		}
	}

	void computeIndices(int[] p1, int p2[], Segment s) {
		// Both axes need a strictly positive extent, or this throws.
		if (!(s.end.x > s.start.x)) { throw new RuntimeException(); }
		if (!(s.end.y > s.start.y)) { throw new RuntimeException(); }

		// clamp s to the scene boundary
		Vec2 start = MathUtil.clampPoint(s.start, bounds.start, bounds.end);
		Vec2 end = MathUtil.clampPoint(s.end, bounds.start, bounds.end);

		// transform segment to integer coordsystem
		int lowerX = (int) (scale.x * (start.x - bounds.start.x));
		int lowerY = (int) (scale.y * (start.y - bounds.start.y));
		int upperX = (int) (scale.x * (end.x - bounds.start.x));
		int upperY = (int) (scale.y * (end.y - bounds.start.y));

		// lower bounds are even and non-negative, upper bounds are odd
		p1[0] = lowerX & 0x7ffffffe;
		p2[0] = upperX | 1;

		p1[1] = lowerY & 0x7ffffffe;
		p2[1] = upperY | 1;
	}

	private void markCandidates(final int[] candidates,final int inclusiveLow, final int inclusiveHigh,final Slot[] slot, final int n, final int axis) {
		// Local variables
		int startIndex;
		int endIndex;
		int i;
		int depth;

		// Compute start_index inclusive of inclusive_low
		startIndex = lowerBound(slot, n, inclusiveLow);

		// Compute end_index inclusive of inclusive_high
		endIndex = lowerBound(slot, n, inclusiveHigh);

		// Mark candidates whose lower bounds are in the range [start..end)
		for (i = startIndex; i < endIndex; i = (i + 1)){
			if (slot[i].isLower())
				markPending(slot[i].index);
		}

		// Walk left from start_index - 1 and mark the tuples that begin before
		// start_index and end at or after it; the depth tells how many remain
		if (startIndex > 0){
			i = startIndex - 1;
			depth = slot[i].depth;
			while (depth != 0){
				if (i < 0)
					throw new RuntimeException(new StringBuffer("i = ").append(i).append("; s = ").append(depth).toString());

				if (slot[i].isLower() && startIndex <= nodes[slot[i].index].end[axis]){
					markPending(slot[i].index);
					depth--;
				}

				i--;
			}
		}

		candidates[0] = startIndex;
		candidates[1] = endIndex;
	}

	private void markPending(int nodeId)	{
		TouchState nodeRef;
		nodeRef = nodes[nodeId];
		// The first mark in a round records the stamp, and a second mark in the same round queues
		// the node. Each node is marked at most once per axis, so a queued node was hit on both
		// axes.
		if (nodeRef.count < stamp)	{
			nodeRef.count = stamp;
			nodeRef.minValue = 1;
		} else	{
			nodeRef.minValue = 2;
			if (pendingCount >= 2048)
				throw new RuntimeException();

			pendingIds[pendingCount] = nodeId;
			pendingCount++;
		}
	}

	private void advanceStamp() {
		// On wrap every count is cleared, so count < stamp holds for all nodes once stamp returns
		// to 1.
		if (stamp == Integer.MAX_VALUE)	{
			for (int i = 0; i < 2048; i++)
				nodes[i].count = 0;

			stamp = 1;
		} else
			stamp++;
	}

	/**
	 * Binary search over lst[0 .. end). With end 0 it returns 0, and an absent key yields its
	 * insertion point.
	 */
	private static int lowerBound(Slot[] lst, int end, int key) {
		int l = 0;
		int h = end - 1;

		while (l <= h) {
			int i = (l + h) >> 1;

			if (lst[i].value > key) {
				h = i - 1;
			} else if (lst[i].value < key) {
				l = i + 1;
			} else {
				return i;
			}
		}

		return l;
	}

	/**
	 * Returns true only when, on both axes, segment.start lies below bounds.end and segment.end
	 * lies above bounds.start; touching edges give 0 and return false. With bounds (0,0)-(10,10)
	 * and segment (2,2)-(3,3), the distances are (-3,-3) and the result is true.
	 */
	public final boolean inRange(final Segment segment) {
		// Local variables
		float dist_x;
		float dist_y;

		final Vec2 probe = segment.start.subtract(
				bounds.end, new Vec2());
		final Vec2 first = bounds.start.subtract(
				segment.end, new Vec2());
		final Vec2 distances = Vec2.max(probe, first, new Vec2());
		dist_x = distances.x;
		dist_y = distances.y;

		if (dist_x > dist_y)
			dist_y = dist_x;

		if (dist_y < 0.0f)
			return true;

		return false;
	}
}
