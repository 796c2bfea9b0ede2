/*
 * A growable list of primitive ints backed by an array; add appends at size. The growth step
 * doubles after each growth until it is at least 500.
 */
package unnamed;

import java.io.Serializable;

public class IntList implements Serializable 
{   
   int capacity = 25;
   int growth = 25;   
   int size = 0;
   private int adata[] = new int[capacity];
   
   @Override
   public void finalize()
   {
      adata = null;
   }
   
   public IntList()
   {
   }
   
   public IntList(int maxCap)
   {
      capacity = maxCap;
      adata = new int[capacity];
   }
   
   public final int get(int index)
   {
      // Reading at or beyond capacity grows the array instead of throwing, so such reads return 0.
      if (index >= capacity)
         ensureCapacity(index);
      return adata[index];
   }

   public final void add(int value)
   {
      ensureCapacity(size);
      adata[size++] = value;
   }
   
   private final void ensureCapacity(int index)
   {
      if (index >= capacity)
      {
         int oldCap = capacity;
         capacity += growth;
         // If one step is not enough, the capacity jumps past the index: capacity 25, growth 25
         // and index 100 give 50, then 100+25+2=127.
         if (capacity <= index)
            capacity = index + growth+ 2;
         int oldData[] = adata;
         adata = new int[capacity];
         System.arraycopy(oldData,0,adata,0,oldCap);
         if ( growth < 500)
            growth *= 2;
      }
   }
}
