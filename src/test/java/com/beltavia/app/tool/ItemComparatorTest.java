package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import unnamed.TextItem2;
import unnamed.ValueNode;

/** Exported values (XML, CSV) and validation cases follow the order of the form's controls. */
public class ItemComparatorTest
{
  @Test
  public void sortsNodesByTheirOrder ()
  { ValueNode a = node ("a", 2), b = node ("b", 0), c = node ("c", 1);
    List<ValueNode> list = new ArrayList<ValueNode> (Arrays.asList (a, b, c));
    Collections.sort (list, new ItemComparator ());
    assertEquals (Arrays.asList (b, c, a), list);
  }

  private static ValueNode node (String name, int order)
  { ValueNode n = new TextItem2 (name);
    n.setOrder (order);
    return n;
  }
}
