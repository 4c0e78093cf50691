/*
 * Static helpers that place and rotate boxes and rectangles from anchor flags and transform
 * indexes, and that map points into normalized bounds. Transform indexes 0 to 7 name entries of
 * transformNames; odd indexes swap width and height. The arrangement methods funnel into
 * arrangeChildRange, which collects values from each child through resolveFrom and the shared
 * helper filter, then groups and flags them.
 */
package com.nornetor.d.gfx;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.PairSet;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.node.NodeTypes;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.text.StringUtils;

public abstract class LayoutUtil {

	/**
	 * Positions in this list are the transform values used below, and transformIndex maps a name
	 * back to its position.
	 */
	public static final String[] transformNames =
		new String[] {"NONE", "ROT90", "ROT180", "ROT270", "MIRROR", "MIRROR_ROT90", "MIRROR_ROT180", "MIRROR_ROT270"};

	/**
	 * layoutRect writes into this shared box, and resolveFrom installs helper as its filter.
	 */
	private static final BoundingBox2 scratch = new BoundingBox2();
	public static final ValueNodeFilter helper = new ValueNodeFilter();

	// Anchor flags: 2 = right, 4 = horizontal center, 0x10 = bottom, 0x20 = vertical center.
	public static void alignBounds(int x, int y, int width, int height, int anchorFlags, int transform, Rect2D dest) {
		// Odd transforms, the ROT90 and ROT270 style entries, swap width and height before
		// anchoring.
		if (LayoutUtil.isFlipped(transform)) {
			int temp = height; height = width; width = temp;
		}
		if ((anchorFlags & 2) != 0) x -= width;
		else if ((anchorFlags & 4) != 0) x -= width / 2;
		if ((anchorFlags & 0x10) != 0) y -= height;
		else if ((anchorFlags & 0x20) != 0) y -= height / 2;
		dest.x = x;
		dest.y = y;
		dest.width = width;
		dest.height = height;
	}

	public static void alignRect(float x, float y, float width, float height, int anchorFlags, int transform, BoundingBox2 dest) {
		if (LayoutUtil.isFlipped(transform)) {
			float temp = height; height = width; width = temp;
		}
		if ((anchorFlags & 2) != 0) x -= width;
		else if ((anchorFlags & 4) != 0) x -= width * 0.5f;
		if ((anchorFlags & 0x10) != 0) y -= height;
		else if ((anchorFlags & 0x20) != 0) y -= 0.5f * height;
		dest.minX = x;
		dest.minY = y;
		dest.maxX = x + width;
		dest.maxY = y + height;
	}

	public static boolean isFlipped(int transform) {
		return (transform & 1) != 0;
	}

	public static boolean isMirrored(int transform) {
		// Indexes 4 to 7 are the MIRROR entries of transformNames.
		return transform >= 4;
	}

	public static float rotationRadians(int transform) {
		float result;
		switch (transform) {
		case 1:
		case 5:
			// Indexes 1 and 5 give 3π/2, 2 and 6 give π, 3 and 7 give π/2, and any other value
			// gives 0.
			result = (float)(Math.PI + (Math.PI / 2));
			break;
		case 2: 
		case 6:
			result = (float)Math.PI;
			break;
		case 3: 
		case 7:
			result = (float)(Math.PI / 2);
			break;
		default: result = 0f;
		};
		return result;
	}

	public static float originOffset(int originFlags){
		return 0;
	}

	public static float verticalAnchor(int originFlags){
		float y;
		// Uses the same vertical bits as alignBounds: 0x10 puts the anchor at the far edge and
		// 0x20 at the middle.
		if ((originFlags & 0x10) != 0) y = 1f;
		else if ((originFlags & 0x20) != 0) y = 0.5f;
		else y = 0f;
		return y;
	}

	public static void placeBoxAligned(BoundingBox src, Vector3 anchor, int originFlags, BoundingBox dest) {
		// Converts the min and max corners into a corner plus a size; the anchor vector gives the
		// fraction of each size to shift by.
		placeBox(
			src.minX, src.minY, src.minZ, src.maxX - src.minX, src.maxY - src.minY, src.maxZ - src.minZ,
			anchor.x, anchor.y, anchor.z, originFlags, dest);
	}

