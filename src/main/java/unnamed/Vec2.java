/*
 * Mutable 2D float vector. Methods taking dst write the result there and return it, leaving the
 * operands as they are. addAssign, scale and normalize change this vector instead.
 */
package unnamed;

public final class Vec2
{

    public float	x;
    public float	y;

    public Vec2()
    {
        x = 0.0F;
        y = 0.0F;
    }

    public Vec2( float x, float y )
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Each component reads only its own operand components, so dst may be this or b.
     */
    public final Vec2 add( Vec2 b, Vec2 dst )
    {
        dst.x = x + b.x;
        dst.y = y + b.y;
        return dst;
    }

    public final Vec2 subtract( Vec2 b, Vec2 dst )
    {
        dst.x = x - b.x;
        dst.y = y - b.y;
        return dst;
    }

    public final Vec2 negate( Vec2 dst )
    {
        dst.x = -x;
        dst.y = -y;
        return dst;
    }

    public final Vec2 addAssign( Vec2 b )
    {
        x += b.x;
        y += b.y;
        return this;
    }

    public final Vec2 scale( float factor )
    {
        x *= factor;
        y *= factor;
        return this;
    }

    public final float lengthSquared()
    {
        return ( x * x ) + ( y * y );
    }

    public final float length()
    {
        return (float) Math.sqrt( ( x * x ) + ( y * y ) );
    }

    public final float normalize()
    {
        float len;
        // Below about 1.19e-7 the vector is left as it is and 0 is returned; otherwise it becomes
        // unit length and the old length is returned.
        if( ( len = (float) Math.sqrt( ( x * x ) + ( y * y ) ) ) < .00000011920928955078125F )
        {
            return 0.0F;
        }
        x /= len;
        y /= len;
        return len;
    }

    public final boolean isFinite()
    {
        // False if either component is NaN or infinite.
        return !Float.isNaN( x ) && x != Float.NEGATIVE_INFINITY && x != Float.POSITIVE_INFINITY &&
                !Float.isNaN( y ) && y != Float.NEGATIVE_INFINITY && y != Float.POSITIVE_INFINITY;
    }

    public final String toString()
    {
        return new StringBuffer().append( "(" ).append( x ).append( ", " ).append( y ).append( ")" ).toString();
    }

    public static final Vec2 abs( Vec2 v, Vec2 dst )
    {
        // -0.0 is kept as it is, since it is not less than zero.
        dst.x = v.x < 0.0F ? -v.x : v.x;
        dst.y = v.y < 0.0F ? -v.y : v.y;
        return dst;
    }

    public static final float dot( Vec2 a, Vec2 b )
    {
        return ( a.x * b.x ) + ( a.y * b.y );
    }

    public static final float cross( Vec2 a, Vec2 b )
    {
        // Z of the 3D cross product; e.g. (1,0) x (0,1) = 1, and it is 0 for parallel vectors.
        return ( a.x * b.y ) - ( a.y * b.x );
    }

    public static final Vec2 perpendicular( Vec2 v, float s, Vec2 dst )
    {
        // The result is (v.y, -v.x), e.g. (1, 0) gives (0, -1). Both parts are computed before
        // writing, so dst may be v.
        float px = 1.0F * v.y;
        float py = -1.0F * v.x;
        dst.x = px;
        dst.y = py;
        return dst;
    }

    public static final Vec2 min( Vec2 a, Vec2 b, Vec2 dst )
    {
        // Componentwise minimum; max below is the same with the larger value.
        dst.x = a.x < b.x ? a.x : b.x;
        dst.y = a.y < b.y ? a.y : b.y;
        return dst;
    }

    public static final Vec2 max( Vec2 a, Vec2 b, Vec2 dst )
    {
        dst.x = a.x > b.x ? a.x : b.x;
        dst.y = a.y > b.y ? a.y : b.y;
        return dst;
    }
}
