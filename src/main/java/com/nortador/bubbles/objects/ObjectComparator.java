/*
 * Orders objects by ascending centre y, and treats a non-circle first argument as equal to
 * anything.
 */
package com.nortador.bubbles.objects;

import java.util.Comparator;

public class ObjectComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		switch (o1.getType()) {
		case TYPE_CIRCLE:
			return (int) (o1.getCY() - o2.getCY());
		default:
			return 0;
		}
	}
}
