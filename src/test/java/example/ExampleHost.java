package example;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.SnapformComponent;
import com.beltavia.app.tool.SourceStream;

import java.io.FileOutputStream;

import javax.swing.JFrame;

/**
 * A host program that shows a form in its own window through the embedding API: the viewer reads
 * the form from the host's stream and saves to the host's stream.
 * Usage: ExampleHost form.qdf saved.qdf
 */
public class ExampleHost {

  public static void main(String[] args) throws Exception {
    SnapformComponent viewer = new SnapformComponent(new SourceStream(args[0]), new FileOutputStream(args[1]));
    JFrame frame = new JFrame("Example host");
    frame.getContentPane().add(viewer);
    frame.setSize(800, 600);
    frame.setVisible(true);
    new MainClass(viewer).launchComponent();
  }
}