	private static void placeBox(
		float x, float y, float z, 
		float width, float height, float depth, 
		float horizontalAnchor, float verticalAnchor, float originOffset, int originFlags, 
		BoundingBox dest) {
		if (LayoutUtil.isFlipped(originFlags)) {
			float temp = height; height = width; width = temp;
		}
		// The anchor is a fraction of the size: x 10, width 4 and anchor 0.5 give 8 to 12.
		float minx = x - horizontalAnchor * width;
		float miny = y - verticalAnchor * height;
		float minz = z - originOffset * depth;
		dest.minX = minx;
		dest.minY = miny;
		dest.minZ = minz;
		dest.maxX = minx + width;
		dest.maxY = miny + height;
		dest.maxZ = minz + depth;
	}

	public static float toSignedUnit(float value01){
		// Maps 0 to -1, 0.5 to 0 and 1 to 1.
		return 2 * value01 - 1;
	}

	public static float invertSignedUnit(float valueMinus11){
		// Maps 0 to 1, 0.5 to 0 and 1 to -1.
		return 1 - 2 * valueMinus11;
	}

	public static float horizontalAnchor(int originFlags){
		float x;
		if ((originFlags & 2) != 0) x = 1f;
		else if ((originFlags & 4) != 0) x = 0.5f;
		else x = 0f;
		return x;
	}

	public static float selectByFlags(float start, float end, int flags){
		float value;
		if ((flags & 2) != 0) value = end;
		else value = (flags & 4) != 0 ? (start + end) / 2 : start;
		return value;
	}

	public static float selectByFlagsVertical(float start, float end, int flags){
		float value;
		if ((flags & 0x10) != 0) value = end;
		else value = (flags & 0x20) != 0 ? (start + end) / 2 : start;
		return value;
	}

	public static void placeRect(
		float x, float y, float width, float height, 
		float horizontalAnchor, float verticalAnchor, int originFlags, 
		BoundingBox2 dest) {
		if (LayoutUtil.isFlipped(originFlags)) {
			float temp = height; height = width; width = temp;
		}
		float minx = x - horizontalAnchor * width;
		float miny = y - verticalAnchor * height;
		dest.minX = minx;
		dest.minY = miny;
		dest.maxX = minx + width;
		dest.maxY = miny + height;
	}

	public static void rotateRect(BoundingBox2 src, int rotation, BoundingBox2 dest){
		// Case 1 maps each point (x, y) to (-y, x), 2 to (-x, -y), 3 to (y, -x), 4 to (-x, y), 5
		// to (-y, -x), 6 to (x, -y) and 7 to (y, x). Min and max are picked so the result stays
		// ordered.
		switch (rotation) {
		case 1: 
			dest.minX = -src.maxY; dest.minY = src.minX; dest.maxX = -src.minY; dest.maxY = src.maxX;
			break;

		case 2: 
			dest.minX = -src.maxX; dest.minY = -src.maxY; dest.maxX = -src.minX; dest.maxY = -src.minY;
			break;

		case 3: 
			dest.minX = src.minY; dest.minY = -src.maxX; dest.maxX = src.maxY; dest.maxY = -src.minX;
			break;

		case 4: 
			dest.minX = -src.maxX; dest.minY = src.minY; dest.maxX = -src.minX; dest.maxY = src.maxY;
			break;

		case 5: 
			dest.minX = -src.maxY; dest.minY = -src.maxX; dest.maxX = -src.minY; dest.maxY = -src.minX;
			break;

		case 6: 
			dest.minX = src.minX; dest.minY = -src.maxY; dest.maxX = src.maxX; dest.maxY = -src.minY;
			break;

		case 7: 
			dest.minX = src.minY; dest.minY = src.minX; dest.maxX = src.maxY; dest.maxY = src.maxX;
			break;

		default: 
			dest.minX = src.minX; dest.minY = src.minY; dest.maxX = src.maxX; dest.maxY = src.maxY;
		}
	}

