package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import unnamed.ModelFormBuilder;

/**
 * The example host shows its form in its own window.
 */
public class ExampleHostIT {

  @Test
  public void hostShowsItsForm() throws Exception {
    File form = File.createTempFile("host", ".qdf");
    form.deleteOnExit();
    try (OutputStream out = new FileOutputStream(form)) {
      assertTrue(ModelFormBuilder.newForm().writeTo(out));
    }
    File saved = File.createTempFile("host-saved", ".qdf");
    saved.deleteOnExit();

    ExampleHost.main(new String[] { form.getAbsolutePath(), saved.getAbsolutePath() });

    // pages register one at a time after the document is set
    for (int i = 0; i < 150 && !(Workbench.hasComponent() && Workbench.getComponent().getMainModule().hasDocument()
        && Workbench.getComponent().getMainModule().getPageSelectionModel().size() == 1); i++) {
      // where the form opens locked for a host (DocumentData.checkOnlyForSnapform), the user confirms the message
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          SwingUtilities.invokeLater(w::dispose);
        }
      }
      Thread.sleep(100);
    }
    MainModule module = Workbench.getComponent().getMainModule();
    assertTrue("form not opened", module.hasDocument());
    assertTrue(Workbench.getComponent().isShowing());
    assertEquals(1, module.getPageSelectionModel().size());
  }
}
