package unnamed;

/**
 * A point with a selection flag and an index.
 */
public final class MarkedVector
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	public float		x;
	public float		y;
	public float		dtRatio;
	public boolean		selected;
	public int			index;
}