	public static void layoutRect(
		BoundingBox2 src, 
		BoundingBox2 dest, 
		float horizontalAnchor, float verticalAnchor, int originFlags){
		// Bit 8, which enumWithFlip sets, selects rotation with that bit stripped and ignores the
		// anchors. Otherwise the anchors place the rectangle and bit 1 swaps its sides.
		if ((originFlags & 8) != 0) rotateRect(src, originFlags & ~8, dest);
		else {
			// The placement is written into the shared static scratch box and then copied into
			// dest.
			BoundingBox2 scr = LayoutUtil.scratch;
			placeRect(
				src.minX, src.minY, src.maxX - src.minX, src.maxY - src.minY,
				horizontalAnchor, verticalAnchor, originFlags, scr);
			dest.minX = scr.minX;
			dest.minY = scr.minY;
			dest.maxX = scr.maxX;
			dest.maxY = scr.maxY;
		}
	}

	public static Vector3 transformFromIndex(int index) {
		// -1 yields null; any other index is read as anchor flag bits.
		Vector3 result = null;
		if (index != -1) {
			result = new Vector3();
			fillTransform(index, result);
		}
		return result;
	}

	public static void fillTransform(int index, Vector3 dest) {
		dest.x = horizontalAnchor(index);
		dest.y = verticalAnchor(index);
		dest.z = originOffset(index);
	}

	public static int transformIndex(String name) {
		int result = StringUtils.indexOf(transformNames, name);
		// Unknown names fall back to 0, the NONE entry.
		if (result == -1) result = 0;
		return result;
	}

	public static int enumWithFlip(int currentTransform, int flipCode){
		int result;
		// Flip code 1 sets bit 8, and any other code clears it.
		if (flipCode == 1) result = currentTransform | 8;
		else result = currentTransform &~ 8;
		return result;
	}

	public static final boolean isPastThreshold(int sideIndex, float position, float threshold) {
		boolean result;
		if (sideIndex == 0) {
			result = position >= threshold;
		}
		else if (sideIndex == 1) {
			result = threshold >= position;
		}
		else {
			// Sides other than 0 and 1 always count as past the threshold.
			result = true;
		}
		return result;
	}

	public static void setRotatedSize(
		float width, 
		float height, 
		int rotationIndex, 
		BoundingBox2 scr){
		float minx, miny, maxx, maxy;
		// Puts a width by height box with one corner at the origin, laid out by the rotation
		// index; width 4 and height 2 with index 1 give x 0 to 2 and y -4 to 0.
		switch (rotationIndex){
		case 1: 
			minx = 0;
			miny = -width;
			maxx = height;
			maxy = 0;
			break;

		case 2: 
			minx = -width;
			miny = -height;
			maxx = 0;
			maxy = 0;
			break;

		case 3: 
			minx = -height;
			miny = 0;
			maxx = 0;
			maxy = width;
			break;

		case 4: 
			minx = -width;
			miny = 0;
			maxx = 0;
			maxy = height;
			break;

		case 5: 
			minx = 0;
			miny = 0;
			maxx = height;
			maxy = width;
			break;

		case 6: 
			minx = 0;
			miny = -height;
			maxx = width;
			maxy = 0;
			break;

		case 7: 
			minx = -height;
			miny = -width;
			maxx = 0;
			maxy = 0;
			break;

		default: 
			minx = 0;
			miny = 0;
			maxx = width;
			maxy = height;
		}
		scr.minX = minx;
		scr.minY = miny;
		scr.maxX = maxx;
		scr.maxY = maxy;
	}

	public static float normalizeY(Rect2D bounds, float y) {
		// Gives a fraction of the height from the top edge: bounds y 50 and height 100 map 75 to
		// 0.25; a zero height gives infinity or NaN.
		return (y - bounds.y) / bounds.height;
	}


