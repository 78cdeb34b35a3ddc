/*
 * Holds a 2x2 float matrix that set fills as a rotation, and applies it to Vec2 points directly or
 * through its transpose.
 */
package unnamed;

public final class Matrix2D
{
	public float m00;
	public float m10;
	public float m01;
	public float m11;

	public final String toString()
	{
		String str = "";
		str = str + "[" + this.m00 + "," + this.m01 + "]\n";
		str = str + "[" + this.m10 + "," + this.m11 + "]";
		return str;
	}

	public final void set( float a )
	{
		// Builds a rotation by a radians; for a = pi/2, (1,0) maps to (0,1).
		float c = (float)Math.cos(a);
		float s = (float)Math.sin(a);
		
        this.m00 = c;
        this.m01 =  -s;
        this.m10 = s;
        this.m11 = c;
	}

	public final Vec2 transform( Vec2 src, Vec2 dst )
	{
		// Both results go into locals before dst is written, so src and dst may be one vector.
		float tx = (this.m00 * src.x) + (this.m01 * src.y);
		float ty = (this.m10 * src.x) + (this.m11 * src.y);

		dst.x = tx;
		dst.y = ty;

		return dst;
	}

	/**
	 * Multiplies by the transposed matrix.
	 */
	public final Vec2 transposeTransform( Vec2 src )
	{
		return new Vec2( (this.m00 * src.x) + (this.m10 * src.y), (this.m01 * src.x) + (this.m11 * src.y) );
	}
}
