/*
 * Orders cases by passing their value nodes to the inherited ItemComparator comparison, so cases
 * sort by node.
 */
package unnamed;

import com.beltavia.app.tool.ItemComparator;

/**
 * Compares case value node positions. 
 *
 */
class CaseComparator extends ItemComparator {

	@Override
	public int compare(Object o1, Object o2) {
		Case case1 = (Case) o1;
		Case case2 = (Case) o2;
		
		return super.compare(case1.getNode(), case2.getNode());
	}
}
