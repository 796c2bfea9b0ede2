/*
 * Holds three package-visible int values and has no behavior.
 */
package unnamed;

class IntTriple
{
  int first;

  int second;

  int third;
};
