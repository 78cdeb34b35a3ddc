/*
 * Computes the contact points between two polygon bodies and carries solver values from one step
 * to the next. evaluate saves the previous points, measures separation along each polygon's best
 * edge, and chooses a reference face and the incident edge most anti-parallel to it. It clips that
 * edge to the side planes of the reference face and keeps the points lying at or below the face.
 * New points whose four feature ids equal an old point's inherit its impulses, while the rest
 * start at zero. When a scene is given, evaluate counts matched and new points, charges new points
 * a mass-weighted pendingImpulse, and reports unmatched old points through onRemoved.
 */
package unnamed;

public final class PolygonCollider extends Widget2 implements Shape
{
	/**
	 * The current manifold, rebuilt in place by evaluate; getManifolds wraps it, and its
	 * pointCount decides manifoldCount.
	 */
	private Joint contacts;
	
	public PolygonCollider()
	{
		this.contacts = new Joint();
		this.manifoldCount = 0;
	}
	
	/**
	 * Reached through newInstance; both shapes must have shapeType 2, because evaluate casts them
	 * to ArcShape.
	 */
	private PolygonCollider(Body arbiterBodyA, Body arbiterBodyB)
	{
		super(arbiterBodyA, arbiterBodyB);
		if (first.shapeType != 2) throw new RuntimeException();
		if (second.shapeType != 2) throw new RuntimeException();
		this.contacts = new Joint();
		this.manifoldCount = 0;
	}
	
	public final FixedArray getManifolds()
	{
		// Returns a new FixedArray with contacts added as its single entry.
		FixedArray skin = new FixedArray((byte)3, (byte)5, 1);
		if (contacts != null) skin.set(skin.size++, contacts);
		return skin;
	}
	
	public final Widget2 newInstance(Body arbiterBodyA, Body arbiterBodyB)
	{
		return new PolygonCollider(arbiterBodyA, arbiterBodyB);
	}
	
