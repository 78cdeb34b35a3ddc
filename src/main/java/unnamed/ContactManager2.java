/*
 * Creates and removes contacts between pairs of bodies for the scene held in the scene field.
 * invoke rejects pairs that cannot collide and looks up a pair entry by the two shape types. It
 * then builds a contact through that entry's shape and links it into the scene's contact list and
 * into both motions' joint lists. handle unlinks such a contact again, first calling the scene
 * listener once per contact point, and it ignores null and this instance's sentinel, which invoke
 * returns for every rejection.
 */
package unnamed;

public final class ContactManager2 extends Callback {

    /**
     * Must be set before invoke or handle runs, since both read its filter, contact list and
     * contact count.
     */
    MathUtil scene;
    private Sentinel sentinel;

    public ContactManager2() {
        sentinel = new Sentinel();
    }

    public final Object invoke(Object intent, Object context) {
        Body left = (Body) intent;
        Body right = (Body) context;
        Motion compoundA = left.motion;
        Motion compoundB = right.motion;
        // Two static motions, or two bodies that share one motion, never get a contact.
        if (compoundA.isStatic() && compoundB.isStatic()) {
            return sentinel;
        }
        if (left.motion == right.motion) {
            return sentinel;
        }
        // A null filter lets every remaining pair through.
        if (scene.collisionFilter != null) {
            if (!scene.collisionFilter.matches(left, right)) {
                return sentinel;
            }
        }
        // The pair table is built only while registersInitialized is false, which then stays set, so
        // this happens once.
        boolean cached = !Widget2.registersInitialized;
        Body a = left;
        Body b = right;
        if (cached) {
            // регистрируем единственную пару коллайдеров
            Widget2.registers = new FixedArray((byte) 3, (byte) 5, 3);
            PolygonCollider c1 = new PolygonCollider();
            int k = 2;
            int l = 2;
            PolygonCollider c2 = c1;
            ContactPoint2 point = new ContactPoint2();
            point.indexA = k;
            point.indexB = l;
            point.shape = c2;
            point.active = true;
            Widget2.registers.set(Widget2.registers.size++, point);
            Widget2.registersInitialized = true;
        }
        int i0 = a.shapeType;
        int i1 = b.shapeType;
        int cache1 = i0;
        int ik = 0;
        ContactPoint2 p = null;
        // Linear search for the first entry whose indexA and indexB equal the two shape types, in
        // that order.
        while (ik < Widget2.registers.size) {
            ContactPoint2 t = (ContactPoint2) (Widget2.registers.values())[ik];
            if (t.indexA == cache1
                    && t.indexB == i1) {
                p = t;
                break;
            }
            ik++;
        }
        ContactPoint2 j = p;
        Widget2 c;
        if (j != null) {
            // An inactive entry builds the contact with the bodies swapped; negating every
            // manifold normal afterwards restores the caller's order.
            if (j.active) {
                c = j.shape.newInstance(a, b);
            } else {
                // тела переданы в обратном порядке, разворачиваем нормали
                Widget2 swapped = j.shape.newInstance(b, a);
                for (int i2 = 0; i2 < swapped.manifoldCount; i2++) {
                    Joint joint = (Joint) (swapped.getManifolds().values())[i2];
                    joint.normalX = -joint.normalX;
                    joint.normalY = -joint.normalY;
                }
                c = swapped;
            }
        } else {
            c = null;
        }
        if (c == null) {
            return sentinel;
        }
        // The contact is pushed onto the head of the scene's doubly linked contact list, where
        // parent is the previous contact and sibling the next. Its startEdge and endEdge are
        // pushed onto the joint lists of the first and second motion, and each edge names the
        // opposite motion as other.
        Body body1 = c.first;
        Body body2 = c.second;
        Motion s1 = body1.motion;
        Motion v = body2.motion;
        c.parent = null;
        c.sibling = scene.widgets;
        if (scene.widgets != null) {
            scene.widgets.parent = c;
        }
        scene.widgets = c;
        c.startEdge.owner = c;
        c.startEdge.other = v;
        c.startEdge.parent = null;
        c.startEdge.next = s1.joints;
        if (s1.joints != null) {
            s1.joints.parent = c.startEdge;
        }
        s1.joints = c.startEdge;
        c.endEdge.owner = c;
        c.endEdge.other = s1;
        c.endEdge.parent = null;
        c.endEdge.next = v.joints;
        if (v.joints != null) {
            v.joints.parent = c.endEdge;
        }
        v.joints = c.endEdge;
        // contactCount goes up by one for each linked contact, and handle lowers it by one for
        // each unlink.
        scene.contactCount++;
        return c;
    }

    public final void handle(Object t) {
        if (t == null) {
            return;
        }
        Widget2 c = (Widget2) t;
        if (c == sentinel) {
            return;
        }
        Body body1 = c.first;
        Body body2 = c.second;
        // The listener's onRemoved runs once per point of every manifold, and only when manifolds
        // exist and a listener is set.
        int k = c.manifoldCount;
        if (k > 0) {
            if (scene.listener != null) {
                Motion v = body1.motion;
                Motion s = body2.motion;
                FixedArray base = c.getManifolds();
                BoxPair hint = new BoxPair();
                hint.first = c.first;
                hint.second = c.second;
                for (int index = 0; index < k; index++) {
                    Joint angle = (Joint) (base.values())[index];
                    hint.offset.x = angle.normalX;
                    hint.offset.y = angle.normalY;
                    int pc = angle.pointCount;
                    for (int i = 0; i < pc; i++) {
                        Transform process = angle.points[i];
                        v.getWorldPoint(process.from);
                        Vec2 vp = v.getWorldVelocity(process.from);
                        Vec2 vs = s.getWorldVelocity(process.to);
                        vs.subtract(vp, new Vec2());
                        new Collision(process.bounds);
                        scene.listener.onRemoved();
                    }
                }
            }
        }
        // Unlinks the contact from the scene list; if it was the head, the head moves to the next
        // contact.
        if (c.parent != null) {
            c.parent.sibling = c.sibling;
        }
        if (c.sibling != null) {
            c.sibling.parent = c.parent;
        }
        if (c == scene.widgets) {
            scene.widgets = c.sibling;
        }
        Motion v1 = body1.motion;
        Motion v2 = body2.motion;
        // Each edge is unlinked the same way from its motion's joint list, and that list's head
        // advances when the edge was first.
        if (c.startEdge.parent != null) {
            c.startEdge.parent.next = c.startEdge.next;
        }
        if (c.startEdge.next != null) {
            c.startEdge.next.parent = c.startEdge.parent;
        }
        if (c.startEdge == v1.joints) {
            v1.joints = c.startEdge.next;
        }
        if (c.endEdge.parent != null) {
            c.endEdge.parent.next = c.endEdge.next;
        }
        if (c.endEdge.next != null) {
            c.endEdge.next.parent = c.endEdge.parent;
        }
        if (c.endEdge == v2.joints) {
            v2.joints = c.endEdge.next;
        }
        if ( !Widget2.registersInitialized ) {
            throw new RuntimeException();
        }
        // The two motions are woken only when the contact had manifolds.
        if (c.manifoldCount > 0) {
            body1.motion.wakeUp();
            body2.motion.wakeUp();
        }
        scene.contactCount--;
    }
}
