/*
 * Flips the owning box's selection on each typed character, except when the preceding key press
 * was Tab, Enter, Space, Delete or Backspace.
 */
package unnamed;

 class KeyToggleAdapter  extends java.awt.event.KeyAdapter
 {
  private boolean ignoreKeyTyped=false;
  final  ChoiceCheckBox enclosingComponent;

  KeyToggleAdapter(ChoiceCheckBox c)
  {
      enclosingComponent=c;
  }

  public void keyPressed(java.awt.event.KeyEvent e)
  {
       // Recomputed on every press, so the flag governs only the keyTyped that follows it.
       ignoreKeyTyped =    (e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB) ||
                           (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) ||
                           (e.getKeyCode() == java.awt.event.KeyEvent.VK_SPACE) ||
                           (e.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE) ||
                           (e.getKeyCode() == java.awt.event.KeyEvent.VK_BACK_SPACE);
  }

  public void keyTyped(java.awt.event.KeyEvent e)
  {
      if  (!ignoreKeyTyped)
      {
        // The flip goes through setSelected, so the item listener carries it into a bound row.
        enclosingComponent.setSelected(!(enclosingComponent.isSelected()));

      }
	}
 }
