package com.beltavia.app.tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Dialog header: a bold title above a description on the left, an icon on the right, on a white
 * background with a line below.
 */
public class HeaderPanel extends JPanel {

	public HeaderPanel(String title, String description, Icon icon) {
		super(new BorderLayout(12, 0));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
				BorderFactory.createEmptyBorder(8, 12, 8, 12)));

		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		JPanel texts = new JPanel(new BorderLayout(0, 4));
		texts.setOpaque(false);
		texts.add(titleLabel, BorderLayout.NORTH);
		texts.add(new JLabel(description), BorderLayout.CENTER);

		add(texts, BorderLayout.CENTER);
		add(new JLabel(icon), BorderLayout.EAST);
	}
}
