package unnamed;

/**
 * The time step: x is dt, y its inverse, selected turns warm starting on, index counts the solver passes.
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
