/*
 * Models a shape with an id, an integer centre, a radius, a type and a pair of floats fx and fy,
 * and answers the point, border and overlap tests used to move it among other shapes. Only
 * TYPE_CIRCLE has behaviour: for any other type, getRadius returns 0, changeR is ignored, and
 * every containment, overlap, border and move test returns false or null. updateCXYR applies a
 * move in steps and checks each step with touchesBorder and touchesAnyLater, which in turn scans
 * the list with touchesLater.
 */
package com.nortador.bubbles.objects;

import java.util.ArrayList;

public class Object {
	public enum object_type {
		TYPE_CIRCLE, TYPE_TRIANGLE
	};

	private int id;
	private long cx;
	private long cy;
	private long radius;
	private object_type type;

	private float fx;
	private float fy;

	public Object(int id, long newx, long newy, object_type oType, long radius) {
		this.id = id;

		this.cx = newx;
		this.cy = newy;
		this.radius = radius;

		this.type = oType;

		// fx starts at 0 and fy at 1.
		fx = 0;
		fy = 1;
	}

	public int getId() {
		return id;
	}

	public void changeFX(float nfx) {
		fx = nfx;
	}

	public void changeFY(float nfy) {
		fy = nfy;
	}

	/**
	 * A negative nfx replaces fx only when it is below fx, and a non-negative one only when it is
	 * above fx. For example, with fx = 2, changeRFX(-1) sets -1, changeRFX(-0.5) then keeps -1,
	 * and changeRFX(3) then sets 3.
	 */
	public void changeRFX(float nfx) {
		if (nfx < 0) {
			if (nfx < fx)
				fx = nfx;
		} else if (nfx > fx)
			fx = nfx;
	}

	/**
	 * Applies the same rule as changeRFX, but to fy.
	 */
	public void changeRFY(float nfy) {
		if (nfy < 0) {
			if (nfy < fy)
				fy = nfy;
		} else if (nfy > fy)
			fy = nfy;
	}

	public float getFX() {
		return fx;
	}

	public float getFY() {
		return fy;
	}

	public long getRadius() {
		switch (type) {
		case TYPE_CIRCLE:
			return radius;
		default:
			return 0;
		}
	}

	public long getCX() {
		return this.cx;
	}

	public long getCY() {
		return this.cy;
	}

	public object_type getType() {
		return type;
	}

	public void changeR(long nr) {
		switch (type) {
		case TYPE_CIRCLE:
			radius = nr;
			break;
		}
	}

	public void changeCXY(long ncx, long ncy) {
		cx = ncx;
		cy = ncy;
	}

	/**
	 * The test is inclusive, so a point exactly radius away counts as inside. With centre (10,10)
	 * and radius 5, the point (13,14) is at distance 5 and returns true.
	 */
	public boolean hasInIt(long x, long y) {
		boolean result = false;
		double c1c2;
		switch (type) {
		case TYPE_CIRCLE:
			c1c2 = Math.sqrt(Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
			if (radius >= c1c2)
				result = true;
			break;
		}
		return result;
	}

	/**
	 * Tries dcx, then dcy, then dr, each against the values already changed by the earlier steps.
	 * A step that would cross the bounds is skipped silently, while a step blocked by another
	 * object sets the result to false.
	 */
	public boolean updateCXYR(int dcx, int dcy, int dr, int x, int y,
			int width, int height, ArrayList<Object> objList) {
		boolean result = false;
		switch (type) {
		case TYPE_CIRCLE:
			result = true;
			// The id filter in touchesAnyLater leaves out this object, and any object sharing its
			// id, from the overlap scan.
			if (dcx != 0)
				if (!touchesBorder(cx + dcx, cy, radius, x, y, width,
						height))
					if (!this.touchesAnyLater(cx + dcx, cy, radius,
							objList, false))
						cx += dcx;
					else
						result = false;
			if (dcy != 0)
				if (!touchesBorder(cx, cy + dcy, radius, x, y, width,
						height))
					if (!this.touchesAnyLater(cx, cy + dcy, radius,
							objList, false))
						cy += dcy;
					else
						result = false;
			if (dr != 0)
				if (!touchesBorder(cx, cy, radius + dr, x, y, width,
						height))
					if (!this.touchesAnyLater(cx, cy, radius + dr,
							objList, false))
						radius += dr;
					else
						result = false;

			// Finally returns false if the current centre and radius, with all three deltas added
			// once more, cross the bounds.
			if (touchesBorder(cx + dcx, cy + dcy, radius
					+ dr, x, y, width, height))
				result = false;
			break;
		}

		return result;
	}

	/**
	 * With includeSameId true, objects with this id are tested too, including this one.
	 */
	public boolean touchesAnyLater(long ncx, long ncy, long nr,
			ArrayList<Object> objList, boolean includeSameId) {
		// Scans in list order and stops at the first object that overlaps the candidate circle
		// (ncx, ncy, nr).
		boolean result = false;
		switch (type) {
		case TYPE_CIRCLE:
			for (int i = 0; i < objList.size(); i++) {
				if (includeSameId || id != objList.get(i).getId())
					if (touchesLater(ncx, ncy, nr, objList.get(i))) {
						result = true;
						break;
					}
			}
			break;
		}
		return result;
	}

	/**
	 * Runs the same scan as touchesAnyLater but returns the first overlapping object, or null when
	 * none overlaps or this object is not a circle.
	 */
	public Object getTouchesAnyLater(long ncx, long ncy, long nr,
			ArrayList<Object> objList, boolean includeSameId) {
		Object result = null;
		switch (type) {
		case TYPE_CIRCLE:
			for (int i = 0; i < objList.size(); i++) {
				if (includeSameId || id != objList.get(i).getId())
					if (touchesLater(ncx, ncy, nr, objList.get(i))) {
						result = objList.get(i);
						break;
					}
			}
			break;
		}
		return result;
	}

	private boolean touchesBorder(long x, long y, long r, int sx, int sy,
			int width, int height) {
		boolean result = false;
		switch (type) {
		case TYPE_CIRCLE:
			// The bounds are 0 to width and 0 to height, and touching an edge exactly is allowed.
			// With width 100 and x = 95, radius 5 fits but radius 6 crosses.
			if (y + r > height || y - r < 0 || x + r > width || x - r < 0)
				result = true;
			break;
		}
		return result;
	}

	/**
	 * Tests strict overlap using the current centres and radii, so circles that are exactly
	 * tangent do not touch.
	 */
	public boolean touches(Object next) {
		boolean result = false;
		double c1c2;
		switch (type) {
		case TYPE_CIRCLE:
			c1c2 = Math.sqrt(Math.pow(cx - next.getCX(), 2)
					+ Math.pow(cy - next.getCY(), 2));
			if (c1c2 < radius + next.getRadius())
				result = true;
			break;
		}
		return result;
	}

	public boolean touchesLater(long x, long y, long r, Object next) {
		boolean result = false;
		double c1c2;
		switch (type) {
		case TYPE_CIRCLE:
			c1c2 = Math.sqrt(Math.pow(x - next.getCX(), 2)
					+ Math.pow(y - next.getCY(), 2));
			// One unit of slack lets circles overlap by less than 1 without counting as touching.
			// With radii 5 and 5 and centres 9.5 apart, 9.5 < 9 is false.
			if (c1c2 < next.getRadius() + r - 1) {
				result = true;
			}
			break;
		}
		return result;
	}
}
