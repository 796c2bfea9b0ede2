package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of form data: the data imported by importData() under its form id, and the export of
 * one form's data as XML for getAllData().
 */
public class FormRegistry {

  /** Imported data by form id. */
  private static final Map registered = new HashMap();

  /** The form whose data is exported. */
  private final DataModule module;

  public FormRegistry(DataModule module) {
    this.module = module;
  }

  /**
   * Registers imported form data under its form id; a later import of the same id replaces it.
   */
  public static void register(DataModule data) {
    synchronized(registered) {
      registered.put(data.getFormName(), data);
    }
  }

  /**
   * The id the form's data is exported under.
   */
  public String getRoot() {
    return module.getFormName();
  }

  /**
   * The form's values as XML (see DataModule.toXml).
   */
  public byte[] exportData(String root, boolean header, boolean inline, boolean persistable) {
    return module.toXml(root, header, inline, persistable);
  }
}
