/*
 * Stores four integer feature indexes that identify a contact point, so a new point can be
 * compared field by field with an older one; the copy constructor duplicates all four.
 */
package unnamed;

public final class ContactFeatures
{
	public int referenceEdge;
	public int incidentVertex;
	public int incidentEdge;
	public int flip;
	
	public ContactFeatures()
	{
		this.flip = this.incidentEdge = this.incidentVertex = this.referenceEdge = 0;
	}
	
	public ContactFeatures(ContactFeatures o)
	{
		this.flip = o.flip;
		this.incidentEdge = o.incidentEdge;
		this.incidentVertex = o.incidentVertex;
		this.referenceEdge = o.referenceEdge;
	}
	
	public final String toString()
	{
		return "Features: (" + this.referenceEdge + " ," + this.incidentEdge + " ," + this.incidentVertex + " ," + this.flip + ")";
	}
}
