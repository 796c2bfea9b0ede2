package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version gate of the formulas and the file name tests that open, save and export rest on. */
public class CopyrightTextTest
{
  @Test
  public void versionsCompareNumericallyPartByPart ()
  { assertTrue (CopyrightText.compareVersions ("1.8.7", "1.8.10") < 0);
    assertTrue (CopyrightText.compareVersions ("2.0", "1.9.9") > 0);
    assertEquals (0, CopyrightText.compareVersions ("1.8", "1.8.0"));
  }

  @Test
  public void extensionsIgnoreCaseAndOnlyTheLastPathElement ()
  { assertTrue (CopyrightText.endsWith ("FORM.QDF", ".qdf"));
    assertFalse (CopyrightText.endsWith (null, ".qdf"));
    assertTrue (CopyrightText.endsWithAny ("a.qdft", ".qdf", ".qdft"));
    assertEquals (".qdf", StringUtil.getExtension ("dir.v2/form.qdf"));
    assertEquals ("", StringUtil.getExtension ("dir.v2/form"));
    assertEquals ("pdf", CopyrightText.getExtension ("a.b.pdf"));
    assertEquals ("xqdf.zip", "xqdf.qdf".replaceAll (CopyrightText.getExtensionPattern ("xqdf.qdf"), ".zip"));
    assertEquals ("form_3.qdf", StringUtil.addNumberSuffix ("form.qdf", 3));
  }
}
