/*
 * Presents one boolean form cell as a Swing check box whose state can be tied to a BooleanValue
 * row. The constructor copies the ToggleItem's name, bounds, index, flags and caption, then init
 * installs the mouse, focus, item and key listeners and sets the first colors. bind attaches a row
 * and registers ValueChangeListener and RefreshListener2, which call back into refresh, resetGroup
 * and the package fields; unbind removes them again. A user toggle flows from the item listener
 * into the row, then to a layered ancestor and the ToggleGroup. paintComponent draws the
 * background, border, mark or required icon itself, and the static paintCell draws the same mark
 * straight onto a Graphics from a cell and a row.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.CopyrightText;

public final class ChoiceCheckBox extends JCheckBox
      implements LayoutItem, ActivatableTarget, java.awt.event.FocusListener, java.awt.event.MouseListener
{
   /**
    * Shared by every instance and loaded once with the class; paintComponent may scale it down but
    * never draws it above its natural height.
    */
   private static final ImageIcon requiredIcon =  Resources2.getIcon("required_field.icon");

   Theme2 theme;
   ToggleItem cell;
   /**
    * Unscaled layout rectangle taken from the cell; setScale multiplies it into pixel bounds, and
    * the shift methods move it and write it back to the cell.
    */
   private Rectangle2D.Float bounds;
   private int index = 0;
   private String label = "";
   private boolean grouped = false;
   private boolean visible = true;
   private boolean disabled = false;
   protected double scaleX = 1, scaleY = 1;
   private String tooltip = "";
   private ToggleGroup group = null;
   /**
    * Checked flag kept apart from the button model's selection: isChecked returns it only while no
    * row is bound, and bind and ValueChangeListener overwrite it from the row's state.
    */
   boolean selected = false;
   /**
    * Bound row, null before bind, after unbind or clearBinding, and when bind got non-boolean
    * data; every row-dependent method treats null as unbound.
    */
   protected BooleanValue row = null;
   private int rowIndex = -1;
   /**
    * Hides AbstractButton's protected field of the same name, so it is separate from the listener
    * the button puts on its model; ValueChangeListener calls it on value_changed.
    */
   ChangeListener changeListener = null;
   private ValueChangeListener valueListener = null;
   private RefreshListener2 refreshListener = null;
   private java.awt.event.MouseListener extraMouseListener = null;
   private boolean tableCell = false;

   /**
    * When true, the required icon is painted for checked, unselected boxes and pickBackground
    * never uses the group colors.
    */
   protected boolean showRequiredIcon = true;
   /**
    * Chooses the drawn mark: true gives a stroked X, false a filled check path; init overwrites
    * this default from cell.hasStyle().
    */
   boolean crossStyle = true;

   /**
    * Set through setStyle; when present, setVisible consults its matchesVisible on the node's
    * priority.
    */
   private DataModule visibilityFilter;
   /**
    * Passed to the theme's border factories so the focus and hover borders differ while the box is
    * activated.
    */
   private boolean highlightBorder = false;

   public ChoiceCheckBox(Theme2 theme, ToggleItem cell)
   {
      this.theme = theme;
      this.cell = cell;

      this.label = cell.getName().intern();
      bounds = cell.getBounds();
      index = cell.getIndex();
      grouped = cell.allowsChildren();
      visible = cell.isVisible();
      disabled = cell.isReadOnly();
      tooltip = cell.getCaption();
      selected = cell.isSelected();

      // Read before init because init ends in refreshColors, and pickBackground tests this flag.
      showRequiredIcon = this.theme.isShowRequiredIcon();

      init();
   }
   
   private void init()
   {
      crossStyle = cell.hasStyle();
      setOpaque(false);
      setBorder(theme.getBackgroundBorder());
      setBackground(theme.getTextBackground());
      setForeground(theme.getTextForeground());
      addMouseListener(this);
      addFocusListener(this);

      // Enablement is always the inverse of disabled; setReadOnly changes both together.
      setEnabled(!disabled);
      // Writes the user's toggle into the bound row; nothing is written while disabled or unbound.
      addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent e)
         {
            if(isDisabled()) return;

            if (row != null)
            {
               boolean newValue=false;
               // AbstractButton fires item events with the button itself as the item, so this
               // reads this box's new selection.
               if ( e.getItem()  instanceof ChoiceCheckBox)
                  newValue = ((ChoiceCheckBox)e.getItem()).isSelected();
               // Skipping equal values stops echoes: when bind, refresh or ValueChangeListener
               // call setSelected with row.getValue(), the new state already equals the row, so no
               // write-back or notification follows.
               if ( newValue != row.getValue())
               {
                  row.setValue(newValue);
                  // notify the layered parent through a synthetic key-typed event
                  JComponent  layeredParent = findLayeredParent();
                  if ( layeredParent !=null && layeredParent instanceof java.awt.KeyEventDispatcher)
                       ((java.awt.KeyEventDispatcher)layeredParent).dispatchKeyEvent(new java.awt.event.KeyEvent( (JComponent)e.getItem(), java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, '0'));

                  // Runs after the row holds the new value, because isChecked reads the row.
                  updateGroupSelection();
               }
            }
         }
      });

      refreshColors();

      if (tooltip.length() > 0)
      {
         getAccessibleContext().setAccessibleDescription(tooltip);
         setToolTipText(CopyrightText.toDisplayText(tooltip));
      }
      addKeyListener(new KeyToggleAdapter(this));
   }

   /**
    * Sets the ToggleGroup's all-checked state to true only when the row is selectable and the box
    * is checked; with no group or another group type nothing happens, and exceptions are swallowed
    * so the caller continues.
    */
   void updateGroupSelection()
   {
         try
         {
            ButtonGroup bg =getButtonGroup();
            if ( bg != null && bg instanceof ToggleGroup)
            {
               ((ToggleGroup)bg).setAllChecked( isRowSelectable() &&  isChecked());
            }
         }
         catch(Exception x)
            { }
   }

   /**
    * Asks the ToggleGroup to check all; called from bind and from ValueChangeListener when the box
    * goes from checked to unchecked.
    */
   void resetGroup()
   {
         try
         {
            ButtonGroup bg =getButtonGroup();
            if ( bg != null && bg instanceof ToggleGroup)
               ((ToggleGroup)bg).checkAll();
         }
         catch(Exception x)
            { }
   }

   /**
    * Colors are computed only here, not while painting, so each change to disabled, the row's link
    * state or the cell selection needs a call, as setReadOnly, setRowChecked and refresh make.
    */
   private void refreshColors()
   {
      setBackground(pickBackground());
      setForeground(pickForeground());
   }

   /**
    * Checks run in priority order: disabled, then row link state, then cell selection. Group
    * colors apply only when showRequiredIcon is false.
    */
   private java.awt.Color pickBackground()
   {
      if (disabled)
      {
         return theme.getReadOnlyColor();
      } 
      else if (isRowUnchecked()) 
      {
         return theme.getUnlinkedColor();
      } 
      else if (isRowChecked()) 
      {
         return theme.getLinkedColor();
      } 
      else if ( cell.isSelected() && !showRequiredIcon)   
      {
         // For example, an enabled ungrouped box on a selected cell with the required icon off
         // gets one of the three group colors.
         return pickGroupBackground();
      } 
      else 
      {
         return theme.getTextBackground();
      }
   }

   /**
    * Same priority as pickBackground minus the cell-selection case, so a selected cell keeps the
    * normal text color, and a disabled box shows read-only text even with a linked row.
    */
   private java.awt.Color pickForeground()
   {
      if (disabled)
      {
         return theme.getReadOnlyTextColor();
      } 
      else if (isRowUnchecked()) 
      {
         return theme.getUnlinkedTextColor();
      } 
      else if (isRowChecked()) 
      {
         return theme.getLinkedTextColor();
      } 
      else 
      {
         return theme.getTextForeground();
      }
   }

   /**
    * A row whose isEffectivelySelected is true wins over the checked state; with no row the choice
    * rests on isChecked alone.
    */
   private java.awt.Color pickGroupBackground()
   {
      if (isRowFlagged()) 
      {
         return theme.getCaretColor();
      } else if (isChecked()) 
      {
         return theme.getMenuTextColor();
      } else 
      {
         return theme.getIconColor();
      }
   }

   private boolean isRowFlagged() 
   {
      if (row != null)
      {
         return row.isEffectivelySelected();
      }
      return false;
   }

   /**
    * With isRowChecked, splits grouped boxes whose row has a parent by link state: exactly one of
    * the two is true for such a box, both are false otherwise, and pickBackground then falls
    * through.
    */
   private boolean isRowUnchecked()
   {
      if (grouped && row != null && row.hasParent())
      {
         return !row.isLinked();
      }
      return false;
   }

   private boolean isRowChecked()
   {
      if (grouped && row != null && row.hasParent())
      {
         return row.isLinked();
      }
      return false;
   }

   /**
    * Never calls super.paintComponent, so the look and feel's box and text are not drawn; all
    * painting uses a copy of the Graphics, disposed at the end so stroke and hint changes stay
    * local.
    */
   public void paintComponent(java.awt.Graphics g)
   {
      java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create();
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
      javax.swing.border.Border b = getBorder();
      if (b != null)
      {
         b.paintBorder(this, g2, 0, 0, getWidth(), getHeight());
      }
      // The outline is shortened by the stroke width so its right and bottom edges stay inside: a
      // 20-pixel-wide box draws from x 0 to 19.
      if (cell.getLocked())
      {
         java.awt.BasicStroke s = new java.awt.BasicStroke(1.0F);
         g2.setStroke(s);
         g2.setColor(java.awt.Color.BLACK);
         g2.drawRect(0, 0, getWidth() - (int)s.getLineWidth(), getHeight() - (int)s.getLineWidth());
      }
      if (isSelected())
      {
         g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
         g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
         g2.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
         java.awt.Insets insets = getInsets();
         int width = getWidth() - insets.left - insets.right;
         int height = getHeight() - insets.top - insets.bottom;
         // Stroke is 15% of the content width, truncated: 26 pixels give (int)3.9 = 3.
         int strokeWidth = (int)((double)width * 0.15D);
         g2.setPaint(getForeground());
         if (crossStyle)
         {
            // This Rectangle's width and height serve as far-corner coordinates, not sizes: a
            // 30x30 box with 2-pixel insets and stroke 3 gives (5,5,24,24), so the lines run
            // (5,5)-(24,24) and (24,5)-(5,24).
            java.awt.Rectangle r = new java.awt.Rectangle(insets.left + strokeWidth, insets.top + strokeWidth, getWidth() - insets.right - strokeWidth - 1, getHeight() - insets.bottom - strokeWidth - 1);

            java.awt.geom.GeneralPath gp = new java.awt.geom.GeneralPath();
            gp.moveTo(r.x, r.y);
            gp.lineTo(r.width, r.height);
            gp.moveTo(r.width, r.y);
            gp.lineTo(r.x, r.height);

            // Cap and join value 1 are BasicStroke.CAP_ROUND and JOIN_ROUND, so the X has rounded
            // ends.
            g2.setStroke(new java.awt.BasicStroke(strokeWidth, 1, 1));
            g2.draw(gp);
         } 
         else 
         {
            java.awt.Rectangle r = new java.awt.Rectangle(insets.left + 1, insets.top + 1, width - 2, height - 2);

            java.awt.geom.GeneralPath gp = createCheckPath();

            java.awt.geom.Rectangle2D precisionRect = gp.getBounds2D();
            // Scale first, then translate: the path starts at the origin, so scaling leaves it
            // there and the translation alone positions it; the scaling is non-uniform, stretching
            // the mark to fill r.
            gp.transform(java.awt.geom.AffineTransform.getScaleInstance((double)r.width / precisionRect.getWidth(), (double)r.height / precisionRect.getHeight()));
            gp.transform(java.awt.geom.AffineTransform.getTranslateInstance(r.x, r.y));

            g2.fill(gp);
         }
      }
      else if ( !isDisabled() && isRowSelectable() && isChecked() && showRequiredIcon)
      {
         g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);

         // Smallest of the box height, the icon height and the icon height times scaleY: icon 16,
         // scaleY 0.5 and height 30 give 8, drawn at y (30-8)/2 = 11.
         int size = Math.min(getHeight(),Math.min(requiredIcon.getIconHeight(), (int)(requiredIcon.getIconHeight() * scaleY)));
         g2.drawImage( requiredIcon.getImage(), (getWidth() - size) / 2,  (getHeight() - size) / 2, size, size, this);
      }
      // Drawn last so the corner marker lies over the mark or icon.
      CornerMarkerPainter.paintMarker(g2, cell, getBounds());
      g2.dispose();
   }

   /**
    * With a row bound, the answer comes wholly from isRowCheckedValue and the selected flag is
    * ignored.
    */
   public boolean isChecked()
   {
      boolean checked=selected;
      if ( row != null)
         checked = isRowCheckedValue();
      return checked;
   }

   /**
    * Stores the argument as the row's read-only state and clears the row's selected flag; without
    * a row only colors and repaint are refreshed.
    */
   public void setRowChecked(boolean checked)
   {
      if ( row != null)
      {
            row.setReadOnly(checked);
            row.setSelected(false);
      }
      refreshColors();
      invalidate();
      repaint();
   }

   public boolean isSelectedFlag()
   {
      return selected;
   }
   
   /**
    * False whenever the button group reports a selection; otherwise true only for a bound row that
    * is both read-only and enabled.
    */
   public boolean isRowCheckedValue()
   {
      if ( this.getButtonGroup() != null && ! ((ToggleGroup)this.getButtonGroup()).noneSelected() )
         return false;

      if ( row != null)
         return (row.isReadOnly() && row.isEnabled());
      return false;
   }

   public static void paintCell(java.awt.Graphics g, ToggleItem cell, BooleanValue row)
   {
      paintCell(g, cell, row, cell.getLocked());
   }
   
   /**
    * Paints a cell without a component, in the given Graphics' coordinates; the mark appears only
    * for a non-null row whose value is true.
    */
   public static void paintCell(java.awt.Graphics g, ToggleItem cell, BooleanValue row, boolean drawLockedIndicator)
   {
      java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create();

      if (drawLockedIndicator)
      {
         g2.setStroke(new java.awt.BasicStroke(1.0F));
         g2.draw(cell.getBounds());
      }
      // Uses the original Graphics, so the frame is unaffected by the translation applied to g2
      // below.
      cell.getOwner().getLayerAt(cell.getKind()).paintFrame(g, cell.getBounds());

		if ( row != null)
		{
			if (row.getValue())
			{
				g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            java.awt.geom.Rectangle2D r = cell.getBounds();
            double width         = r.getWidth() * 0.95D;
            double height        = r.getHeight() * 0.95D;
            // The 95% width only sets the stroke: a 20-unit cell gives 19 and a stroke of 2.85.
            double strokeWidth   = width * 0.15D;

            // Coordinates after this point are relative to the cell's top-left corner.
            g2.translate(r.getX(), r.getY());

				if (cell.hasStyle())
				{
					// As in paintComponent, width and height here are far-corner coordinates,
					// taken from the full cell size rather than the 95% values.
					r = new java.awt.geom.Rectangle2D.Double(strokeWidth, strokeWidth, r.getWidth() - strokeWidth, r.getHeight() - strokeWidth);

					java.awt.geom.GeneralPath gp = new java.awt.geom.GeneralPath();
					gp.moveTo((float)r.getX(), (float)r.getY());
					gp.lineTo((float)r.getWidth(), (float)r.getHeight());
					gp.moveTo((float)r.getWidth(), (float)r.getY());
					gp.lineTo((float)r.getX(), (float)r.getHeight());

					g2.setStroke(new java.awt.BasicStroke((float)strokeWidth, 1, 1));
					g2.draw(gp);
				} 
				else 
				{
					r = new java.awt.geom.Rectangle2D.Double(1, 1, r.getWidth() - 2, r.getHeight() - 2);

					java.awt.geom.GeneralPath gp = createCheckPath();

					java.awt.geom.Rectangle2D precisionRect = gp.getBounds2D();
					gp.transform(java.awt.geom.AffineTransform.getScaleInstance(r.getWidth() / precisionRect.getWidth(), r.getHeight() / precisionRect.getHeight()));
					gp.transform(java.awt.geom.AffineTransform.getTranslateInstance(r.getX(), r.getY()));

					g2.fill(gp);
				}
			}
		}
      g2.dispose();
   }

   JComponent findLayeredParent()
   {
      JComponent p= (JComponent)getParent();
      while ( p != null)
      {
          if ( p instanceof JLayeredPane)
            return p;
          p = (JComponent)p.getParent();
      }
      return null;
   }

   /**
    * Null when the box belongs to no group; JCheckBox's default model is a DefaultButtonModel,
    * which the cast requires.
    */
   public ButtonGroup getButtonGroup()
   {
      return ((DefaultButtonModel)getModel()).getGroup();
   }

   /**
    * Without a row nothing happens; otherwise a stored raw value is reapplied, else the row is
    * reset.
    */
   public void toggleRow()
   {
	   if ( row != null)
	   {
         if ( row.hasRawValue())
            row.reapplyRawValue();
         else
            row.reset();
      }
   }

   @Override
   public java.awt.geom.Rectangle2D getRectangle()
   {
      return bounds;
   }
   

   /**
    * Truncates scaled layout bounds to pixels and widens them by the insets so the content area
    * covers the scaled rectangle: (10,20,30,15) at scale 2 with 2-pixel insets becomes
    * (18,38,64,34). The stored scale lets activate and deactivate redo this after a border change.
    */
   @Override
   public void setScale(double scaleX, double scaleY)
   {
      int x = (int)(bounds.getX() * scaleX);
      int y = (int)(bounds.getY() * scaleY);
      int width = (int)(bounds.getWidth() * scaleX);
      int height = (int)(bounds.getHeight() * scaleY);

      this.scaleX = scaleX;
      this.scaleY = scaleY;

      java.awt.Insets i = getInsets();
      super.setBounds(new java.awt.Rectangle(x - i.left, y - i.top, width + i.left + i.right, height + i.top + i.bottom));
   }

   @Override
   public int getMaxLength()
   {
      return 0;
   }

   @Override
   public int getIndex()
   {
      return index;
   }

   @Override
   public String getInternedName()
   {
      return label.intern();
   }

   /**
    * Moves the layout rectangle in place and writes it back to the cell; the Swing bounds stay
    * unchanged until setScale runs again.
    */
   @Override
   public void shiftVertical(float shift)
   {
      bounds.y += shift;
      cell.setBounds(bounds);
   }

   @Override
   public void shiftHorizontal(float shift)
   {
      bounds.x += shift;
      cell.setBounds(bounds);
   }

   /**
    * The copy is built from a cloned cell and reads its properties afresh; it joins the same
    * button group but carries no row, listeners or scale.
    */
   @Override
   public Object clone()
   {
      ChoiceCheckBox copy = new ChoiceCheckBox(theme, (ToggleItem)cell.clone());
      if (getButtonGroup() != null) getButtonGroup().add(copy);
      return copy;
   }

   @Override
   public void setIndex(int index)
   {
      this.index = index;
   }

   @Override
   public Object getFieldValue()
   {
      return new Boolean(isSelected());
   }

   /**
    * Null or non-Boolean input clears the selection; a change reaches the bound row through the
    * item listener.
    */
   @Override
   public void setFieldValue(Object value)
   {
      if ( (value != null) && (value instanceof Boolean))
         setSelected(((Boolean)value).booleanValue());
      else
         setSelected(false);
   }

   /**
    * Only the background changes, and the next refreshColors replaces it.
    */
   @Override
   public void setSelectable(boolean selectable)
   {
      if (selectable)
         setBackground(theme.getSelectedRowColor());
      else
         setBackground(theme.getTextBackground());
   }

   @Override
   public SceneNode getFormNode()
   {
      return cell;
   }

   /**
    * Removes both row listeners and unfreezes the row before dropping it; the visibility filter is
    * cleared only when a row was bound, the change and extra mouse listeners every time, and theme
    * and cell stay, unlike clearBinding.
    */
   @Override
   public void unbind()
   {
      if (row != null)
      {
         row.setFrozen(false);
         row.removeValueUpdatedListener(valueListener);
         row.removeConnectionListener(refreshListener);
         row = null;
         valueListener = null;
         refreshListener = null;

         visibilityFilter = null;
      }
      changeListener = null;
      extraMouseListener = null;
   }

   /**
    * A disabled cell leaves the box disabled, unfocusable and showing the cell description with no
    * row attached; data that is not a BooleanValue changes nothing.
    */
   @Override
   public void bind(ValueNode data)
   {

      if (!cell.isEnabled())
      {
         setEnabled(false);
         setFocusable(false);
         setToolTipText(cell.getDescription());
         return;
      }
      if (data instanceof BooleanValue)  
      {
         // Assigned before setSelected so the item listener sees the row; since the new state
         // equals row.getValue(), nothing is written back, and refresh below needs the row set.
         row = (BooleanValue)data;
         PropHelper.setAttachmentProps( data, this);

         boolean checked=row.getValue();
         setSelected(checked);
         if ( grouped )
            refresh();

         // Required rows and read-only forms disable the box.
         setReadOnly(cell.isFormReadOnly() || row.isRequired());
         setVisible(row.isEnabled());

         // A selected cell forces the row read-only; otherwise a read-only row sets the selected
         // flag, which is never cleared here.
         if (cell.isSelected())
               row.setReadOnly(true);
         else if (row.isReadOnly())
         {
            selected = true;
         }
         resetGroup();

         // Listeners are created once and reused across binds until unbind clears them.
         if (valueListener == null) valueListener = new ValueChangeListener(this);
         row.addValueUpdatedListener(valueListener);

         if (refreshListener == null) refreshListener = new RefreshListener2(this);
         row.addConnectionListener(refreshListener);
         if (row.getIndex() != -1)
         {  // is there an index
            String rowLabel="";
            // Row numbers are shown one-based: index 0 gives "Row 1 " followed by the tooltip.
            rowLabel="Row "+(row.getIndex()+1)+" ";
            getAccessibleContext().setAccessibleDescription(rowLabel + tooltip);
         }
       }
   }

