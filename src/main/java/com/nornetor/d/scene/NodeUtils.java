package com.nornetor.d.scene;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagApplier;
import com.nornetor.engine.flags.FlagFilter;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.ContactFinder;
import com.nornetor.bounds.Scratch2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.bounds.Shape3D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.listeners.Pollable;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.listeners.Readiness;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.NameMatcher;
import com.nornetor.engine.naming.NamedFilter;
import com.nornetor.d.node.NodeTypes;
import com.nornetor.d.traverse.TreeWalker;
import com.nornetor.d.al.layout.Node;

/**
 * Every query below reconfigures the same static filters, NodeTypes.STRINGS and scratch buffers,
 * so a query must finish before the next one starts, and these methods are not for concurrent use.
 */
public abstract class NodeUtils {
	static final String[] kinds = {
		"INTERACTION_POINT",
		"SENTITY_MANAGER",
		"SENTITY",
		"GROUP"
		};
	
	public static final NodeRenderer traverser = new NodeRenderer();
	public static final NameMatcher hitFilter = new NameMatcher();
	public static final NamedFilter pickFilter = new NamedFilter();
	public static final EmptyNodeFilter layoutFilter = new EmptyNodeFilter();
	private static final CollisionFilter tagFilter = new CollisionFilter();
	public static final FlagFilter enabledFilter = new FlagFilter();
	public static final FlagApplier focusFilter = new FlagApplier();
	private static final ObjectArray scratchList = new ObjectArray(16);
	private static final float[] scratchFloats = new float[4];
	
	
	public static Object acceptPass(final SceneNode tree, Subscriber sink){
		final Object results = TreeWalker.evaluate(sink, traverser, tree);
		// end() runs only after the whole walk has returned, so the sink has seen every node
		// before it is finished.
		sink.end();
		return results;
	}
	
	/**
	 * Results go into the given list. With a null list the return value is what findAt casts to a
	 * single SceneNode.
	 */
	public static Object collectAt(final SceneNode node, int x, int y, ObjectArray results){
		NodeTypes.HANDLERS.setValues(x, y);
		NodeTypes.STRINGS.reinit(results, NodeTypes.HANDLERS);
		return acceptPass(node, NodeTypes.STRINGS);
	}
	
	public static SceneNode findAt(final SceneNode tree, int x, int y){
		return (SceneNode) collectAt(tree, x, y, null);
	}

	
	
	public static int indexOfIn(SceneNode root, SceneNode touched, int xIn, int yIn){		
		// Cleared first because scratchList is shared, and stale entries would shift the indices.
		scratchList.clear();
		collectAt(root, xIn, yIn, scratchList);
		return scratchList.indexOfFrom(touched, 0);
		}

	
	public static SceneNode findNth(SceneNode root, int nth, int xIn, int yIn){		
		scratchList.clear();
		collectAt(root, xIn, yIn, scratchList);
		if(nth < scratchList.getSize())
			return (SceneNode) scratchList.elementAt(nth);
		return null;
		}
	
	
	
	//note: searches immediate children only
	public static SceneNode hitTestNode(SceneNode parent, int xIn, int yIn){
		// Returns -1 when no child matches.
		int index = GridUtil.indexOfMatch(parent.children, parent.hasFlag(16), xIn, yIn);
		if(index == -1)
			return null;
		return parent.getChild(index);
	}
	
	
	public static void collectAll(SceneNode root, ObjectArray into){
		NodeTypes.STRINGS.reinit(into, NodeUtils.layoutFilter);
		acceptPass(root, NodeTypes.STRINGS);
		}
	
	public static SceneNode findByTag(final SceneNode tree, int tagMask, String name){
		NodeUtils.hitFilter.setMatch(tagMask, name);
		NodeTypes.STRINGS.reinit(null, NodeUtils.hitFilter);
		
		SceneNode result = (SceneNode) acceptPass(tree, NodeTypes.STRINGS);

		return result;
		}
	
	public static SceneNode findByName(final SceneNode tree, String name){
		return findByTag(tree, 0, name);
		}
	
	
	public static boolean collectHits(final SceneNode tree, int match, int fail, int set, ObjectArray results){
		NodeUtils.enabledFilter.setMasks(match, fail, set);
		NodeTypes.STRINGS.reinit(results, NodeUtils.enabledFilter);
		acceptPass(tree, NodeTypes.STRINGS);		
		// results must not be null, because its size decides the return value.
		return results.getSize() > 0;			
	}
	

