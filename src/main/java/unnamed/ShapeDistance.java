/*
 * Measures the gap between two arc bodies by searching their Minkowski difference for the point
 * nearest the origin, in the style of the GJK distance algorithm. Each pass takes support points
 * of A along the current direction and of B against it, adds their difference to a simplex of up
 * to three points, and reduces the simplex to the part nearest the origin. The caller's guessA and
 * guessB are overwritten with the matching closest points. An enclosing triangle means overlap and
 * yields zero.
 */
package unnamed;

/**
 * Stateless holder for the static routine, so calls never affect one another.
 */
public final class ShapeDistance 
{
    /**
     * Distance between two arc shapes, found by iterating a simplex of support
     * points. The closest points found are stored in guessA and guessB.
     * Returns 0 if the shapes overlap or are not both arcs.
     */
	public static float distance(Vec2 guessA, Vec2 guessB,
            Body bodyA, Transform2D objectSpaceA,
            Body bodyB, Transform2D objectSpaceB)
    {
        // Only the pair where both type codes equal 2 is handled; any other pair falls through and
        // returns 0 without touching guessA or guessB.
        int shapeA = bodyA.shapeType;
        int shapeB = bodyB.shapeType;
        if ((shapeA == 2) && (shapeB == 2)) {
            Curve A = (ArcShape) bodyA;
            Curve B = (ArcShape) bodyB;
            // These are aliases, not copies, so every write to m_pointA or m_pointB below lands
            // directly in the caller's guessA or guessB.
            Vec2 m_pointA = guessA;
            Vec2 m_pointB = guessB;
            // Three parallel, index-aligned arrays: slot i holds A's support point, B's support
            // point, and their difference w for the same simplex vertex.
            Vec2[] m_simplexA = new Vec2[3];
            Vec2[] m_simplexB = new Vec2[3];
            Vec2[] m_simplexW = new Vec2[3];
            for (int i = 0; i < 3; i++) {
                m_simplexA[i] = new Vec2();
                m_simplexB[i] = new Vec2();
                m_simplexW[i] = new Vec2();
            }
            int m_simplexCount = 0;
            // Initialize the logic.
            m_pointA.x = A.pointAt(objectSpaceA).x;
            m_pointA.y = A.pointAt(objectSpaceA).y;
            m_pointB.x = B.pointAt(objectSpaceB).x;
            m_pointB.y = B.pointAt(objectSpaceB).y;
            float m_distance = 0.0f;
            int iter = 0;
            // If all 20 passes end with a continue, the loop exits and the squared distance from
            // the last pass is returned unrefined.
            int maxIterations = 20;
            float tolerance = 0.01f;
            // Main iteration loop.
            while (iter < maxIterations) {
                // d runs from A's current closest point to B's; searching A along d and B along -d
                // gives the pair whose difference w most reduces d.
                Vec2 d = m_pointB.subtract(m_pointA, new Vec2());
                // Support in direction d for A.
                Vec2 support_a = A.support(objectSpaceA, d);
                // Support in direction -d for B.
                Vec2 support_b = B.support(objectSpaceB, d.negate(new Vec2()));
                // m_distance holds the squared length at this stage, and the square root is taken
                // only on return.
                m_distance = Vec2.dot(d, d);
                Vec2 w = support_b.subtract(support_a, new Vec2());
                // Continue refining only if w improves on d by more than 1%. Example: |d|² = 4 and
                // d·w = 3.99 give 0.01 ≤ 0.04, so the branch is skipped and 2 is returned.
                if (!((m_distance - Vec2.dot(d, w)) <= (tolerance * m_distance))) {
                    // Stop if the new support point is already in the simplex.
                    boolean duplicated = false;
                    for (int i = 0; i < m_simplexCount; i++) {
                        Vec2 tmp = new Vec2();
                        w.subtract(m_simplexW[i], tmp);
                        Vec2.abs(tmp, tmp);
                        // The duplicate test is relative per component. Example: w.x = 100 and an
                        // old 100.0005 differ by 0.0005, below 1.1920929e-05 × 101.0005 ≈ 0.0012,
                        // so the point counts as already present.
                        Vec2 bound = Vec2.max(Vec2.abs(w, new Vec2()), Vec2.abs(m_simplexW[i], new Vec2()), new Vec2());
                        if ((tmp.x < 1.1920929e-05f * (bound.x + 1.0f))
                                && (tmp.y < 1.1920929e-05f * (bound.y + 1.0f))) {
                            duplicated = true;
                            break;
                        }
                    }
                    // A duplicate point means no progress is possible, so it falls through and
                    // returns the current distance.
                    if (!duplicated) {
                        switch (m_simplexCount) {
                        // The first point alone is the simplex, so the closest points are simply
                        // its support points.
                        case 0: {
                            m_simplexA[0].x = support_a.x;
                            m_simplexA[0].y = support_a.y;
                            m_simplexB[0].x = support_b.x;
                            m_simplexB[0].y = support_b.y;
                            m_simplexW[0].x = w.x;
                            m_simplexW[0].y = w.y;
                            m_pointA.x = m_simplexA[0].x;
                            m_pointA.y = m_simplexA[0].y;
                            m_pointB.x = m_simplexB[0].x;
                            m_pointB.y = m_simplexB[0].y;
                            m_simplexCount++;
                            break;
                        }
                        case 1: {
                            m_simplexA[1].x = support_a.x;
                            m_simplexA[1].y = support_a.y;
                            m_simplexB[1].x = support_b.x;
                            m_simplexB[1].y = support_b.y;
                            m_simplexW[1].x = w.x;
                            m_simplexW[1].y = w.y;
                            // closest point to the origin on the segment w0-w1
                            Vec2 negW1 = new Vec2(-m_simplexW[1].x, -m_simplexW[1].y);
                            Vec2 e12 = new Vec2(m_simplexW[0].x - m_simplexW[1].x, m_simplexW[0].y - m_simplexW[1].y);
                            float e12LengthSq = e12.lengthSquared();
                            float projection = Vec2.dot(negW1, e12);
                            // t is the fraction from w1 toward w0 of the origin's projection.
                            // Example: w0 = (1,1) and w1 = (-1,1) give e12 = (2,0) and projection
                            // 2, so t = 0.5 and the closest point is (0,1). A segment shorter than
                            // the threshold, or a projection behind w1, keeps only w1.
                            if (!(projection <= 0.0f) && !(e12LengthSq < 1.1920929e-07f)) {
                                float t = projection / e12LengthSq;
                                m_pointA.x = m_simplexA[1].x + t * (m_simplexA[0].x - m_simplexA[1].x);
                                m_pointA.y = m_simplexA[1].y + t * (m_simplexA[0].y - m_simplexA[1].y);
                                m_pointB.x = m_simplexB[1].x + t * (m_simplexB[0].x - m_simplexB[1].x);
                                m_pointB.y = m_simplexB[1].y + t * (m_simplexB[0].y - m_simplexB[1].y);
                                m_simplexCount = 2;
                            } else {
                                m_pointA.x = m_simplexA[1].x;
                                m_pointA.y = m_simplexA[1].y;
                                m_pointB.x = m_simplexB[1].x;
                                m_pointB.y = m_simplexB[1].y;
                                // The surviving vertex is moved into slot 0 so that slots below
                                // m_simplexCount always hold the live simplex.
                                m_simplexA[0].x = m_simplexA[1].x;
                                m_simplexA[0].y = m_simplexA[1].y;
                                m_simplexB[0].x = m_simplexB[1].x;
                                m_simplexB[0].y = m_simplexB[1].y;
                                m_simplexW[0].x = m_simplexW[1].x;
                                m_simplexW[0].y = m_simplexW[1].y;
                                m_simplexCount = 1;
                            }
                            break;
                        }
                        case 2: {
                            m_simplexA[2].x = support_a.x;
                            m_simplexA[2].y = support_a.y;
                            m_simplexB[2].x = support_b.x;
                            m_simplexB[2].y = support_b.y;
                            m_simplexW[2].x = w.x;
                            m_simplexW[2].y = w.y;
                            // closest point to the origin on the triangle w0-w1-w2
                            Vec2 w1 = m_simplexW[0];
                            Vec2 w2 = m_simplexW[1];
                            Vec2 w3 = m_simplexW[2];
                            Vec2 e12 = w2.subtract(w1, new Vec2());
                            Vec2 e13 = w3.subtract(w1, new Vec2());
                            Vec2 e23 = w3.subtract(w2, new Vec2());
                            // These edge dot products classify which vertex or edge region of the
                            // triangle holds the origin. A positive negWiEij means the origin lies
                            // beyond vertex i along edge ij.
                            float negW1E12 = -Vec2.dot(w1, e12);
                            float w2E12 = Vec2.dot(w2, e12);
                            float negW1E13 = -Vec2.dot(w1, e13);
                            float w3E13 = Vec2.dot(w3, e13);
                            float negW2E23 = -Vec2.dot(w2, e23);
                            float w3E23 = Vec2.dot(w3, e23);
                            // The origin lies in the newest vertex's region, so the simplex
                            // shrinks to that point alone.
                            if ((w3E13 <= 0.0f) && (w3E23 <= 0.0f)) {
                                m_pointA.x = m_simplexA[2].x;
                                m_pointA.y = m_simplexA[2].y;
                                m_pointB.x = m_simplexB[2].x;
                                m_pointB.y = m_simplexB[2].y;
                                m_simplexA[0].x = m_simplexA[2].x;
                                m_simplexA[0].y = m_simplexA[2].y;
                                m_simplexB[0].x = m_simplexB[2].x;
                                m_simplexB[0].y = m_simplexB[2].y;
                                m_simplexW[0].x = m_simplexW[2].x;
                                m_simplexW[0].y = m_simplexW[2].y;
                                m_simplexCount = 1;
                            } else {
                                // Any of these throws is raised when the origin falls in the
                                // region of an older vertex or of the edge between the older two.
                                // The lines below rely on those regions being excluded.
                                if (!(negW1E12 > 0.0f) && !(negW1E13 > 0.0f)) {
                                    throw new RuntimeException();
                                }
                                if (!(w2E12 > 0.0f) && !(negW2E23 > 0.0f)) {
                                    throw new RuntimeException();
                                }
                                // Each d123_k is n123 times the cross product of the other two
                                // vertices, which gives the barycentric weight of vertex k up to a
                                // common positive factor.
                                float n123 = Vec2.cross(e12, e13);
                                float d123_3 = n123 * Vec2.cross(w1, w2);
                                if (!(d123_3 > 0.0f) && !(negW1E12 > 0.0f) && !(w2E12 > 0.0f)) {
                                    throw new RuntimeException();
                                }
                                float d123_1 = n123 * Vec2.cross(w2, w3);
                                // A non-positive weight for w1 with the origin between w2 and w3
                                // selects edge w2–w3. The simplex then becomes slot 0 = w3 and
                                // slot 1 = w2.
                                if ((d123_1 <= 0.0f) && (negW2E23 >= 0.0f) && (w3E23 >= 0.0f)
                                        && (negW2E23 + w3E23 > 0.0f)) {
                                    if (!(negW2E23 + w3E23 > 0.0f)) {
                                        throw new RuntimeException();
                                    }
                                    // t is measured from w2 toward w3, so the closest points use
                                    // slots 1 and 2.
                                    float t = negW2E23 / (negW2E23 + w3E23);
                                    m_pointA.x = m_simplexA[1].x + t * (m_simplexA[2].x - m_simplexA[1].x);
                                    m_pointA.y = m_simplexA[1].y + t * (m_simplexA[2].y - m_simplexA[1].y);
                                    m_pointB.x = m_simplexB[1].x + t * (m_simplexB[2].x - m_simplexB[1].x);
                                    m_pointB.y = m_simplexB[1].y + t * (m_simplexB[2].y - m_simplexB[1].y);
                                    m_simplexA[0].x = m_simplexA[2].x;
                                    m_simplexA[0].y = m_simplexA[2].y;
                                    m_simplexB[0].x = m_simplexB[2].x;
                                    m_simplexB[0].y = m_simplexB[2].y;
                                    m_simplexW[0].x = m_simplexW[2].x;
                                    m_simplexW[0].y = m_simplexW[2].y;
                                    m_simplexCount = 2;
                                } else {
                                    float d123_2 = n123 * Vec2.cross(w3, w1);
                                    // The same test applied to edge w1–w3 keeps slot 0 and moves
                                    // w3 into slot 1.
                                    if ((d123_2 <= 0.0f) && (negW1E13 >= 0.0f) && (w3E13 >= 0.0f)
                                            && (negW1E13 + w3E13 > 0.0f)) {
                                        if (!(negW1E13 + w3E13 > 0.0f)) {
                                            throw new RuntimeException();
                                        }
                                        float t = negW1E13 / (negW1E13 + w3E13);
                                        m_pointA.x = m_simplexA[0].x + t * (m_simplexA[2].x - m_simplexA[0].x);
                                        m_pointA.y = m_simplexA[0].y + t * (m_simplexA[2].y - m_simplexA[0].y);
                                        m_pointB.x = m_simplexB[0].x + t * (m_simplexB[2].x - m_simplexB[0].x);
                                        m_pointB.y = m_simplexB[0].y + t * (m_simplexB[2].y - m_simplexB[0].y);
                                        m_simplexA[1].x = m_simplexA[2].x;
                                        m_simplexA[1].y = m_simplexA[2].y;
                                        m_simplexB[1].x = m_simplexB[2].x;
                                        m_simplexB[1].y = m_simplexB[2].y;
                                        m_simplexW[1].x = m_simplexW[2].x;
                                        m_simplexW[1].y = m_simplexW[2].y;
                                        m_simplexCount = 2;
                                    } else {
                                        // The origin is inside the triangle, so the weights are
                                        // normalised to sum to 1. a3 is derived as the remainder,
                                        // which guarantees that exact sum.
                                        float sum = d123_1 + d123_2 + d123_3;
                                        if (!(sum > 0.0f)) {
                                            throw new RuntimeException();
                                        }
                                        float inv = 1.0f / sum;
                                        float a1 = d123_1 * inv;
                                        float a2 = d123_2 * inv;
                                        float a3 = 1.0f - a1 - a2;
                                        m_pointA.x = a1 * m_simplexA[0].x + a2 * m_simplexA[1].x + a3 * m_simplexA[2].x;
                                        m_pointA.y = a1 * m_simplexA[0].y + a2 * m_simplexA[1].y + a3 * m_simplexA[2].y;
                                        m_pointB.x = a1 * m_simplexB[0].x + a2 * m_simplexB[1].x + a3 * m_simplexB[2].x;
                                        m_pointB.y = a1 * m_simplexB[0].y + a2 * m_simplexB[1].y + a3 * m_simplexB[2].y;
                                        m_simplexCount = 3;
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                        }
                        // This is the only exit that reports zero from the loop.
                        if (m_simplexCount == 3) {
                            // If we have 3 points, then the origin is in the corresponding triangle.
                            return 0.0f;
                        }
                        // The largest squared vertex length sets the scale for the touching test.
                        // It makes the threshold relative to the size of the simplex.
                        float max = -Float.MAX_VALUE;
                        for (int i = 0; i < m_simplexCount; i++) {
                            max = Math.max(max, Vec2.dot(m_simplexW[i], m_simplexW[i]));
                        }
                        // The count is never 3 here. In effect, another pass runs unless the
                        // squared length at the start of this pass is within 1.1920929e-05 of that
                        // scale.
                        if ((m_simplexCount != 3) && !(m_distance <= 1.1920929e-05f * max)) {
                            iter++;
                            continue;
                        }
                        // Before stopping, the distance is recomputed from the points just updated
                        // rather than from the start of the pass.
                        d.x = m_pointB.x - m_pointA.x;
                        d.y = m_pointB.y - m_pointA.y;
                        m_distance = Vec2.dot(d, d);
                        break;
                    }
                }
                // Converging on the very first pass leaves the simplex empty. The output points
                // then become the raw support points, while m_distance still reflects the initial
                // guess.
                if (m_simplexCount == 0) {
                    m_pointA.x = support_a.x;
                    m_pointA.y = support_a.y;
                    m_pointB.x = support_b.x;
                    m_pointB.y = support_b.y;
                }
                return (float) Math.sqrt(m_distance);
            }
            return (float) Math.sqrt(m_distance);
        }
        return 0.0f;
    }
}
