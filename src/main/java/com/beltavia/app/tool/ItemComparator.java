package com.beltavia.app.tool;

import java.util.Comparator;

import unnamed.ValueNode;

/**
 * Orders value nodes by their position, the order of their controls in the form
 * (ValueNode.getOrder()).
 */
public class ItemComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return Integer.compare(((ValueNode) o1).getOrder(), ((ValueNode) o2).getOrder());
	}
}
