/*
 * Holds content views under string keys and shows one at a time in a scroll pane, below a header
 * of action buttons, all wrapped by a document view decorator. showView hands over from the
 * current view: it deactivates it, copies the next view's icon, title and toolbar onto this panel,
 * installs the view in the viewport, then activates it. viewOrder keeps every added view for
 * look-and-feel updates and deactivateAll, while clearViews disposes header and decorator and
 * drops the scroll pane.
 */
package unnamed;

import com.beltavia.app.tool.MainModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class CardPanel2 extends TitledViewPanel {

	/**
	 * Lookup by key; adding under an existing key replaces the entry here, but viewOrder keeps
	 * both views.
	 */
	private final Map views;
	private final List viewOrder;

	private JScrollPane scrollPane;
	private com.beltavia.app.view.DocumentViewPanel decorator;
	private com.beltavia.app.view.ActionButtonsPanel header;

	MainModule mainModule;
	
	public CardPanel2(MainModule sourceModule, Dimension minSize, Dimension prefSize) {
		super();
		mainModule = sourceModule;
		views = new HashMap();
		viewOrder = new LinkedList();
		
		setMinimumSize(minSize);
		setPreferredSize(prefSize);
		decorator = new com.beltavia.app.view.DocumentViewPanel(mainModule);
		// The decorator is created first because buildScrollLayout wraps its result with it.
		setContent(buildScrollLayout(minSize, prefSize));
	}
	
	private JComponent buildScrollLayout(Dimension minSize, Dimension prefSize) {
		// Any earlier header is disposed before a new one replaces it.
		if (header != null)
			header.dispose();
		header = new com.beltavia.app.view.ActionButtonsPanel();
		scrollPane = new JScrollPane();
		scrollPane.setBackground(TabBar.BACKGROUND_COLOR);
		scrollPane.setViewport(new EdgeShadowViewport(header, scrollPane.getHorizontalScrollBar()));
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel scrollContent = new JPanel(new BorderLayout());
		scrollContent.setOpaque(false);
		scrollContent.add(header, BorderLayout.NORTH);
		scrollContent.add(scrollPane, BorderLayout.CENTER);
		scrollContent.setMinimumSize(minSize);
		scrollContent.setPreferredSize(prefSize);
		return decorator.buildView(scrollContent);
	}
	
	public void addView(String key, ContentView view) {
		views.put(key, view);
		viewOrder.add(view);
	}
	
	public ContentView getCurrentView()	{
		// Returns the viewport's view only when it is a ContentView, so null before the first
		// showView.
		Component c = scrollPane.getViewport().getView();
		if (c != null && c instanceof ContentView)
			return (ContentView)c;
		return null;
	}
	
	public ContentView getView(String key) {
		if (views.containsKey(key)) {
			return (ContentView)views.get(key);
		}
		return null;
	}
		
	public void showView(String key) {
		ContentView current = getCurrentView();
		if (current != null)
			current.deactivate();
		// The key must have been added first, because getView returns null for unknown keys.
		ContentView next = getView(key);
		setIcon(next.getIcon());
		setTitle(next.getTitle());
		setToolBar(next.getToolBar());
		try {
			// MouseWheelScroller registers itself on the view in its constructor; if either step
			// throws NullPointerException, the method returns without activating next, and the
			// previous view stays deactivated.
			scrollPane.setViewportView((Component)next);
			// install mouse wheel handling for the new view
			new MouseWheelScroller(this, mainModule.getViewSettings(), (Component)next, scrollPane.getVerticalScrollBar());
		} catch (NullPointerException e) {
			return;
		}
		next.activate();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Null only when called before the constructor assigns viewOrder, for example from a
		// superclass constructor.
		if (viewOrder == null)
			return;
		Iterator i = viewOrder.iterator();
		while (i.hasNext()) {
			JComponent c = (JComponent)i.next();
			// Views not currently shown are outside the component tree, so they get the
			// look-and-feel update here.
			SwingUtilities.updateComponentTreeUI(c);
		}
	}

	public void deactivateAll() {
		// Calls deactivate on every added view, shown or not.
		Iterator i = viewOrder.iterator();
		while (i.hasNext()) {
			ContentView view = (ContentView)i.next();
			view.deactivate();
		}
	}

	public void clearViews() {
		if (header != null) {
			header.dispose();
			header = null;
		}
		if (decorator != null) {
			decorator.dispose();
			decorator = null;
		}
		views.clear();
		viewOrder.clear();
		scrollPane = null;
		removeAll();
	}
	
}