	public static void collectDescendants(SceneNode root, ObjectArray into){
		NodeTypes.STRINGS.reinit(into, pickFilter);
		acceptPass(root, NodeTypes.STRINGS);
		}
	
	/** looks up each name with findByName and adds the nodes found to results */
	public static void collectNamed(SceneNode root, int expandMask, String[] names, ObjectArray results){
		for(int i =0; i < names.length; i++){
			// Each name runs a full tree walk. A name that is repeated or found twice adds the
			// same node again.
			SceneNode n = findByName(root, names[i]);
			if(n != null)
				results.add(n);
		}
	}
	
	
	
	public static SceneNode findChild(SceneNode parent, int matchId, boolean recurse){
		SceneNode result = null;
		ObjectArray children = parent.children;
		if(children != null){
			result = (SceneNode) FourCc.findCodeIn(children, matchId);
			if(result == null && recurse){
				final int count = children.getNonNullCount();
				if(count > 0){
					// The backing array can hold null slots. min steps through the slots, while
					// max counts only the non-null children, so exactly count real children are
					// visited.
					SceneNode[] c = (SceneNode[]) children.getArray();
					int min = 0;
					int max = 0;
					while(max < count && result == null){
						SceneNode cp = c[min];
						if(cp != null){
							result = findChild(cp, matchId, recurse);
							max++;
						}
						min++;
					}
				}
			
				
			}
			
		}
		
		return result;
	}
	

	

	public static void dispatchToSiblings(SceneNode who, int id, int code){
		// Walks up the parent chain, not across siblings: who and each ancestor up to the root get
		// the flags. A null who does nothing.
		while(who != null){
			who.addFlagsAt(id, code);
			who = who.parent;			
			}

		}
	
	public static void dispatchUntil(SceneNode who, int id, int code, SceneNode stop){
		// stop must be null or an ancestor of who. Otherwise the walk passes the root and calls
		// addFlagsAt on null.
		while(who != stop){
			who.addFlagsAt(id, code);
			who = who.parent;			
			}

		}
	
	public static void dispatchToTree(SceneNode who, int id, int code){
		//note: the node is called before its children
		who.addFlagsAt(id, code);
		ObjectArray list = who.children;
		if(list != null){
			int min = 0;
			int max = list.getNonNullCount();
			if(max > 0){
				SceneNode[] array = (SceneNode[]) list.getArray();
				int iter = 0;
				while(iter < max){
					// Same slot-versus-count walk as findChild: iter counts non-null children, min
					// indexes slots.
					SceneNode next = array[min];
					if(next != null){
						dispatchToTree(next, id, code);
						iter++;
						}
					min++;
					}
				}
			}			
		}

	
	/**the return value indicates if someone in its branch took the event
	 */
	public static boolean dispatchAndCheck(SceneNode who, int id, int code, int mask, int set){
		//note: all children are called before this node
	
		boolean result = false;
		ObjectArray list = who.children;
		if(list != null){
			int min = 0;
			int max = list.getNonNullCount();
			if(max > 0){
				SceneNode[] array = (SceneNode[]) list.getArray();
				int iter = 0;
				while(iter < max){
					SceneNode next = array[min];
					if(next != null){

						// The |= keeps going after a child accepts, so every node in the branch
						// still gets setFlagAt.
						result |= dispatchAndCheck(next, id, code, mask, set);
						iter++;
						}
					min++;
					}
				}
			}
			//	a child has handled, so don't test this one
			if(!result)
				result = who.testFlags(mask, set);
			
			who.setFlagAt(id, code, result);
			return result;	
		}
	
	/** returns true if other is an ancestor of ref */
	public static boolean isBefore(SceneNode ref, SceneNode other){
		SceneNode next = ref.parent;
		while(next != null){
			if(next == other)
				return true;
			next = next.parent;		
		} 
		
		return false;
	}
	
	/** returns the root of the tree that holds n */
	public static SceneNode lastSibling(SceneNode n){
		// A node with no parent is its own root.
		SceneNode next = n.parent;
		while(next != null){
			n = next;
			next = n.parent;		
		} 
		
		return n;	
	}
	
