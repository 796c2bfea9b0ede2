package unnamed;

public class PropHelper
{
	/**
	 * Copies the attachment properties of the item's scene node onto the
	 * given value node.
	 */
	public static void setAttachmentProps(
			ValueNode hiddenPropertyNode, LayoutItem item)
	{		
		if (hiddenPropertyNode != null && item != null)
		{
			// getFormNode() is dereferenced without a null check.
			SceneNode node = item.getFormNode();
			
			// Every property is overwritten. addPageIndex adds to the node instead of replacing.
			hiddenPropertyNode.setFrozen(true);							
			hiddenPropertyNode.setPinned(!node.isVisible());
			hiddenPropertyNode.setTag(node.getName());
			hiddenPropertyNode.addPageIndex(node.getOrder());
			hiddenPropertyNode.setFallbackPage(node.getDepth());
			hiddenPropertyNode.setDefaultPage(node.getIndex());
			
			// only items that are not activatable get marked
			hiddenPropertyNode.setMarked(!(item instanceof Activatable));
		}
		else
		{
			// With a null argument the method only logs, and nothing is changed.
			System.err.println(
					"WARN! PropHelper.setAttchmentProps: Arguments cannot be null!");
		}
	}
}
