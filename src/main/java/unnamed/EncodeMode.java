/*
 * A type-safe enumeration with exactly three instances; the constructor is private and equals is
 * inherited, so identity comparison distinguishes the modes.
 */
package unnamed;

public final class EncodeMode
{
   public static final EncodeMode ALWAYS = new EncodeMode("always");
   public static final EncodeMode NEVER = new EncodeMode("never");
   public static final EncodeMode NOT_ENCODABLE = new EncodeMode("not encodeable");

   private final String label;

   private EncodeMode(String label)
   {
      this.label = label;
   }

   @Override
   public String toString()
   {
      return label;
   }
}
