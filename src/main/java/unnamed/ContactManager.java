/*
 * Keeps a fixed-capacity set of unordered index pairs in a chained hash table built over a pool of
 * preallocated FlagState nodes. Each node's depth field links both the hash chains and the free
 * list. queueAdd and queueRemove flag a pair and buffer its key once per batch. updatePairs then
 * asks contactFactory to create or dispose each buffered pair's tag, and frees the pairs marked
 * for removal. Pairs are stored with the smaller index first, so (a, b) and (b, a) are one pair.
 */
package unnamed;

/**
 * Pair flag bits used here: 1 = buffered, 2 = removal requested, 4 = contact created.
 */
public final class ContactManager {
	/**
	 * Pool of every pair node; depth holds the next index in the node's hash chain or in the free
	 * list.
	 */
	private FlagState[] pairs = new FlagState[MAX_PAIRS];
	private int pairCount;
	private int[] hashHeads = new int[ContactManager.TABLE_SIZE];
	public PhysicsWorld2 world;
	public Callback contactFactory;
	private int freePairIndex;
	private PairKey[] bufferedPairs = new PairKey[MAX_PAIRS];
	private int bufferCount;
	
	public ContactManager() {
		if (TABLE_SIZE != MAX_PAIRS) {
			throw new RuntimeException();
		}

		int i;
		for (i = 0; i < ContactManager.TABLE_SIZE; i++) {
			this.hashHeads[i] = NULL_INDEX;
		}
		
		this.freePairIndex = 0;
		
		// Threads every node onto the free list in order 0, 1, 2 and so on, ending at NULL_INDEX.
		for (i = 0; i < MAX_PAIRS; i++) {
			this.pairs[i] = new FlagState();
			this.pairs[i].slot = NULL_INDEX;
			this.pairs[i].count = NULL_INDEX;
			this.pairs[i].tag = null;
			this.pairs[i].flags = 0;
			this.pairs[i].depth = i + 1;
			this.bufferedPairs[i] = new PairKey();
		}
		this.pairs[MAX_PAIRS-1].depth = NULL_INDEX;
		this.pairCount = 0;
		this.bufferCount = 0;
	}

	/**
	 * Returns the existing pair if found. Otherwise it pops the free-list head and pushes it onto
	 * the front of its bucket. On a fresh manager the first pair takes node 0 and freePairIndex
	 * moves to 1.
	 */
	private FlagState createPair(int indexA, int indexB) {
		if (indexA > indexB) {
			int tmp = indexA;
			indexA = indexB;
			indexB = tmp;
		}
		int bucket = hashPair(indexA, indexB) & TABLE_MASK;
		FlagState pair = findPair(indexA, indexB, bucket);
		if (pair != null) {
			return (pair);
		}
		
		if (this.pairCount >= MAX_PAIRS) {
			throw new RuntimeException("Too many pairs (shape AABB overlaps) - this usually means you have too many bodies, or you need to increase Settings.maxPairs.");
		}
		
		if (this.freePairIndex == NULL_INDEX) {
			throw new RuntimeException();
		}
		
		int pairIndex = this.freePairIndex;
		pair = (this.pairs[pairIndex]);
		this.freePairIndex = pair.depth;
		
		pair.slot = indexA;
		pair.count = indexB;
		pair.flags = 0;
		pair.tag = null;
		
		pair.depth = this.hashHeads[bucket];
		this.hashHeads[bucket] = pairIndex;
		
		this.pairCount++;
		
		return (pair);
	}

	/**
	 * Unlinks the matching node from its chain, resets it and pushes it onto the free list,
	 * returning the tag it held.
	 */
	private Object removePair(int indexA, int indexB) {
		if (this.pairCount <= 0) {
			throw new RuntimeException();
		}
		
		if (indexA > indexB) {
			int tmp = indexA;
			indexA = indexB;
			indexB = tmp;
		}
		int bucket = hashPair(indexA, indexB) & TABLE_MASK;
		
		int prevIndex = NULL_INDEX;
		
		boolean firstItem = true;
		int pairIndex = this.hashHeads[bucket];
		while (pairIndex != NULL_INDEX) {
			if (matchesPair(this.pairs[pairIndex], indexA, indexB)) {
				int removeIndex = pairIndex;
				if (firstItem) {
					this.hashHeads[bucket] = this.pairs[this.hashHeads[bucket]].depth;
				} else {
					this.pairs[prevIndex].depth = this.pairs[pairIndex].depth;
				}
				
				FlagState p = this.pairs[removeIndex];
				Object tag = p.tag;
				p.depth = this.freePairIndex;
				p.slot = NULL_INDEX;
				p.count = NULL_INDEX;
				p.tag = null;
				p.flags = 0;
				this.freePairIndex = removeIndex;
				
				this.pairCount--;
				
				return (tag);
			}
			prevIndex = pairIndex;
			pairIndex = this.pairs[pairIndex].depth;
			firstItem = false;
		}
		throw new RuntimeException(("Attempted to remove a pair that does not exist"));
	}
	