	public static SceneNode findSiblingOf(SceneNode ref, SceneNode other){
		// Returns the nearest proper ancestor of ref that is also an ancestor of other, or null if
		// there is none.
		SceneNode next = ref.parent;
		while(next != null){
			if(isBefore(other, next))
				return next;
			next = next.parent;		
		} 
		
		return null;
	}
	
	
	/** returns 5 if other is ref's parent, 1 if it is a further ancestor of ref,
	 * 10 if ref is other's parent, 2 if it is a further ancestor of other,
	 * 16 if they share an ancestor (stored in arr[0] when arr is given), else 0 */
	public static int relationOf(SceneNode ref, SceneNode other, SceneNode[] arr){
		// The ancestor checks come first, because a direct ancestor would also pass the
		// shared-ancestor test and be reported as 16.
		if(isBefore(ref, other)){
			if(ref.parent == other)
				return 5;
			else
				return 1;
			}
		else 
			if(isBefore(other, ref)){
				if(other.parent == ref)
					return 10;
				else
					return 2;
				}
			else{
				SceneNode sibling = findSiblingOf(ref, other);
				if(sibling != null){
					if(arr != null)
						arr[0] = sibling;
					
					return 16;	
					}
				}
		
		return 0;
		}
	
	
	/**stores in arr the sibling that lies best in direction dir from refNode,
	 * weighing distance (capped at maxDist) and angle equally
	 * @return always Float.MAX_VALUE
	 */
	public static float findNearest(SceneNode refNode, ObjectArray siblings, int dir, PooledValue arr, float maxDist){
		
		float result = Float.MAX_VALUE;	
				
		if(siblings == null)
			return result;
		
		final int l = siblings.getNonNullCount();
		if(l <= 0)
			return result;
		
		BoundingBox refBounds = refNode.getDrawable().getBounds();
		if(refBounds == null)
			return result;
		
		final float angleSign = MathUtil.axisFromMode(dir);
		final float distSign = MathUtil.axisFromModeReverse(dir);		
		// This is pi/2. Because sum > 0 keeps acos below pi/2, the angle is scaled into [0, 1),
		// like the capped distance.
		final float angleDivisor = 1.5707964F;
		
		// All pooled objects are obtained after the early returns, so those returns release
		// nothing.
		BoundingBox c= BoundingBox.obtain();		
	
		Vector3 fromPt= Vector3.obtain();
		Vector3 ipt= Vector3.obtain();
		Vector3 vec= Vector3.obtain();
		
		BoundingBox2 parentBx= BoundingBox2.obtain();
		BoundingBox2 childBx= BoundingBox2.obtain();
	
		fromPt.set(refBounds.getX(), refBounds.getY(), 0);
		
		parentBx.setFromMatrix(refBounds);
		
		SceneNode best = null;
		
		float quality = Float.MAX_VALUE;
		
		for(int i = 0; i <l; i++){
			SceneNode n = (SceneNode) siblings.elementAt(i);
			if(n == refNode || !arr.passes(n))
				continue;
			BoundingBox cb = n.getBounds();	
			
			if(cb != null){
				if(n instanceof Node){
					Node int2D = (Node) n;
					// When a sibling is a Node, refNode is cast to Node too, so mixed kinds throw
					// ClassCastException.
					int2D.getTitle().computeBoundingBox(((Node)refNode).getTitle(), null, c);
					}
				else
					n.computeBoundingBox(refNode, null, c);
		
				childBx.setFromMatrix(c);

				float childQuality = 0;					
				vec.set(childBx.getCenterX() - parentBx.getCenterX(), childBx.getCenterY() - parentBx.getCenterY(), 0);			

				float dist = vec.length();	
				//angle
				vec.normalize();
				//if the boxes don't separate, use the direction between the centers
				if(!parentBx.computeSeparation(childBx, ipt) && !BoundingBox2.computeSeparationFrom(fromPt, childBx, ipt)){
					ipt.set(vec);
				}
				else{
					//distance from ref pt to nearest corner/edge
					float toCorner = ipt.length();
					//now normalize to find angle to line of travel
					ipt.scale(1/toCorner);
					// Together with the next line this equals max(dist, toCorner): dist 10,
					// toCorner 4 gives 10, and dist 3, toCorner 4 gives 4.
					dist = Math.max(dist-toCorner, 0);	
					dist += toCorner;
				}
				
				// cut out the halfspace behind the ref pt
				float sum = angleSign*ipt.x - distSign*ipt.y;
				
				// Written as !(sum > 0) so that a NaN, which appears when toCorner is 0, is
				// rejected along with the half-space behind.
				if(!(sum > 0))
					continue;
								
				float angle = (float) MathUtil.acos((double) sum);
					
				//angle is normalized in order to better match with distance
				dist = Math.min(dist, maxDist)/maxDist;
				angle = angle/angleDivisor;				
					
				childQuality = dist + angle;	
				// Example: dist 50 with maxDist 100 gives 0.5, and an angle of pi/4 gives 0.5, so
				// quality is 0.5.
				childQuality /= 2;				


				//note: the result is a better match if it's smaller
				if(childQuality < quality){
					quality = childQuality;
					best = n;
					}					
				}				
		}
		
		if(best != null)
			arr.store(best);

		BoundingBox.clearPool();
		// The counts match the three Vector3 and two BoundingBox2 obtained above.
		Vector3.releaseAll(3);
		BoundingBox2.setPoolSize(2);
		
		return result;
	}
	
	
	
