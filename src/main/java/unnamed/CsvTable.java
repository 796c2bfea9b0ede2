/*
 * Loads a CSV file into headers and rows, and derives one unique output file name per row for the
 * CSV print and export commands. The constructor reads the file first, puts empty tables in place
 * on failure, and then builds the names. All getters rely on that order and index rows from 0 to
 * getRowCount()-1.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.beltavia.app.tool.StringUtil;

class CsvTable
{
   private String[] headers;
   private String[][] rows;
   private String[] outputNames;
   private String fileName;
   
   public CsvTable(String csvPath, String qdfPath)
   {
      this.fileName = new File(qdfPath).getName();      
      if ( !readCsv(csvPath) || this.headers == null )
      {
         // A failed read or an empty file gives no rows.
         this.headers = new String[0];
         this.rows = new String[0][];
      }
      buildOutputNames();
   }
   
   /**
    * Names come from the "[QDF_file_name]" column when there is one; otherwise they are the
    * template name with the 1-based row number as a suffix. A blank cell also gets the template
    * name with its row number. After that, every other name equal to name i, ignoring case, gets a
    * counter suffix. Example: for a, A, a the first keeps its name, and the other two get suffixes
    * 1 and 2 from addNumberSuffix.
    */
   private void buildOutputNames()
   {      
      this.outputNames = new String[getRowCount()];
      int outputIndex = findFileNameColumn();
      
      if ( outputIndex != -1 )
      {
         String[] names = getColumnValues(outputIndex);

         for (int i=0; i < names.length; i++)
         {
            if ( StringUtil.isBlank(names[i]) )
               names[i] = StringUtil.addNumberSuffix(fileName, i+1);
         }
         
         for (int i=0; i < names.length; i++)
         {
            int sameIndex = 0;
            
            for (int j=0; j < names.length; j++)
            {
               if ( j == i )
                  continue;
               else if ( names[i].equalsIgnoreCase(names[j]) )
               {
                  sameIndex++;
                  names[j] = StringUtil.addNumberSuffix(names[j], sameIndex);
               }
            }
         }
         
         for (int i=0; i < outputNames.length; i++)
         {
            outputNames[i] = names[i];
         }         
      }
      else
      {
         for (int i=0; i < getRowCount(); i++)
         {
            outputNames[i] = StringUtil.addNumberSuffix(fileName, i+1);
         }         
      }
   }
   
   /**
    * Matching ignores case, and the first matching column wins; returns -1 when no column matches.
    */
   private int findFileNameColumn()
   {
      for (int i=0; i < headers.length; i++)
      {
         if ( "[QDF_file_name]".equalsIgnoreCase(headers[i]) )
            return i;
      }
      
      return -1;
   }

   /**
    * Requires every row to have a cell at index.
    */
   private String[] getColumnValues(int index)
   {
      List<String> fields = new ArrayList<String>();
      
      for (int i=0; i < getRowCount(); i++)
      {
         fields.add(rows[i][index]);
      }
      
      return fields.toArray(new String[0]);
   }
   
   /**
    * Returns false when the reader is not ready or any read throws. rowNum then gives how many
    * data rows were read before the error. The reader is closed in either case. On false, rows may
    * be unset, and the constructor replaces both arrays.
    */
   private boolean readCsv(String csvPath)
   {
      CsvReader reader = null;
      int rowNum = 0;
      
      try
      {
         reader = DocumentData.createReader(csvPath);
         
         if ( !reader.isReady() )
            return false;   
         
         this.headers = reader.readHeaders();
         
         List<String[]> table = new ArrayList<String[]>();
         
         while (reader.hasNextRow())
         {
            String[] row = reader.readRow();
            table.add(row);
            
            rowNum++;
         }
         
         this.rows = table.toArray(new String[0][]);
         
         return true;
      }
      catch (Throwable e)
      {
         System.err.println("Error: Failed to read row " + rowNum + " of CSV file " + csvPath);
         return false;
      }
      finally
      {
         if ( reader != null )
            reader.close();
      }
   }
   
   public String[] getHeaders()
   {
      return this.headers;
   }
   
   public int getRowCount()
   {
      return this.rows.length;
   }
   
   public String[] getRow(int rowIndex)
   {
      return this.rows[rowIndex];
   }
   
   public String getOutputName(int rowIndex)
   {
      return this.outputNames[rowIndex];
   }
}