/**
 * Needs a bound row: called from bind for grouped boxes and from RefreshListener2. Colors change
 * at once, while invalidate and repaint are queued on the event thread.
 */
void refresh()
{
		final boolean checked=row.getValue();
      setSelected(checked);
		refreshColors();

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
             invalidate();
             repaint();
         }
      });
}

   @Override
   public String getControlId()
   {
      return getFormNode().getDisplayName();
   }

   /**
    * Unbound boxes count as selectable; isValueValid applies the same rule.
    */
   public boolean isRowSelectable()
   {
      if ( row != null)
         return row.isEnabled();
      return true;
   }

   @Override
   public boolean isValueValid()
   {
       if ( row != null)
         return row.isEnabled();
      return true;
   }

   /**
    * Keeps only the last listener given; ValueChangeListener alone invokes it, so it receives row
    * value_changed events rather than button model changes.
    */
   @Override
   public void addChangeListener(ChangeListener listener)
   {
      changeListener = listener;
   }

   @Override
   public int getIndex2()
   {
      return rowIndex;
   }

   @Override
   public void setIndex2(int i)
   {
      rowIndex = i;
   }

   @Override
   public boolean isLocked()
   {
      return cell.getLocked();
   }

   /**
    * Only the extra listener is kept, and it receives mouseEntered events alone.
    */
   @Override
   public void setClickable(boolean clickable, java.awt.event.MouseListener extra)
   {
      extraMouseListener = extra;
   }


   public boolean isDisabled()
   {
      return disabled;
   }

   @Override
   public void setReadOnly(boolean enable)
   {
      disabled = enable;
      setEnabled(!disabled);
      refreshColors();
   }

   @Override
   public boolean isTableCell()
   {
      return tableCell;
   }

   @Override
   public void setTableCell(boolean enable)
   {
      tableCell = enable;
   }

   /**
    * Passes the event on unchanged, so the parent sees this box as the source and box-relative
    * coordinates.
    */
   public void mouseClicked(java.awt.event.MouseEvent e)
   {
      if (getParent() instanceof java.awt.event.MouseListener) ((java.awt.event.MouseListener)getParent()).mouseClicked(e);
   }

   public void mousePressed(java.awt.event.MouseEvent e)
   {
      if (getParent() instanceof java.awt.event.MouseListener) ((java.awt.event.MouseListener)getParent()).mousePressed(e);
   }

   public void mouseReleased(java.awt.event.MouseEvent e)
   {
      if (getParent() instanceof java.awt.event.MouseListener) ((java.awt.event.MouseListener)getParent()).mouseReleased(e);
   }

   public void mouseEntered(java.awt.event.MouseEvent e)
   {
      // The hover border is skipped while
      // focused so the focus border stays.
      if (isEnabled()) setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

      if (!hasFocus() && isEnabled()) setBorder(theme.foregroundBorderFor(highlightBorder));

      if (extraMouseListener != null) extraMouseListener.mouseEntered(e);
   }

   public void mouseExited(java.awt.event.MouseEvent e)
   {
      if (isEnabled()) setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

      if (!hasFocus() && isEnabled()) setBorder(theme.secondaryBackgroundBorderFor(highlightBorder));
   }

   /**
    * The rectangle grows by its own size on every side, to three times its width and height:
    * (100,50,20,10) becomes (80,40,60,30), so nearby controls scroll into view too.
    */
   public void focusGained(java.awt.event.FocusEvent e)
   {
      java.awt.Rectangle r = getBounds();
      r.grow(r.width, r.height);
       JComponent  layeredParent = findLayeredParent();

      if ( layeredParent != null)
            layeredParent.scrollRectToVisible(r);

      if (theme != null) setBorder(theme.linkBorderFor(highlightBorder));
   }

   public void focusLost(java.awt.event.FocusEvent e)
   {
      if (theme != null) setBorder(theme.backgroundBorderFor(highlightBorder));
   }

   // check mark outline, translated so that its bounds start at the origin
   private static java.awt.geom.GeneralPath createCheckPath()
   {
      java.awt.geom.GeneralPath g = new java.awt.geom.GeneralPath();
      g.moveTo(14.65625F, -15.3125F);
      g.lineTo(14.984375F, -14.828125F);
      g.quadTo(12.90625F, -13.25F, 10.34375F, -9.9765625F);
      g.quadTo(7.78125F, -6.703125F, 6.4375F, -3.875F);
      g.lineTo(5.71875F, -3.375F);
      g.quadTo(4.8125F, -2.75F, 4.5F, -2.453125F);
      g.quadTo(4.359375F, -2.90625F, 3.9375F, -3.953125F);
      g.lineTo(3.65625F, -4.59375F);
      g.quadTo(3.078125F, -5.953125F, 2.578125F, -6.609375F);
      g.quadTo(2.078125F, -7.265625F, 1.453125F, -7.484375F);
      g.quadTo(2.5F, -8.59375F, 3.375F, -8.59375F);
      g.quadTo(4.125F, -8.59375F, 5.046875F, -6.546875F);
      g.lineTo(5.359375F, -5.875F);
      g.quadTo(7.0F, -8.65625F, 9.5859375F, -11.28125F);
      g.quadTo(12.171875F, -13.90625F, 14.65625F, -15.3125F);
      g.closePath();

      // Moving the path's bounds to the origin lets callers scale it by its bounds and then
      // translate it into place.
      java.awt.geom.Rectangle2D precisionRect = g.getBounds2D();

      g.transform(java.awt.geom.AffineTransform.getTranslateInstance(-precisionRect.getX(), -precisionRect.getY()));
      return g;
   }

   /**
    * Drops theme, cell, row and listeners without calling into the row; most methods read theme or
    * cell directly, so afterwards the box must not be painted, bound or activated, while the focus
    * handlers check theme for null.
    */
   @Override
   public  void clearBinding()
   {
      theme = null;
      cell = null;
      row = null;

      changeListener = null;
      valueListener = null;
      refreshListener = null;
      extraMouseListener = null;

   }
   void scheduleRepaint()
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
             invalidate();
             repaint();
         }
      });
   }

   /**
    * The filter can force the box hidden but never shown.
    */
   @Override
   public void setVisible(boolean aFlag)
   {
      if (!isVisibleByFilter()) aFlag = false;

      super.setVisible(aFlag);
   }

   private boolean isVisibleByFilter()
   {
      if (visibilityFilter != null && getFormNode() != null)
      {
         return visibilityFilter.matchesVisible(getFormNode().getPriority());
      }
      return true;
   }

   @Override
   public void setStyle(DataModule style)
   {
      visibilityFilter = style;
   }

   /**
    * The flag is set before the border is built from it, and setScale reruns because the new
    * border's insets feed into the bounds.
    */
   @Override
   public void activate()
   {
      highlightBorder = true;
      setBorder(theme.backgroundBorderFor(highlightBorder));
      setScale(scaleX, scaleY);
   }

   @Override
   public void deactivate()
   {
      // Uses the plain background border rather than the highlight-aware one, then clears the
      // flag.
      setBorder(theme.getBackgroundBorder());
      highlightBorder = false;
      setScale(scaleX, scaleY);
   }

}