	/** flags the node and its ancestors in turn until one has flag 64 set in group 2,
	 * whose ancestors are then notified */
	public static void focusFirst(SceneNode root){		
		// Each node in turn is flagged before its flag 64 is tested, so the node that stops the
		// walk is flagged as well.
		root.addFlagsAt(2, 32769);
		if(root.anyFlagWord(2, 64)){			
			// Only the ancestors of the stopping node receive 65538, not the node itself.
			dispatchToSiblings(root.getParent(), 2, 65538);				
			return;
			}
		
		SceneNode iter = root.parent;
		while(iter != null){
			iter.addFlagsAt(2, 65537);
			if(iter.anyFlagWord(2, 64)){			
				dispatchToSiblings(iter.getParent(), 2, 65538);				
				return;
				}
			iter = iter.parent;
			}
		
	}
	
	
	public static void layoutChild(SceneNode node, Vector3 place, Vector3 ptIn, Vector3 axisIn){
		BoundingBox b = node.getBounds();
		
			// b must not be null. It is read below without a check.
			BoundingBox out = BoundingBox.obtain();
			
			Transform t = node.getValidTransform();
			LayoutUtil.placeBoxAligned(b, ptIn, 0, out);
			
			
			float tx = place.x + out.minX - b.minX*2;
			float ty = place.y + out.minY - b.minY*2;
			float tz = place.z + out.minZ - b.minZ*2;
			

			if(axisIn != null){
				Vector3 vflip = Vector3.obtain();
				applyAxisFlip(ptIn, axisIn, vflip);
				tx += vflip.x; ty += vflip.y; tz +=vflip.z;
				// Releases the single vflip obtained above.
				Vector3.release();
				}			
			
			t.setPosition(tx, ty, tz);
			
			BoundingBox.clearPool();
	}
	
	public static void layoutChildIn(SceneNode child, BoundingBox b, Vector3 ptIn, Vector3 axisIn){
		Vector3 pt = Vector3.obtain();
		transformPoint(b, ptIn, pt);	
		layoutChild(child, pt, ptIn, axisIn);
		Vector3.release();
	}
	
	
	//maps a point given in box-relative coords to a point of the box
	public static void transformPoint(BoundingBox b, Vector3 ptIn, Vector3 out){
		out.x = b.pointAtX(ptIn.x);
		out.y = b.pointAtY(ptIn.y);
		out.z = b.pointAtZ(ptIn.z);		
	}	
	
	//flip the passed axes
	public static void applyAxisFlip(Vector3 ptIn, Vector3 axisIn, Vector3 result){
			
			// Only exact 0 or 1 flip the axis. Any other value, such as 0.5, gives 0 on that axis.
			if(ptIn.x == 0)
				result.x = axisIn.x;
			else
				if(ptIn.x == 1)
					result.x = -axisIn.x;
				else
					result.x = 0;
			
			if(ptIn.y == 0)
				result.y = axisIn.y;
			else
				if(ptIn.y == 1)
					result.y = -axisIn.y;
				else
					result.y = 0;
			result.z = axisIn.z;//no depth change

		
	}
	

	

	
	/**
	 * l counts the non-null children to visit, not array slots.
	 */
	public static boolean anyVisible(BoundingBox b, SceneNode[] children, int l){
		boolean result = false;
		if(l > 0){
			int max =0;
			int min = 0;		
			int placed = 0;
			while(max < l){
				SceneNode next = children[min];
				if(next != null){
					// Skipped children still count toward l, but they are never placed into b.
					if(!next.anyFlagWord(2, 48)){
						if(placeInto(b, next))
							placed++;
						}
					max++;
					}
				min++;
				}
		
			result = placed > 0;		
			}
		return result;
	}
	
