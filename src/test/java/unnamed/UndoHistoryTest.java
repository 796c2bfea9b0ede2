package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Back and forward through the visited pages of the page selection.
 */
public class UndoHistoryTest {

  @Test
  public void backAndForwardFollowVisitsAndNewVisitDropsForwardPages() {
    UndoHistory pages = new UndoHistory();
    for (int i = 0; i < 4; i++) {
      pages.add();
    }
    pages.goTo(0);
    pages.lastPage();
    pages.goTo(1);
    pages.undo();
    assertEquals(3, pages.getPosition());
    pages.undo();
    assertEquals(0, pages.getPosition());
    assertFalse(pages.canUndo());
    pages.redo();
    assertEquals(3, pages.getPosition());
    pages.nextPage(); // past the last page: ignored
    assertEquals(3, pages.getPosition());
    pages.previousPage();
    assertEquals(2, pages.getPosition());
    assertFalse(pages.canRedo());
    assertTrue(pages.canUndo());
  }
}