	/**
	 * Creates the pair if needed and buffers its key once per batch; clearing bit 2 at the end
	 * cancels a removal queued earlier in the same batch.
	 */
	public void queueAdd(int indexA, int indexB) {
		if (indexA == NULL_INDEX || indexB == NULL_INDEX) {
			throw new RuntimeException();
		}
		if (this.bufferCount >= MAX_PAIRS) {
			throw new RuntimeException();
		}
		FlagState pair = createPair(indexA, indexB);
		if (!pair.isDirty()) {
			if (pair.isLocked()) {
				throw new RuntimeException();
			}
			pair.setDirty();
			this.bufferedPairs[this.bufferCount].indexA = pair.slot;
			this.bufferedPairs[this.bufferCount].indexB = pair.count;
			this.bufferCount++;
			
			if (this.bufferCount > this.pairCount) {
				throw new RuntimeException();
			}
		}
		pair.flags &= ~2;
	}

	/**
	 * Does nothing for a pair that does not exist; otherwise it buffers the key once and sets bit
	 * 2 so updatePairs frees it.
	 */
	public void queueRemove(int indexA, int indexB) {
		if (indexA == NULL_INDEX || indexB == NULL_INDEX) {
			throw new RuntimeException();
		}
		if (this.bufferCount >= MAX_PAIRS) {
			throw new RuntimeException();
		}
		FlagState pair = findPairOrdered(indexA, indexB);
		if (pair == null) {
			return;
		}
		if (!pair.isDirty()) {
			if (!pair.isLocked()) {
				throw new RuntimeException();
			}
			pair.setDirty();
			this.bufferedPairs[this.bufferCount].indexA = pair.slot;
			this.bufferedPairs[this.bufferCount].indexB = pair.count;
			this.bufferCount++;

			if (this.bufferCount > this.pairCount) {
				throw new RuntimeException();
			}
		}
		pair.flags |= 2;
	}
	
	/**
	 * For each buffered pair, either disposes the tag through handle and records the key, or
	 * requires the nodes to overlap and creates a tag through invoke.
	 */
	public void updatePairs() {
		int persisted = 0;
		PhysicsWorld2 paraWorld = this.world;
		TouchState[] bodies = paraWorld.nodes;
		int i = 0;
		while (i < this.bufferCount) {
			FlagState pair = findPairOrdered(this.bufferedPairs[i].indexA, this.bufferedPairs[i].indexB);
			if (!pair.isDirty()) {
				throw new RuntimeException();
			}
			pair.flags &= ~1;
			
			if (pair.slot >= MAX_BODIES || pair.count >= MAX_BODIES) {
				throw new RuntimeException();
			}
			
			TouchState touchA = bodies[pair.slot];
			TouchState touchB = bodies[pair.count];
			if (!touchA.hasValue()) {
				throw new RuntimeException();
			}
			if (!touchB.hasValue()) {
				throw new RuntimeException();
			}
			
			boolean removing = (pair.flags & 2) == 2;
			if (removing) {
				if (pair.isLocked()) {
					this.contactFactory.handle(pair.tag);
				}
				// Keys to remove are compacted into the front of bufferedPairs; persisted never
				// passes i, so only entries already read are overwritten.
				this.bufferedPairs[persisted].indexA = pair.slot;
				this.bufferedPairs[persisted].indexB = pair.count;
				persisted++;
			} else {
				if (!paraWorld.nodesOverlap(touchA, touchB)) {
					throw new RuntimeException();
				}
				
				if (!pair.isLocked()) {
					pair.tag = this.contactFactory.invoke(touchA.owner, touchB.owner);
					pair.flags |= 4;
				}
			}
			
			i = i + 1;
		}
		
		// Marked pairs are freed only after the walk, then the buffer is emptied.
		for (i = 0; i < persisted; i++) {
			removePair(this.bufferedPairs[i].indexA, this.bufferedPairs[i].indexB);
		}
		
		this.bufferCount = 0;
	}
	
	private FlagState findPair(int indexA, int indexB, int bucket) {
		int pairIndex;
		for (pairIndex = this.hashHeads[bucket]; pairIndex != NULL_INDEX; pairIndex = this.pairs[pairIndex].depth) {
			if (matchesPair(this.pairs[pairIndex], indexA, indexB)) {
				break;
			}
		}
		if (pairIndex == NULL_INDEX) {
			return (null);
		}
		if (pairIndex >= MAX_PAIRS) {
			throw new RuntimeException();
		}
		return (this.pairs[pairIndex]);
	}
	
	private FlagState findPairOrdered(int indexA, int indexB) {
		if (indexA > indexB) {
			int tmp = indexA;
			indexA = indexB;
			indexB = tmp;
		}
		int bucket = hashPair(indexA, indexB) & TABLE_MASK;
		return (findPair(indexA, indexB, bucket));
	}
	
	/**
	 * Packs indexA into the low bits and indexB 16 bits up, then mixes the word with shifts, adds
	 * and xors; callers mask it with TABLE_MASK to get a bucket from 0 to 16383.
	 */
	private static int hashPair(int indexA, int indexB) {
		int key = indexA | (indexB << 16);
		key = ~key + (key << 15);
		key = key ^ key >>> 12;
		key = key + (key << 2);
		key = key ^ key >>> 4;
		key = key * 2057;
		key = key ^ key >>> 16;
		return (key);
	}
	
	/**
	 * Compares in order, so callers must pass the smaller index first.
	 */
	private static boolean matchesPair(FlagState pair, int indexA, int indexB) {
		return (pair.slot == indexA && pair.count == indexB);
	}
	
	private static final int MAX_PAIRS = 16384;
	private static final int MAX_BODIES = 2048;
	/**
	 * Marks the end of a chain and an unused pair.
	 */
	private static final int NULL_INDEX = Integer.MAX_VALUE;
	private static final int TABLE_SIZE = 16384;
	private static final int TABLE_MASK = 0x3fff;
}