	public static boolean placeInto(BoundingBox b, SceneNode child){
		if(child.drawable != null){
			BoundingBox cb = child.drawable.getBounds();
			if(cb != null){
				Transform childXform =child.localTransform;
				// With no transform, or when pushCopy() returns true, the child bounds are used
				// untransformed.
				if(childXform == null || childXform.pushCopy())
					b.union(cb);
				else
					b.setTransformed(cb, childXform);		
				return true;
				}
			}
		return false;
	}
	
		
	/**tests the nodes in shapes against from1 and hands the hits to target.
	 * <li>shapeType bit 1: hand over the misses instead
	 * <li>shapeType bit 2: skip the distance test after the bounding sphere check
	 * <li>shapeType bit 4: use from1's 2D box instead of its bounding sphere
	 * */
	public static void collectTargets(BoundingVolume from1, ObjectArray shapes, PooledValue target, int shapeType){	
		
		boolean selectMisses = (shapeType & 1) != 0;
		boolean sphereOnly = (shapeType & 2) != 0;		
		
	
		//note: early-out collision test
		final float refx, refy, refz, refr;		
		
		if((shapeType & 4) != 0){
			BoundingBox2 box = BoundingBox2.obtain();						
			box.begin();
			((Shape2D) from1).draw(box);
			refx = box.getCenterX();
			refy = box.getCenterY();
			refr = (float) Math.sqrt(box.getWidth()*box.getWidth() + box.getHeight()*box.getHeight())*0.5f;	
			BoundingBox2.releaseAll();		
			// Negative infinity marks the 2D case, so the sphere test below leaves out z.
			refz = Float.NEGATIVE_INFINITY;
		}
		else{
			BoundingSphere b = BoundingSphere.obtain();
			from1.fillBounds(b);
			refx = b.centerX;
			refy = b.centerY;
			if(from1 instanceof Shape3D)
				refz = b.centerZ;
			else
				refz = Float.NEGATIVE_INFINITY;
			
			refr = b.radius;
			BoundingSphere.recycle();
		}	
		
		ContactFinder filter;
		Scratch2D scratch;
		if(target instanceof ContactFinder){			
			filter = (ContactFinder) target;
			if(filter instanceof Scratch2D)
				scratch = (Scratch2D) filter;
			else
				scratch = null;
			
			}
		else{ 
			filter = null;
			scratch = null;
			}
				
		for(int i = 0, count = shapes.getSize(); i < count;i++){
			
			SceneNode node = (SceneNode) shapes.elementAt(i);
			// Nodes that fail passes are neither stored as misses nor as hits.
			if(node == null || !target.passes(node))
				continue;
			
			// early-out test against the bounding spheres
			BoundingSphere b = node.getDrawable().getSecondChild();			
			float radius = b.radius + refr;
			  
			float vx = b.centerX - refx;
			float vy = b.centerY - refy;

			float distSq = vx*vx + vy*vy;
			
			if(refz != Float.NEGATIVE_INFINITY){
				float vz = b.centerZ - refz;
				distSq += vz*vz;
			}
			
			SceneNode hit;
			float[] contact;
			// This is a strict test, so touching spheres are missed. Radii 3 and 2 with centers 5
			// apart give distSq 25 and radius squared 25, which is no hit.
			if(distSq < radius*radius){
				if(!sphereOnly){
					Transform t = node.getWorldTransform();				
					Transform inverse = t.obtain(1);				
					inverse.concat(t);
					inverse.negate();
					BoundingVolume moved = from1.transformedCopy(inverse);
					float d = node.intersect(moved, null);		
					moved.release();				
					// Pairs with t.obtain(1) above.
					t.release(1);		
			
					// A distance of zero or less, or NaN, counts as a miss.
					if(!(d > 0)){
						hit = null;
						contact = null;
					}
					else{
						if(filter != null){
							//distance first, then the normalized direction between the centers
							scratchFloats[0] = d;
							if(scratch != null){
								final float vLen = distSq > 0 ? (float) Math.sqrt(distSq) : 1f;	
								scratchFloats[1] = vx/vLen;
								scratchFloats[2] = vy/vLen;
								scratchFloats[3] = 0;
								}
							contact = scratchFloats;
							}
						else
							contact = null;
						hit = node;
					}
				}
				else{
					contact = null;
					hit = node;
				}
			}
			else{
				hit = null;
				contact = null;
			}
			
			if(hit == null){
				if(selectMisses)
					target.store(node);
			}
			else 
				if(!selectMisses){
					if(filter != null)
						filter.findNearest(hit, contact);				
					else	
						target.store(hit);				
				}
		}
	}	
	
	
	//set vis on all of the list members
	public static void setEnabledAll(ObjectArray local, boolean val){
			int count = local.getNonNullCount();
			int m = 0;
			
			while(count > 0){
				SceneNode n = (SceneNode) local.elementAt(m);
				if(n!= null){
					n.setVisible(val);
					count--;
					}
				m++;
				}
	}
	
	
	public static void applyDefaults(SceneNode root){
		// Uses its own walker and sink, so it does not disturb the shared traverser state.
		TreeWalker.evaluate(new ElementCleaner(), new NodeRenderer(), root);
	}
	
	
	/**true if neither node has state 1*/
	public static boolean areNotLocked(SceneNode n1, SceneNode n2){
		return n1.state != 1
			&& n2.state != 1;
	}
	
	
	/**counts the existent and ready items in the list*/
	public static int countVisible(ObjectArray list, boolean countReadyOnly){
		int count = 0;
		int max = list.getNonNullCount();
		int min = 0;
		int iter = 0;
		while(iter < max){
			Readiness r = (Readiness) list.elementAt(min);
			if(r != null){
				// With countReadyOnly set, Pollables that report complete are left out even if
				// they are ready.
				if(r.isReady() && !(countReadyOnly && r instanceof Pollable && ((Pollable) r).isComplete()))
					count++;
				
				iter++;
				} 
			min++;
			}
		return count;
	}
	
