package unnamed;

/**
 * The time step: dt, its inverse, the ratio to the previous dt, warm starting and the solver passes.
 */
public final class MarkedVector
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	public float		dt;
	public float		invDt;
	public float		dtRatio;
	public boolean		warmStarting;
	public int			iterations;
}