	public static void recycleChildren(SceneNode node) {
		int needed = node.getChildCount();
		int found = 0;
		int index = 0;
		// the child list may contain gaps, so count only the non-null entries
		while (found < needed) {
			SceneNode child = node.getChild(index);
			if (child != null) {
				// Drawables that lack flag 524288 are handed to replaceWithFrame, and the loop
				// ends after getChildCount non-null entries.
				if (child instanceof Drawable && !child.hasFlag(524288)) {
					((Drawable)child).replaceWithFrame();
				}
				++found;
			}
			++index;
		}
	}


	public static float normalizeX(Rect2D bounds, float x) {
		return (x - bounds.x) / bounds.width;
	}

	public static int findNameIndex(
		ResourceBank bank, 
		String prefix, 
		short[] nameData, 
		int flags) {
		// nameData[0] holds the entry count, nameData[1] receives the result,
		// nameData[2 + n] points at the data of entry n
		short nameCount = nameData[0];
		int result = -1;
		for (int pass=0; pass<nameCount; ++pass) {
			short pos = nameData[pass + 2];
			// Each entry's length is at nameData[pos + 3], and its characters follow from pos + 4;
			// they are appended to prefix to form the name.
			short length = nameData[pos + 3];
			String name = prefix;
			for (int wordIndex=0; wordIndex<length; ++wordIndex) {
				short letter = nameData[pos + 4 + wordIndex];
				name += (char)letter;
			}
			int valueIndex = bank.load(name, 2, flags);
			// Every built name is loaded, but only the first entry's index is kept and stored; a
			// zero count stores -1.
			if (pass == 0) result = valueIndex;
		}
		nameData[1] = (short)result;
		return result;
	}

	public static Object resolveFrom(SceneNode source, ObjectArray buffer){
		// arrangeChildRange reads the collected values back out of buffer after this call.
		NodeTypes.STRINGS.reinit(buffer, helper);
		return NodeUtils.acceptPass(source, NodeTypes.STRINGS);
	}

	public static void assignRanges(ObjectArray children, 
		int groupKey, 
		PairSet dest, 
		int mode, 
		String summary){
		arrangeChildRange(children, 0, children.getSize(), groupKey, dest, mode, summary);
	}

	public static void arrangeNodeChildren(SceneNode node, 
		int groupKey, 
		PairSet dest, 
		int mode, 
		String summary) {
		ObjectArray candidates = node.getChildList();
		int searchCount;
		// Flag 16 limits the scan to the child count; otherwise the whole capacity is scanned,
		// which also covers gaps past the count.
		if (node.hasFlag(16)) {
			searchCount = node.getChildCount();
		} else {
			searchCount = node.getChildCapacity();
		}
		if (summary == null) summary = node.getName();
		arrangeChildRange(candidates, 0, searchCount, groupKey, dest, mode, summary);
	}

	public static void arrangeNode(SceneNode node) {
		int mode = 1;
		// Integer.MAX_VALUE matches every style index, no target limits the children, and mode 1
		// marks lone values with 524288.
		arrangeNodeChildren(node, Integer.MAX_VALUE, null, mode, null);
	}