	public final void evaluate(Graphics2 scene)
	{
		Motion motion1 = first.motion;
		Motion motion2 = second.motion;
		// The previous points, impulses, separations and feature ids are copied field by field
		// before cs.pointCount is reset below, because cs is the same object as contacts and the
		// matching step needs the old values.
		Joint oldCs = new Joint(contacts);
		for (int i = 0; i < contacts.pointCount; i++)
		{
			oldCs.points[i] = new Transform(contacts.points[i]);
			oldCs.points[i].normalImpulse = contacts.points[i].normalImpulse;
			oldCs.points[i].tangentImpulse = contacts.points[i].tangentImpulse;
			oldCs.points[i].separation = contacts.points[i].separation;
			ContactFeatures cf = oldCs.points[i].bounds.features;
			ContactFeatures ccf = contacts.points[i].bounds.features;
			cf.flip = ccf.flip;
			cf.incidentEdge = ccf.incidentEdge;
			cf.incidentVertex = ccf.incidentVertex;
			cf.referenceEdge = ccf.referenceEdge;
		}
		oldCs.pointCount = contacts.pointCount;
		Joint cs = contacts;
		Transform2D xf1 = motion1.transform;
		Transform2D xf2 = motion2.transform;
		cs.pointCount = 0;
		EdgeSeparation separationOfB;
		EdgeSeparation separationOfA;
		// Each call yields a separation and an edge index for one polygon against the other; if
		// either separation is positive, the polygons count as apart and cs keeps zero points. The
		// second call runs only when the first separation is not positive.
		if (!((separationOfA = ContactSolver.computeSeparation((ArcShape)first, xf1, (ArcShape)second, xf2)).separation > 0.0F) && !((separationOfB = ContactSolver.computeSeparation((ArcShape)second, xf2, (ArcShape)first, xf1)).separation > 0.0F))
		{
			Transform2D xf1_ = new Transform2D();
			Transform2D xf2_ = new Transform2D();
			boolean FLIP;
			
			ArcShape shape1;
			ArcShape shape2;
			int edge;
			// B's face becomes the reference only if its separation beats A's by a relative and an
			// absolute margin, so near ties keep A. Example: A at -0.5 gives 0.98*-0.5+0.001 =
			// -0.489, so B must exceed -0.489.
			if (separationOfB.separation > 0.98F * separationOfA.separation + 0.001F)
			{
				shape1 = (ArcShape)second;
				shape2 = (ArcShape)first;
				xf1_.set(xf2);
				xf2_.set(xf1);
				edge = separationOfB.index;
				// FLIP records the swap; the stored normal is negated later and the feature
				// referenceEdge is set to 1.
				FLIP = true;
			}
			else
			{
				shape1 = (ArcShape)first;
				shape2 = (ArcShape)second;
				xf1_.set(xf1);
				xf2_.set(xf2);
				edge = separationOfA.index;
				FLIP = false;
			}
			ClipVertex[] lines = new ClipVertex[2];
			
			ArcShape incidentShape = shape2;
			int referenceEdge = edge;
			ArcShape referenceShape = shape1;
			ClipVertex[] incidentEdge = lines;
			
			int incidentVertexCount = 0;
			Vec2[] incidentNormals = null;
			Vec2 frontNormal = null;
			Vec2 dv2 = null;
			int mini = 0;
			float f = 0.0F;
			float u = 0.0F;
			float u2 = 0.0F;
			Vec2[] polyVertices = null;
			Vec2[] normals = null;
			Vec2 v1 = null;
			Vec2 v2 = null;
			
			int referenceVertexCount = referenceShape.vertexCount;
			normals = referenceShape.normals;
			incidentVertexCount = incidentShape.vertexCount;
			polyVertices = incidentShape.vertices;
			incidentNormals = incidentShape.normals;

			if ((referenceEdge < 0) || (referenceEdge >= referenceVertexCount))
				throw new RuntimeException();

			// Reference face normal expressed in the incident polygon's frame
			Vec2 normal1 = xf2_.matrix.transposeTransform(xf1_.matrix.transform(normals[referenceEdge], new Vec2()));

			float minDot = Float.MAX_VALUE;

			// The incident edge is the one most anti-parallel to the reference normal
			for (int i = 0; i < incidentVertexCount; i++)
			{
				float dot = Vec2.dot(normal1, incidentNormals[i]);
				if (dot < minDot)
				{
					minDot = dot;
					mini = i;
				}
			}

			int i1 = mini;
			// The edge runs from vertex i1 to the next vertex, and the last vertex wraps back to
			// vertex 0.
			int i2 = i1 + 1 < incidentVertexCount ? i1 + 1 : 0;

			incidentEdge[0] = new ClipVertex();
			incidentEdge[1] = new ClipVertex();

			// Each clip vertex gets a world point through xf2_ and its ids: the flip field takes
			// the reference edge index, incidentEdge takes the polygon vertex index, and
			// incidentVertex takes 0 or 1.
			incidentEdge[0].point = Transform2D.transform(xf2_, polyVertices[i1]);
			incidentEdge[0].collision.features.flip = referenceEdge;
			incidentEdge[0].collision.features.incidentEdge = i1;
			incidentEdge[0].collision.features.incidentVertex = 0;

			incidentEdge[1].point = Transform2D.transform(xf2_, polyVertices[i2]);
			incidentEdge[1].collision.features.flip = referenceEdge;
			incidentEdge[1].collision.features.incidentEdge = i2;
			incidentEdge[1].collision.features.incidentVertex = 1;

			{
				referenceVertexCount = referenceShape.vertexCount;
				polyVertices = referenceShape.vertices;
				
				v1 = polyVertices[referenceEdge];
				v2 = (referenceEdge + 1 < referenceVertexCount) ? polyVertices[referenceEdge + 1] : polyVertices[0];

				Vec2 dv = v2.subtract(v1, new Vec2());
				// The reference edge direction is rotated into world space and normalized, and
				// frontNormal is its perpendicular.
				dv2 = xf1_.matrix.transform(dv, new Vec2());
				dv2.normalize();
				frontNormal = Vec2.perpendicular(dv2, 1.0F, new Vec2());

				// These are world coordinates of both reference vertices; f is the face's offset
				// along frontNormal, while u (negated, for v1) and u2 (for v2) are offsets along
				// the edge that bound the two side planes.
				float ux1 = xf1_.position[0] + xf1_.matrix.m00 * v1.x + xf1_.matrix.m01 * v1.y;
				float uy1 = xf1_.position[1] + xf1_.matrix.m10 * v1.x + xf1_.matrix.m11 * v1.y;
				float ux2 = xf1_.position[0] + xf1_.matrix.m00 * v2.x + xf1_.matrix.m01 * v2.y;
				float uy2 = xf1_.position[1] + xf1_.matrix.m10 * v2.x + xf1_.matrix.m11 * v2.y;
				f = frontNormal.x * ux1 + frontNormal.y * uy1;
				u = -(dv2.x * ux1 + dv2.y * uy1);
				u2 = dv2.x * ux2 + dv2.y * uy2;
			}

			ClipVertex[] clipPoints1 = new ClipVertex[2];
			ClipVertex[] clipPoints2 = new ClipVertex[2];
			int np = 0;

			// Clip the incident edge against both side planes of the reference face
			np = ContactSolver.clipSegmentToLine(clipPoints1, lines, dv2.negate(new Vec2()), u);

			if (np >= 2)
			{
				np = ContactSolver.clipSegmentToLine(clipPoints2, clipPoints1, dv2, u2);

				if (np >= 2)
				{
					// The stored normal is frontNormal, negated when the shapes were swapped.
					if (FLIP)
					{
						cs.normalX = -frontNormal.x;
						cs.normalY = -frontNormal.y;
					}
					else
					{
						cs.normalX = frontNormal.x;
						cs.normalY = frontNormal.y;
					}

					cs.pointCount = 0;
					for (int i = 0; i < 2; ++i)
					{
						float separation;
						separation = Vec2.dot(frontNormal, clipPoints2[i].point) - f;

						// Only points at or below the reference face (separation <= 0) are kept,
						// so 0, 1 or 2 points result.
						if (separation <= 0.0F)
						{
							Transform cp = cs.points[cs.pointCount];
							cp.separation = separation;
							Vec2 point = clipPoints2[i].point;
							// Local anchors: the world point minus a body's position, multiplied
							// by the transposed rotation, gives coordinates in that body's frame;
							// from always uses first's xf1 and to uses second's xf2, even when
							// FLIP swapped the roles.
							float dx = point.x - xf1.position[0];
							float dy = point.y - xf1.position[1];
							cp.from.x = dx * xf1.matrix.m00 + dy * xf1.matrix.m10;
							cp.from.y = dx * xf1.matrix.m01 + dy * xf1.matrix.m11;
							dx = point.x - xf2.position[0];
							dy = point.y - xf2.position[1];
							cp.to.x = dx * xf2.matrix.m00 + dy * xf2.matrix.m10;
							cp.to.y = dx * xf2.matrix.m01 + dy * xf2.matrix.m11;
							cp.bounds = new Collision(clipPoints2[i].collision);
							// The feature referenceEdge is overwritten with 1 for a swapped pair
							// and 0 otherwise, so a point that switches reference polygon does not
							// match its old self.
							cp.bounds.features.referenceEdge = FLIP ? 1 : 0;
							cs.pointCount += 1;
						}
					}
				}
			}
		}

		// Match new contacts with the previous ones to carry their accumulated values over
		boolean[] matchTable = { false, false };
		BoxPair arbiter;
		(arbiter = new BoxPair()).first = first;
		arbiter.second = second;
		if (contacts.pointCount > 0)
		{
			for (int i = 0; i < contacts.pointCount; i++)
			{
				Transform cp = contacts.points[i];
				// A new point starts with zero impulses unless it matches an old one.
				cp.normalImpulse = 0.0F;
				cp.tangentImpulse = 0.0F;
				boolean matched = false;

				Collision id = new Collision(cp.bounds);
				for (int j = 0; j < oldCs.pointCount; j++)
				{
					// matchTable stops one old point from feeding two new ones; its two slots
					// cover the at most two points evaluate produces.
					if (!matchTable[j])
					{
						Transform oldCp = oldCs.points[j];
						ContactFeatures newFeatures = id.features;
						ContactFeatures oldFeatures = oldCp.bounds.features;
						if (newFeatures.flip == oldFeatures.flip && newFeatures.incidentEdge == oldFeatures.incidentEdge && newFeatures.incidentVertex == oldFeatures.incidentVertex && newFeatures.referenceEdge == oldFeatures.referenceEdge)
						{
							matchTable[j] = true;
							cp.normalImpulse = oldCp.normalImpulse;
							cp.tangentImpulse = oldCp.tangentImpulse;
							matched = true;
							// With a scene, each matched point adds one to scene.matchedCount.
							if (scene != null)
							{
								motion1.getWorldPoint(cp.from);
								Vec2 velocity1 = motion1.getWorldVelocity(cp.from);
								Vec2 velocity2 = motion2.getWorldVelocity(cp.to);
								Vec2 reldv = velocity2.subtract(velocity1, new Vec2());
								arbiter.offset.x = contacts.normalX;
								arbiter.offset.y = contacts.normalY;
								new Collision(id);
								scene.matchedCount += 1;
							}
							break;
						}
					}
				}
				// Without a scene, an unmatched point keeps zero impulses and nothing more happens
				// to it.
				if ((matched) || (scene == null)) continue;
				motion1.getWorldPoint(cp.from);
				Vec2 velocity1 = motion1.getWorldVelocity(cp.from);
				Vec2 velocity2 = motion2.getWorldVelocity(cp.to);
				Vec2 reldv = velocity2.subtract(velocity1, new Vec2());
				arbiter.offset.x = contacts.normalX;
				arbiter.offset.y = contacts.normalY;
				new Collision(id);
				scene.newCount += 1;

				// A body with state 0 is treated as mass 100000, so it takes almost none of the
				// impulse. With velocity differences 10 and 30, f = 0.05*40 = 2. With m1 1 and m2 3,
				// f1 is 1.5 and f2 is 0.5.
				float m1 = arbiter.first.motion.state == 0 ? 100000.0F : arbiter.first.motion.mass;
				float m2 = arbiter.second.motion.state == 0 ? 100000.0F : arbiter.second.motion.mass;
				float f = 5.0F * (Math.abs(arbiter.first.motion.linearVelocity.x - arbiter.second.motion.linearVelocity.x) + Math.abs(arbiter.first.motion.linearVelocity.y - arbiter.second.motion.linearVelocity.y)) / 100.0F;
				float f1 = f * m2 / (m1 + m2);
				float f2 = f * m1 / (m1 + m2);

				// pendingImpulse changes only on bodies whose state is not 0.
				if (arbiter.first.motion.state != 0)
					arbiter.first.motion.pendingImpulse -= f1;

				if (arbiter.second.motion.state != 0)
					arbiter.second.motion.pendingImpulse -= f2;

				// A body with bodyType 42 gets bullet set once its share exceeds 0.01.
				if (arbiter.first.motion.bodyType == 42 && f1 > 0.01f)
				{
					arbiter.first.motion.bullet = true;
				}
				if (arbiter.second.motion.bodyType == 42 && f2 > 0.01f)
				{
					arbiter.second.motion.bullet = true;
				}
			}
			// manifoldCount is 1 while any contact exists, 0 otherwise.
			manifoldCount = 1;
		}
		else
		{
		manifoldCount = 0;
		}
		// Without a scene, the removal pass is skipped.
		if (scene == null) return;
		for (int j = 0; j < oldCs.pointCount; j++)
		{
			// Each old point left unmatched no longer exists and triggers scene.onRemoved once.
			if (matchTable[j]) continue;
			Transform cp = oldCs.points[j];

			motion1.getWorldPoint(cp.from);
			Vec2 velocity1 = motion1.getWorldVelocity(cp.from);
			Vec2 velocity2 = motion2.getWorldVelocity(cp.to);
			Vec2 reldv = velocity2.subtract(velocity1, new Vec2());
			arbiter.offset.x = oldCs.normalX;
			arbiter.offset.y = oldCs.normalY;
			new Collision(cp.bounds);
			scene.onRemoved();
		}
	}
}
