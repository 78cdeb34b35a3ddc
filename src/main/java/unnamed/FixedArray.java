package unnamed;

/**
 * A list or map of a given key and value type (1 byte, 3 int, 5 object). Lists store into a slot
 * that the caller takes from the public counter (set(size++, v)); maps append through put(key,
 * value). Byte values sit in getData(), the others in values().
 */
public final class FixedArray {
    public int size;
    private final byte keyType;
    private final byte valueType;
    private Object[] keys;
    private Object[] values;
    private byte[] data;

    public FixedArray(byte keyType, byte valueType, int capacity) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.keys = new Object[capacity];
        this.values = new Object[capacity];
        // Only byte-valued arrays get data storage; for every other type it has length 0.
        this.data = new byte[valueType == 1 ? capacity : 0];
    }

    private void ensure(int n) {
        if (n > this.keys.length) {
            // Growth takes the larger of n and double the capacity: 4 with n 5 becomes 8, and 0
            // with n 1 becomes 1.
            int c = Math.max(n, this.keys.length * 2);
            Object[] k = new Object[c];
            Object[] v = new Object[c];
            System.arraycopy(this.keys, 0, k, 0, this.keys.length);
            System.arraycopy(this.values, 0, v, 0, this.values.length);
            this.keys = k;
            this.values = v;
            if (this.valueType == 1) {
                byte[] d = new byte[c];
                System.arraycopy(this.data, 0, d, 0, this.data.length);
                this.data = d;
            }
        }
    }

    /** Stores into slot i; the counter is the caller's. */
    public void set(int i, Object value) {
        // set never changes size; the caller keeps the count.
        ensure(i + 1);
        this.values[i] = value;
    }

    public void set(int i, byte value) {
        ensure(i + 1);
        this.data[i] = value;
    }

    /** Replaces the key's value, or appends the pair and counts up. */
    public void put(Object key, Object value) {
        int i = indexOf(key);
        if (i == -1) {
            i = this.size++;
            // Grows after counting up, so slot i exists before it is written.
            ensure(this.size);
            this.keys[i] = key;
        }
        this.values[i] = value;
    }

    public Object get(Object key) {
        int i = indexOf(key);
        return i == -1 ? null : this.values[i];
    }

    /** Index of the key in a map (of the value in a list), or -1. */
    public int indexOf(Object key) {
        // Key type 5 searches the keys; every other type searches the values, which is how lists
        // look up by value.
        Object[] a = this.keyType == 5 ? this.keys : this.values;
        for (int i = 0; i < this.size; i++) {
            if (key == null ? a[i] == null : key.equals(a[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object value) {
        for (int i = 0; i < this.size; i++) {
            if (value == null ? this.values[i] == null : value.equals(this.values[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * These are the backing arrays. Their length is the capacity, and only the first size entries
     * are live.
     */
    public Object[] keys() {
        return this.keys;
    }

    public Object[] values() {
        return this.values;
    }

    public byte[] getData() {
        return this.data;
    }

    /** Shifts the later entries down by one and counts down. */
    public void removeAt(int i) {
        // i must be below size; n is the number of entries after it.
        int n = this.size - i - 1;
        System.arraycopy(this.keys, i + 1, this.keys, i, n);
        System.arraycopy(this.values, i + 1, this.values, i, n);
        if (this.valueType == 1) {
            System.arraycopy(this.data, i + 1, this.data, i, n);
        }
        this.size--;
        // The freed slot is set to null. The byte data past size is left as it was.
        this.keys[this.size] = null;
        this.values[this.size] = null;
    }

    /** Trims the storage to the entries held. */
    public void compact() {
        // At least one slot is kept even when the array is empty.
        int c = Math.max(this.size, 1);
        Object[] k = new Object[c];
        Object[] v = new Object[c];
        System.arraycopy(this.keys, 0, k, 0, this.size);
        System.arraycopy(this.values, 0, v, 0, this.size);
        this.keys = k;
        this.values = v;
        if (this.valueType == 1) {
            byte[] d = new byte[c];
            System.arraycopy(this.data, 0, d, 0, this.size);
            this.data = d;
        }
    }

    public void clear() {
        // Capacity is kept; only the live slots are set to null.
        for (int i = 0; i < this.size; i++) {
            this.keys[i] = null;
            this.values[i] = null;
        }
        this.size = 0;
    }
}
