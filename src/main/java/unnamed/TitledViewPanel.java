package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A panel with a header that shows an icon, a title and a tool bar above its content. The header
 * paints its gradient while the panel is active.
 */
public class TitledViewPanel extends JPanel implements ViewHost {

	private JLabel titleLabel;
	private GradientPanel header;
	private GradientBar toolBarHolder;
	private JComponent content;

	public TitledViewPanel() {
		super(new BorderLayout());
		titleLabel = new JLabel();
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		toolBarHolder = new GradientBar();
		header = new GradientPanel(new BorderLayout());
		header.add(titleLabel, BorderLayout.CENTER);
		header.add(toolBarHolder, BorderLayout.EAST);
		header.setOpaque(false);
		add(header, BorderLayout.NORTH);
		setBorder(new TwoToneBorder());
	}

	public void setIcon(Icon icon) {
		titleLabel.setIcon(icon);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/** Shows the buttons of toolBar in the header; null shows none. */
	public void setToolBar(JToolBar toolBar) {
		toolBarHolder.removeAll();
		if (toolBar != null) {
			toolBar.setFloatable(false);
			toolBar.setOpaque(false);
			toolBar.setBorderPainted(false);
			toolBarHolder.add(toolBar);
		}
		header.revalidate();
		header.repaint();
	}

	/** Replaces the content below the header. */
	public void setContent(JComponent content) {
		if (this.content != null)
			remove(this.content);
		this.content = content;
		if (content != null)
			add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public JComponent getContent() {
		return content;
	}

	/** An active panel paints its header gradient. */
	public void setActive(boolean active) {
		header.setOpaque(active);
		header.repaint();
	}
}
