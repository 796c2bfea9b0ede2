/*
 * A mutable pair of name and value strings tied to a fixed DocumentData owner.
 */
package unnamed;

class NameValuePair
{
   public String name;
   public String value;
   final DocumentData owner;

   public NameValuePair(DocumentData owner, String aname, String avalue)
   {
      this.owner = owner;
      name = aname;
      value = avalue;
   }
}