	/** calls onChildListChanged on every element, then on the elements appended
	 * meanwhile, until none are added
	*/
	public static void sortByDepth(ObjectArray children, int sign){
			int l = children.getSize();
			while(l > 0){
				int start = children.getSize();
				// max starts at the first element added in the previous round. For example, with 3
				// items and 2 appended, the second round handles indices 3 and 4. The loop ends
				// only after a round appends nothing.
				for(int i = 0, max = start - l, count = l; i < count; i++, max++){
					SceneNode sn = (SceneNode) children.elementAt(max);
					sn.onChildListChanged(children, sign);	
					}
				l = children.getSize() - start;
				}	
			}
	
	
	/**finds the runs of adjacent similar children (neither carrying flag 524288)
	 * @param root -- needs at least two children
	 * @return the run lengths (or null if no run is longer than one)
	 */
	public static IntArray computeRuns(SceneNode root){
		int sz = root.getChildCount();
		
		if(sz > 1){
			// The run lengths always add up to sz.
			IntArray agg = new IntArray(sz, 0);
			int cur = 1;
			for(int i = 0; i < sz-1; i++){
				SceneNode current = root.getChild(i);
				SceneNode next = root.getChild(i+1);
				
				if(!current.onServiceEvent(next) 
						|| current.hasFlag(524288) || next.hasFlag(524288)){
					agg.add(cur);
					cur = 1;
				}
				else
					cur++;
			}
			agg.add(cur);
			
			//only if something was actually merged
			if(agg.getSize() != sz)
				return agg;
		}		
		return null;
	}
	
	
	/**
	 * runs must add up to the child count, as computeRuns produces.
	 */
	public static void applyRuns(SceneNode root, IntArray runs){
		
		int sz = root.getChildCount();
		int sz2 = runs.getSize();
		
		// Equal sizes mean every run has length 1, so nothing is merged.
		if(sz2 == sz)
			return;
		
		//rebuild the child array, one node per run
		SceneNode[] newChildren = new SceneNode[sz2];
		int ci = 0;
		
		for(int i = 0; i < sz2; i++){
			int repeats = runs.get(i);
		
			SceneNode sgm = null;
			if(repeats == 1){
				// The node returned by setChild(ci, null) is taken as the child at ci.
				sgm = root.setChild(ci, null);
			}
			else{
				SceneNode[] segment = new SceneNode[repeats];
		
				for(int k = 0; k < repeats; k++)				
					segment[k] = root.setChild(ci + k, null);
				
				sgm = segment[0];
				// The first node of a run receives the whole run, and only the rest, from index 1,
				// is disposed.
				sgm.onChildrenAdded(segment);
				sgm.getValidTransform().invalidate();

				DisposeUtil.disposeRange(segment, 1, repeats-1, false);
				}
			newChildren[i] = sgm;
			ci += repeats;
			}
		
		root.addChildren(newChildren);
		}
	
}