	/**
	 * For each live child (1024 set, 524288 clear, inside target if one is given), every matching
	 * value starts a group. Values passing anyFlagWord(3, 8) also pull in accepted values from this
	 * and later children. Groups of two or more are dispatched from their last member. A lone
	 * value gets 524288 when mode bit 1 is set.
	 */
	public static void arrangeChildRange(
		ObjectArray source,
		int i,
		int childCount,
		int styleIndex, 
		PairSet target,
		int mode,
		String adjusterName){
		// count is the exclusive end index; the three buffers are reused and cleared on each pass.
		int count = i + childCount;
		ObjectArray allValues = new ObjectArray(childCount, childCount * 2);
		ObjectArray additionalMatches = new ObjectArray(childCount, childCount * 2);
		ObjectArray uniformGroup = new ObjectArray(childCount, childCount * 2);
		for (int pass=i; pass<count; ++pass){
			SceneNode candidate = (SceneNode)source.elementAt(pass);
			boolean validRoot = candidate != null && !candidate.hasFlag(524288) && candidate.hasFlag(1024) &&
				(target == null || target.contains(candidate.getX(), candidate.getY()));
			if (!validRoot) continue;
			resolveFrom(candidate, allValues);
			int stageCount = allValues.getSize();
			for (int stageIndex=0; stageIndex<stageCount; ++stageIndex){
				ValueNode working = (ValueNode)allValues.elementAt(stageIndex);
				boolean validWorker = !working.hasFlag(524288) && working.hasFlag(1024) &&
					(styleIndex == Integer.MAX_VALUE || styleIndex == working.getExtra());
				if (!validWorker) continue;
				uniformGroup.add(working);
				if (working.anyFlagWord(3, 8)){
					// The scan starts at the current child, so working is met again and is skipped
					// through grown != working.
					for (int scanIndex=pass; scanIndex<count; ++scanIndex){
						SceneNode scanNode = (SceneNode)source.elementAt(scanIndex);
						if (scanNode == null || scanNode.hasFlag(524288) || !scanNode.hasFlag(1024) ||
							(target != null && !target.contains(scanNode.getX(), scanNode.getY()))) continue;
						resolveFrom(scanNode, additionalMatches);
						int childTotal = additionalMatches.getSize();
						int acceptedCount = 0;
						for (int viewIndex=0; viewIndex<childTotal; ++viewIndex){
							ValueNode grown = (ValueNode)additionalMatches.elementAt(viewIndex);
							boolean acceptableValue = grown.anyFlagWord(3, 8) && grown.hasFlag(1024) &&
								(styleIndex == Integer.MAX_VALUE || styleIndex == grown.getExtra()) && grown != working;
							if (!acceptableValue) continue;
							// Values already marked 524288 still count as accepted but are not
							// added to the group.
							if (!grown.hasFlag(524288)) {
								if (grown == working || !working.isAcceptable(grown)) continue;
								uniformGroup.add(grown);
							}
							++acceptedCount;
						}
						// A child whose values were all accepted gets 524288, so later passes skip
						// it both as a root and in scans.
						if (acceptedCount == childTotal) scanNode.addFlags(524288);
						additionalMatches.clear();
					}
				}
				int liveCount = uniformGroup.getSize();
				if (liveCount > 1){
					ValueNode[] live = new ValueNode[liveCount];
					uniformGroup.copyInto(live);
					// working, the first element, receives the whole group, itself included.
					working.onChildrenAdded(live);
					ValueNode routeNode = live[live.length - 1];
					// The last member is dispatched with the candidate as root when isBefore
					// holds, otherwise with the member's parent; if that root is null,
					// addFlagsAt(2, 8) is applied to the member itself.
					SceneNode dispatchRoot = NodeUtils.isBefore(routeNode, candidate) ? candidate : routeNode.getParent();
					if (dispatchRoot == null) routeNode.addFlagsAt(2, 8);
					else NodeUtils.dispatchUntil(routeNode, 2, 8, dispatchRoot);
				}
				else if ((mode & 1) != 0) working.addFlags(524288);
				uniformGroup.clear();
			}
			allValues.clear();
		}
	}

	public static void computeOffset(BoundingBox containerBounds, BoundingBox childBounds,
		float insetX, float insetY, int anchorFlags, Vector3 dest) {
		// Bit 1 aligns left edges plus insetX, bit 2 aligns right edges minus it, and otherwise
		// the getX values are subtracted. Container minX 0, child minX 10, inset 5 and bit 1 give
		// -5, which moves the child's left edge to 5.
		if ((anchorFlags & 1) != 0) dest.x = containerBounds.minX - childBounds.minX + insetX;
		else if ((anchorFlags & 2) != 0) dest.x = containerBounds.maxX - childBounds.maxX - insetX;
		else dest.x = containerBounds.getX() - childBounds.getX();
		// Bits 8 and 0x10 do the same vertically with insetY.
		if ((anchorFlags & 8) != 0) dest.y = containerBounds.minY - childBounds.minY + insetY;
		else if ((anchorFlags & 0x10) != 0) dest.y = containerBounds.maxY - childBounds.maxY - insetY;
		else dest.y = containerBounds.getY() - childBounds.getY();
		dest.z = 0;
	}

}
