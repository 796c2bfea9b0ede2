/*
 * Collects integers from a "|"-separated string into a list owned by the caller, skipping values
 * already present so that the list holds each number once.
 */
package unnamed;

import java.util.List;

public class IntListParser {
  /**
   * Adds the distinct integers of a "|"-separated list to the given list.
   */
  protected static void parseIntList(String strIntList, List alIntList) {

    if (strIntList != null && strIntList.length() > 0 && alIntList != null) {
      // Example: "3|1|3" adds 3 and then 1. An entry that is not an integer, such as an empty one
      // from "1||2", throws NumberFormatException, and the entries before it stay added.
      String[] arrInt = strIntList.split("\\|");

      if (arrInt != null) {
        for (int i = 0; i < arrInt.length; i++) {
          if (arrInt[i] != null) {
            Integer iPage = new Integer(arrInt[i]);
            if (alIntList.indexOf(iPage) == -1) {
              alIntList.add(iPage);
            }
          }
        }
      }
    }
  }
}
