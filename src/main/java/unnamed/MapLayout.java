/*
 * Holds one level map read from key=value text: its size, two score thresholds, a centre point, a
 * list of bullet types with their sprites, and parallel per-object arrays of position, type, mode
 * and angle. load must run first, because it creates the arrays that loadSprites, hasBulletType
 * and hasObjectMode read. loadSprites then fills the sprite lists in the same order as
 * bulletTypes.
 */
package unnamed;

public final class MapLayout {

	// ===================
    // Fields
    // ===================
    public short width = 0;
    public short height = 0;
    public short twoStarScore = 0;
    public short threeStarScore = 0;
    public short centerX = 0;
    public short centerY = 0;
    public FixedArray bulletTypes = null;
    public FixedArray bulletSprites = null;
 	public FixedArray bulletZoomSprites = null;
    public byte selectedType = -1;
    public short[] objectX = null;
    public short[] objectY = null;
    public byte[] objectType = null;
    public byte[] objectMode = null;
    public short[] objectAngle = null;

	// ===================
    // Methods
    // ===================
    public final void load(final String data) {
		final IniFile data2 = IniFile.parse(data, '=');
		width = (short) data2.getInt("w", 0);
		height = (short) data2.getInt("h", 0);
		twoStarScore = (short) data2.getInt("sS2", 0);
		threeStarScore = (short) data2.getInt("sS3", 0);
		centerX = (short) data2.getInt("cX", 0);
		centerY = (short) data2.getInt("cY", 0);
		// Values are narrowed by casts, so a count of 300 would become 44. This one byte count
		// sizes all three bullet lists.
		final byte data3 = (byte) data2.getInt("bC", 0);
		bulletTypes = new FixedArray((byte) 1, (byte) 1, data3); // 用数组记录地图中所有子弹类型
		bulletSprites = new FixedArray((byte) 1, (byte) 5, data3); // 用数组记录地图中所有子弹-动画
		bulletZoomSprites = new FixedArray((byte) 1, (byte) 5, data3); // 用数组记录地图中所有子弹-放大动画
		for (int i = 0; i < (int) data3; i++) {
			byte data4 = (byte) data2.getInt("bT" + i, -1);
			// size++ appends, so entries land at 0 to count-1 in key order bT0, bT1 and so on. A
			// missing key stores -1.
			bulletTypes.set(bulletTypes.size++, data4);
		}

		// Every object array gets this length. Object i reads keys oXi, oYi and so on, with type
		// defaulting to -1 and the rest to 0.
		final short data5 = (short) data2.getInt("oC", 0); // object count
		objectX = new short[data5];
		objectY = new short[data5];
		objectType = new byte[data5];
		objectMode = new byte[data5];
		objectAngle = new short[data5];

		for (int i = 0; i < (int) data5; i++) {
			objectX[i] = (short) data2.getInt("oX" + i, 0);
			objectY[i] = (short) data2.getInt("oY" + i, 0);
			objectType[i] = (byte) data2.getInt("oT" + i, -1);
			objectMode[i] = (byte) data2.getInt("oM" + i, 0);
			objectAngle[i] = (short) data2.getInt("oA" + i, 0);
			
		}
		
	}

	public final void loadSprites() {
		for (int i = 0; i < bulletTypes.size; ++i){
			final byte data = bulletTypes.getData()[i];
			Sprite zoomSprite = null;
			Sprite sprite;
			// Types 11 to 16 pick sprite files cat1 to cat6. Any other type throws, which stops
			// loading at the first unsupported entry.
			if (data == 11)
			{
				sprite = new Sprite("cat1.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat1_zoom.bin");
				}
			} else if (data == 12)
			{
				sprite = new Sprite("cat2.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat2_zoom.bin");
				}
			} else if (data == 13)
			{
				sprite = new Sprite("cat3.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat3_zoom.bin");
				}
			} else if (data == 14)
			{
				sprite = new Sprite("cat4.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat4_zoom.bin");
				}
			} else if (data == 15)
			{
				sprite = new Sprite("cat5.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat5_zoom.bin");
				}
			} else {
				if (data != 16)
				{
					throw new RuntimeException(new StringBuffer().append("Bullet type ").append(data).append(" not supported.").toString());
				}
				sprite = new Sprite("cat6.bin");
				if ( GameScreen.zoomLoaded ) {
					zoomSprite = new Sprite("cat6_zoom.bin");
				}
			}
			sprite.playAnimation(0, false);
			bulletSprites.set(bulletSprites.size++, sprite);
			// Zoom sprites are added only when GameScreen.zoomLoaded is true, and
			// bulletZoomSprites stays empty otherwise.
			if ( GameScreen.zoomLoaded ) {
				zoomSprite.playAnimation(0, false);
				bulletZoomSprites.set(bulletZoomSprites.size++, zoomSprite);
			}
		}
	}

	public final boolean hasBulletType(final byte bulletType) {
		boolean flag = false;

		// Returns true if the type appears among the placed objects or in the bullet list. The
		// second loop still runs after a match but cannot clear the flag.
		for (int i = 0; i < objectType.length; ++i){
			if (objectType[i] == bulletType){
				flag = true;
				break;
			}
		}

		for (int i = 0; i < bulletTypes.size; ++i){
			if (bulletTypes.getData()[i] == bulletType){
				flag = true;
				break;
			}
		}
		return flag;
	}

	public final boolean hasObjectMode(final byte bulletMode) {
		boolean flag = false;

		// Scans every object without stopping at a match. The result is the same either way.
		for (int i = 0; i < objectMode.length; ++i){
			if (objectMode[i] == bulletMode)
			{
				flag = true;
			}
		}

		return flag;
	}

}
