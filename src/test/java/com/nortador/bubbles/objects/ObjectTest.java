/*
 * Unit tests pin down how a circle Object in the bubbles game behaves: point containment, touching
 * neighbours, blocked moves, force updates and ordering by ObjectComparator. A small factory
 * builds circle objects so each test gives only id, centre and radius. The expected values are
 * worked out by hand from distances between centres and sums of radii.
 */
package com.nortador.bubbles.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.nortador.bubbles.objects.Object.object_type;

public class ObjectTest {

	/**
	 * Wraps the constructor with TYPE_CIRCLE fixed.
	 */
	private static Object circle(int id, long cx, long cy, long r) {
		return new Object(id, cx, cy, object_type.TYPE_CIRCLE, r);
	}

	@Test
	public void aPointOnTheEdgeIsInsideAndOneBeyondIsNot() {
		Object c = circle(0, 50, 50, 10);
		assertTrue(c.hasInIt(60, 50));
		// Offsets 6 and 8 give a distance of exactly 10, so a point on the rim counts as inside.
		assertTrue(c.hasInIt(56, 58));
		assertFalse(c.hasInIt(61, 50));
		assertFalse(c.hasInIt(58, 58));
		// A triangle reports false even for its own centre.
		assertFalse(new Object(1, 50, 50, object_type.TYPE_TRIANGLE, 10).hasInIt(50, 50));
	}

	@Test
	public void touchesLaterAllowsOneUnitOfOverlap() {
		Object a = circle(0, 0, 0, 10);
		Object b = circle(1, 19, 0, 10);
		// Centres 19 apart with radii summing to 20: touches is true, yet touchesLater with no
		// offset is false, and a one-unit step toward b makes it true.
		assertTrue(a.touches(b));
		assertFalse(a.touchesLater(0, 0, 10, b));
		assertTrue(a.touchesLater(1, 0, 10, b));

		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(a, b));
		assertSame(b, a.getTouchesAnyLater(1, 0, 10, list, false));
		// Only with includeSameId is the object itself tested.
		assertFalse(a.touchesAnyLater(-15, 0, 10, list, false));
		assertTrue(a.touchesAnyLater(-15, 0, 10, list, true));
	}

	@Test
	public void movesAreBlockedByTheBorderAndByOtherObjects() {
		Object c = circle(0, 50, 50, 10);
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(c));
		// All three deltas apply together, giving 51, 49 and radius 11.
		assertTrue(c.updateCXYR(1, -1, 1, 0, 0, 200, 200, list));
		assertEquals(Arrays.asList(51L, 49L, 11L), Arrays.asList(c.getCX(), c.getCY(), c.getRadius()));

		Object atBorder = circle(0, 10, 50, 10);
		// The left edge already sits on x = 0, so the step is refused and cx stays put.
		assertFalse(atBorder.updateCXYR(-1, 0, 0, 0, 0, 200, 200, new ArrayList<Object>()));
		assertEquals(10, atBorder.getCX());

		// 30 apart with radii 11 and 20: the step right is blocked, the step down is not.
		list.add(circle(1, 81, 49, 20));
		assertFalse(c.updateCXYR(1, 1, 0, 0, 0, 200, 200, list));
		assertEquals(Arrays.asList(51L, 50L), Arrays.asList(c.getCX(), c.getCY()));
	}

	@Test
	public void changeRfxTakesAFurtherValueOrAnyOfTheOtherSign() {
		Object c = circle(0, 0, 0, 1);
		// Starting from -0.5, a smaller same-sign value is ignored, while a larger one or any
		// value of the opposite sign replaces it.
		c.changeFX(-0.5f);
		c.changeRFX(-0.2f);
		assertEquals(-0.5f, c.getFX(), 0);
		c.changeRFX(-0.7f);
		assertEquals(-0.7f, c.getFX(), 0);
		c.changeRFX(0.1f);
		assertEquals(0.1f, c.getFX(), 0);
		c.changeRFX(0.05f);
		assertEquals(0.1f, c.getFX(), 0);
		c.changeRFY(-0.3f);
		assertEquals(-0.3f, c.getFY(), 0);
	}

	@Test
	public void comparatorOrdersCirclesByCentreY() {
		Object low = circle(0, 0, 90, 1);
		Object high = circle(1, 0, 10, 1);
		Object middle = circle(2, 0, 50, 1);
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(low, high, middle));
		Collections.sort(list, new ObjectComparator());
		assertEquals(Arrays.asList(high, middle, low), list);
		// A triangle compares equal to a circle, so the order only holds among circles.
		assertEquals(0, new ObjectComparator().compare(new Object(3, 0, 0, object_type.TYPE_TRIANGLE, 1), low));
	}
}
