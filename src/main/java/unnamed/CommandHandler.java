/*
 * Turns startup command arguments into queued work. Most commands check their argument array and
 * expand a wildcard, a folder or an explicit list into source paths. They then check or create the
 * destination, queue one task or job per source through Workbench, and return true once everything
 * is queued. The license methods write the encoded key and company name to Workbench preferences,
 * and isLicensed and getLicenseText read them back. Argument and file errors are printed to
 * standard error and make the command return false.
 */
package unnamed;

import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.License;
import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.startup.StartupArguments;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public class CommandHandler
{
   private boolean registered = false;   
      
   public CommandHandler()
   {
   }

   /**
    * Reads the first line of the file at the register-license path as the encoded key. The key and
    * the company given on the command line are stored in preferences only when checkLicense
    * accepts them. A failed read prints the stack trace and returns without storing anything.
    */
   public void registerLicense(StartupArguments args)
   {
      String companyName = null;
      String fileName = null;
      String encodedKey = null;
      License license = null; 

      try
      {
         fileName = args.getRegisterLicensePath();
         BufferedReader reader = new BufferedReader(new FileReader(fileName));
         encodedKey = reader.readLine();
      }
      catch (Exception ex)
      {
        ex.printStackTrace(System.err);
        System.err.println("License registration failed.");
        return;
      }
      
      companyName = args.getRegisterCompany();      
      license = new License(encodedKey);
      // Passing true prints the reason for a rejection to standard error.
      boolean isLicensed = checkLicense(license, companyName, true); 
      
      if ( isLicensed )
      {             
         Preferences prefs = Workbench.getPreferences();
         
         // Preferences.put throws on a null value, so a blank or null value is stored as the empty
         // string.
         if ( StringUtil.isNotBlank(encodedKey))
            prefs.put("license_key_encoded", encodedKey);
         else
            prefs.put("license_key_encoded", "");
         
         if ( StringUtil.isNotBlank(companyName) )
            prefs.put("license_company_name", companyName);
         else
            prefs.put("license_company_name", "");
         
         System.err.println("License has been successfully registered.");
      }
      return;
   }
   
   /**
    * Rechecks the stored key and company on every call, without messages. When nothing is stored,
    * both default to "" and the result is false, because the blank company fails the check.
    */
   public boolean isLicensed()
   {
      Preferences prefs = Workbench.getPreferences();
      String encodedKey = prefs.get("license_key_encoded", "");
      String companyName = prefs.get("license_company_name", ""); 
      boolean isLicensed = checkLicense(new License(encodedKey), companyName, false); 
      return isLicensed;
   }
   
   /**
    * With includeKey true, the text is "Licensed to: <company>", then a blank line, then "License
    * key: <key>". When not licensed, the fixed banner is returned whatever includeKey is.
    */
   public String getLicenseText(boolean includeKey)
   {
      StringBuffer sb = new StringBuffer();
      
      boolean isPurchased = isLicensed();
      if ( isPurchased )
      {
         Preferences prefs = Workbench.getPreferences();
         String encodedKey = prefs.get("license_key_encoded", "");
         String companyName = prefs.get("license_company_name", "");
         
         sb.append("Licensed to: " + companyName);
                  
         if ( includeKey )
         {
            sb.append("\n\n");
            sb.append("License key: " + encodedKey);
         }         
      }
      else
      {         
         sb.append(">>>> Not licensed. <<<<");
      }
      
      return sb.toString();
   }
   
   /**
    * Checks in order: the product level, then that neither the given company nor the license's
    * company is blank, then a case-insensitive match, so "abc" matches "ABC". Only the
    * product-level and mismatch failures print a message, and only when doPrintMessage is set.
    * Blank names fail silently. Any exception is printed and gives false.
    */
   private boolean checkLicense(License license, String companyName, boolean doPrintMessage)
   {
      try
      {
         if ( !license.isValidProductLevel() )
         {
            if ( doPrintMessage )
               System.err.println("License registration failed. Error: Incorrect product level.");
            return false;
         }
      
              
         if ( !StringUtil.isNotBlank(companyName) )
            return false;
      
         if ( !StringUtil.isNotBlank(license.getCompanyName()) )
            return false;
      
         boolean isMatched = license.getCompanyName().equalsIgnoreCase(companyName);
      
         if ( !isMatched )
         {
            if ( doPrintMessage )
               System.err.println("License registration failed. Error: License does not match company name.");
            return false;      
         }
         
         return true;
      }
      catch (Exception ex)
      {
         ex.printStackTrace(System.err);
         return false;
      }
   }
   
   /**
    * Queues a print task for each given file, or for each file matched by a wildcard in the first
    * argument. The last argument is taken as a printer name when no file exists at that path.
    * Example: ["a.txt", "b.txt", "Office"] with no file named Office queues two tasks for printer
    * Office.
    */
   public boolean printFiles(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      if ( argArray == null || argArray.length < 1 )
      {
         System.err.println("Error: This command requires at least 1 argument.");
         return false;
      }

      String printerName = null;
      int fileCount = argArray.length;
      
      // Optional printer
      if (isMissingPath(argArray[argArray.length-1]))
      {
         // The last argument is read as a printer name only because no file exists at that path. A
         // misspelled last file name is therefore reported as an unknown printer.
         printerName = argArray[argArray.length-1];
         fileCount = argArray.length -1;

         if ( !FormPrinter.printerExists(printerName))
         {
            System.err.println("Error: Printer '" + printerName + "' does not exist.");
            // Unlike the other argument errors, an unknown printer also exits the application.
            Workbench.exitApplication();
            return false;
         }
      }
      
      String[] fileArray = null;
      
      // Only the first argument is tested for a wildcard; when it is one, any further file
      // arguments are ignored.
      if ( WildcardFilter.isWildcard(argArray[0]) )
      {
         fileArray = expandWildcard(argArray[0]);
      }
      else
      {
         fileArray = new String[fileCount];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i];
         }
      }
      
      for (int i=0; i < fileArray.length; i++)
      {
         Workbench.queueStartup(new PrintFileTask(fileArray[i], printerName));
      }
      
      return true;
   }
   
   /**
    * Converts files to PDF, with the last argument as the output. For several sources that
    * argument must be a writable folder, and each output is the source name with its extension
    * replaced by .pdf. Example: ["in/a.txt", "out"] with out a folder gives out/a.pdf. A single
    * source may instead name its output file directly.
    */
   public boolean renderToPdf(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      if ( argArray == null || argArray.length < 2 )
      {
         System.err.println("Error: This command requires 2 arguments.");
         return false;
      }
      
      String[] fileArray = null;
      boolean isDirectory = false;
      
      if ( WildcardFilter.isWildcard(argArray[0]) )
      {
         fileArray = expandWildcard(argArray[0]);
      }
      else
      {
         fileArray = new String[argArray.length-1];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i];
         }
      }
      
      File f = new File(argArray[argArray.length-1]);
      
      // The folder check, which also creates the folder, runs only for several sources. A single
      // source aimed at a path that does not exist is given that path as its output file.
      if ( fileArray.length > 1 )
      {
         boolean ok = isWritableFolder(f);
         if ( !ok )
            return false;
      }
      
      // This runs after isWritableFolder, so a folder that call just created counts as a
      // directory.
      isDirectory = f.isDirectory();
      
      String outputPath = null;      
      
      for (int i=0; i < fileArray.length; i++)
      {
         if ( isDirectory )
         {
            File source = new File(fileArray[i]);
            String fileName = source.getName();
            // Only the extension at the end of the name is replaced with .pdf.
            fileName = fileName.replaceAll(CopyrightText.getExtensionPattern(fileName), ".pdf");
            outputPath = new File(f, fileName).getAbsolutePath();
         }
         else
            outputPath = f.getAbsolutePath();

         Workbench.queueStartup(new PdfConversionTask(fileArray[i], outputPath));
      }
      
      return true;         
   }
      
   
   /**
    * Returns true when the trimmed path does not exist as a file or folder, or when checking it
    * throws. Callers use this to treat the last argument as a printer name.
    */
   private static boolean isMissingPath(String fileName)
   {
      try
      {
         File f = new File(fileName.trim());
         
         if ( f != null && f.exists() )
            return false;
         else
            return true;
      }
      catch (Throwable ignored)
      {}
      
      return true;
   }   
   
   /**
    * Lists the parent folder of the pattern through WildcardFilter. Only plain files are kept, as
    * absolute paths. A bare pattern lists the working folder; a missing folder gives no files.
    */
   private static String[] expandWildcard(String fileName)
   {
      // getAbsoluteFile gives a bare pattern such as "*.txt" a parent folder, so getParentFile
      // does not return null.
      File f = new File(fileName.trim()).getAbsoluteFile();
      File folder = f.getParentFile();
      
      WildcardFilter filter = new WildcardFilter(f.getName());
      // listFiles returns null when the folder is missing or cannot be read, hence the empty
      // fallback.
      File[] numberedFiles = folder.listFiles(filter);
      if ( numberedFiles == null )
         numberedFiles = new File[0];

      List<String> list = new ArrayList<String>();
      
      for (int i=0; i < numberedFiles.length; i++)
      {
         if ( numberedFiles[i] != null && !numberedFiles[i].isDirectory() )
            list.add(numberedFiles[i].getAbsolutePath());
      }
      
      return list.toArray(new String[0]);
   }
   
  
   private static boolean isFolder(String fileName)
   {
      File f = new File(fileName.trim());
      return f.isDirectory();
   }
   
   /**
    * Lists only the plain files directly inside the folder, as absolute paths; subfolders are
    * skipped, not searched. Callers reach this only after isFolder returned true.
    */
   private static String[] listFolderFiles(String fileName)
   {
      File folder = new File(fileName.trim());
      File[] files = folder.listFiles();     

      List<String> list = new ArrayList<String>();
      
      for (int i=0; i < files.length; i++)
      {
         if ( files[i] != null && !files[i].isDirectory() )
            list.add(files[i].getAbsolutePath());
      }
      
      return list.toArray(new String[0]);
   }
   
   
   
   /**
    * Fills the template named by the first argument with each data file from the second argument,
    * which may be a wildcard, a folder or the start of an explicit list. A trailing printer name
    * is optional, as in printFiles. Example: ["form", "d1", "d2", "P"] with no file P queues d1
    * and d2 for printer P.
    */
   public boolean fillTemplates(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 2 )
      {
         System.err.println("Error: This command requires at least 2 arguments.");
         return false;
      }

      String masterPath = argArray[0];
      
      File f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      } 
            
      String printerName = null;
      int fileCount = argArray.length;

      // Optional printer
      if ( isMissingPath(argArray[argArray.length-1]) )
      {
         // The template argument is never checked here as a printer, because it was already shown
         // to exist.
         printerName = argArray[argArray.length-1];
         fileCount = argArray.length -1;

         if ( !FormPrinter.printerExists(printerName) )
         {
            System.err.println("Error: Printer '" + printerName + "' does not exist.");
            Workbench.exitApplication();
            return false;
         }
      }

      String[] fileArray = null;
        
      if ( WildcardFilter.isWildcard(argArray[1]) )
      {
         fileArray = expandWildcard(argArray[1]);
      }
      // Expand folder of FDFE files
      else if ( isFolder(argArray[1]) )
      {
         fileArray = listFolderFiles(argArray[1]);
      }
      // List of individual files
      else
      {
         // fileCount already leaves out a printer argument, and subtracting one more leaves out
         // the template. Arguments 1 to fileCount-1 are therefore the data files.
         fileArray = new String[fileCount -1];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i+1];
         }
      }

      for (int i=0; i < fileArray.length; i++)
      {
         Workbench.queueMergeTask(new PrintTemplateTask(masterPath, fileArray[i], printerName));
      }

      return true;
   }
   
   /**
    * Takes the same inputs as fillTemplates, but the last argument is a destination folder, which
    * is checked and created. Every queued task receives the folder's absolute path, not a name per
    * file.
    */
   public boolean fillTemplatesToFile(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 3 )
      {
         System.err.println("Error: This command requires 3 arguments.");
         return false;
      }
      
      String masterPath = argArray[0];
      
      File f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      } 
      
      String[] fileArray = null;
        
      if ( WildcardFilter.isWildcard(argArray[1]) )
      {
         fileArray = expandWildcard(argArray[1]);
      }
      // Expand folder of FDFE files
      else if ( isFolder(argArray[1]) )
      {
         fileArray = listFolderFiles(argArray[1]);
      }
      // List of individual files
      else
      {
         // Subtracting 2 drops the template at index 0 and the destination at the end.
         fileArray = new String[argArray.length -2];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i+1];
         }
      }
      
      File destination = new File(argArray[argArray.length-1]);
      
      boolean ok = isWritableFolder(destination);
      if ( !ok )
         return false;
         
      for (int i=0; i < fileArray.length; i++)
      {         
         String outputPath = destination.getAbsolutePath();
         Workbench.queueMergeTask(new TemplateFileTask(masterPath, fileArray[i], outputPath));
      }
      
      return true;
   }
   
   /**
    * Works like fillTemplatesToFile, but each data file gets its own output in the destination:
    * its name with the extension replaced by .pdf. Example: data/r1.txt gives out/r1.pdf.
    */
   public boolean fillTemplatesToFolder(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 3 )
      {
         System.err.println("Error: This command requires 3 arguments.");
         return false;
      }
      
      String masterPath = argArray[0];
      
      File f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      } 
      
      String[] fileArray = null;
        
      if ( WildcardFilter.isWildcard(argArray[1]) )
      {
         fileArray = expandWildcard(argArray[1]);
      }
      // Expand folder of FDFE files
      else if ( isFolder(argArray[1]) )
      {
         fileArray = listFolderFiles(argArray[1]);
      }
      // List of individual files
      else
      {
         fileArray = new String[argArray.length -2];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i+1];
         }
      }
      
      File destination = new File(argArray[argArray.length-1]);
      
      boolean ok = isWritableFolder(destination);
      if ( !ok )
         return false;
         
      for (int i=0; i < fileArray.length; i++)
      {
         File source = new File(fileArray[i]);
         String fileName = source.getName();
         
         fileName = fileName.replaceAll(CopyrightText.getExtensionPattern(fileName), ".pdf");
         String outputPath = new File(destination, fileName).getAbsolutePath();
         Workbench.queueMergeTask(new TemplatePdfTask(masterPath, fileArray[i], outputPath));
      }
      
      return true;
   }
   
   /**
    * Combines the sources into one destination file, named by the last argument. Its parent
    * folders are created and any existing file there is deleted before anything is queued. One
    * CombineJob is queued per source, carrying the source's position, and all of them share the
    * output path.
    */
   public boolean combineFiles(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();

      if ( argArray == null || argArray.length < 2 )
      {
         System.err.println("Error: This command requires at least 2 arguments.");
         return false;
      }

      String[] fileArray = null;
      
      if ( WildcardFilter.isWildcard(argArray[0]) )
      {
         fileArray = expandWildcard(argArray[0]);
      }
      // Expand folder of FDFE files
      else if ( isFolder(argArray[0]) )
      {
         fileArray = listFolderFiles(argArray[0]);
      }
      // List of individual files
      else
      {
         // An explicit list is every argument except the last, which is the destination.
         fileArray = new String[argArray.length -1];
         for (int i=0; i < fileArray.length; i++)
         {
            fileArray[i] = argArray[i];
         }
      }
      
      File destination = new File(argArray[argArray.length-1]).getAbsoluteFile();
      // Because of the getAbsoluteFile call above, getParentFile is not null even for a bare file
      // name.
      destination.getParentFile().mkdirs();
      
      if ( destination.isDirectory() )
      {
         System.err.println("Error: Destination cannot be a folder.");
         return false;
      }
      
      destination.delete(); // In case the destination file already exists
      
      for (int i=0; i < fileArray.length; i++)
      {         
         String outputPath = destination.getAbsolutePath();

         CombineJob job = new CombineJob(fileArray[i], outputPath, i);
         Workbench.queueJob(job);
      }
      
      return true;
   }
   
   
   /**
    * Both the template and the CSV file must exist. One PrintJob is queued per CSV data row,
    * carrying the headers, the row values and the row's output name. The optional third argument
    * is the printer name; without it the printer is null.
    */
   public boolean printCsvRows(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 2 )
      {
         System.err.println("Error: This command requires at least 2 arguments.");
         return false;
      }
      
      File f = null;
      
      String masterPath = argArray[0];
      f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      }
      
      String csvPath = argArray[1];
      f = new File(csvPath);
      
      if ( f == null || !f.exists() )
      {
         System.err.println("Error: Incorrect CSV file path.");
         return false;
      }
      
      String printerName = null;
      if ( argArray.length > 2 )
         printerName = argArray[2];
      
      CsvTable csv = new CsvTable(csvPath, masterPath);
      
      for (int i=0; i < csv.getRowCount(); i++)
      {
         PrintJob job = new PrintJob(masterPath, i, csv.getHeaders(), csv.getRow(i), csv.getOutputName(i), printerName);
         Workbench.queueJob(job);
      }

      return true;
   }
      
   
   /**
    * Exports each CSV row to a file inside the target folder, which is the third argument and is
    * created if needed. Each file is named by the row's output name from CsvTable.
    */
   public boolean exportCsvRows(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 3 )
      {
         System.err.println("Error: This command requires 3 arguments.");
         return false;
      }
      
      File f = null;
      
      String masterPath = argArray[0];
      f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      }
      
      String csvPath = argArray[1];
      f = new File(csvPath);
      
      if ( f == null || !f.exists() )
      {
         System.err.println("Error: Incorrect CSV file path.");
         return false;
      }
      
      String targetFolder = argArray[2];
      
      if ( !(isWritableFolder(new File(argArray[2]))) )
         return false;
            
      CsvTable csv = new CsvTable(csvPath, masterPath); 
         
      for (int i=0; i < csv.getRowCount(); i++)
      {
         String fileName = csv.getOutputName(i);
         File target = new File(targetFolder, fileName);
         // Output names come from the CSV contents, so a name such as "../x" or an absolute path
         // could resolve outside the folder. Such rows are reported and skipped, and the remaining
         // rows are still queued.
         if ( !isInsideFolder(new File(targetFolder), target) )
         {
            System.err.println("Error: Output file name '" + fileName + "' is outside the destination folder.");
            continue;
         }
         String outputFile = target.getAbsolutePath();
         
         FileExportJob job = new FileExportJob(masterPath, i, csv.getHeaders(), csv.getRow(i), outputFile);
         Workbench.queueJob(job);
      }
      
      return true;
   }
   
   
   /**
    * Works like exportCsvRows, but each output name has its extension replaced by .pdf before the
    * folder check, and a PathExportJob is queued. Example: a row named "r1.txt" is written as
    * "r1.pdf".
    */
   public boolean exportCsvRowsAsPdf(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();
      
      if ( argArray == null || argArray.length < 3 )
      {
         System.err.println("Error: This command requires 3 arguments.");
         return false;
      }
      
      File f = null;
      
      String masterPath = argArray[0];
      f = new File(masterPath);
      
      if ( f == null || !f.exists())
      {
         System.err.println("Error: Incorrect QDF template path.");
         return false;
      }
      
      String csvPath = argArray[1];
      f = new File(csvPath);
      
      if ( f == null || !f.exists() )
      {
         System.err.println("Error: Incorrect CSV file path.");
         return false;
      }
      
      String targetFolder = argArray[2];
      
      if ( !(isWritableFolder(new File(argArray[2]))) )
         return false;
            
      CsvTable csv = new CsvTable(csvPath, masterPath); 
      
      for (int i=0; i < csv.getRowCount(); i++)
      {
         String fileName = csv.getOutputName(i);
         fileName = fileName.replaceAll(CopyrightText.getExtensionPattern(fileName), ".pdf");
         File target = new File(targetFolder, fileName);
         if ( !isInsideFolder(new File(targetFolder), target) )
         {
            System.err.println("Error: Output file name '" + fileName + "' is outside the destination folder.");
            continue;
         }
         String outputFile = target.getAbsolutePath();
         
         PathExportJob job = new PathExportJob(masterPath, i, csv.getHeaders(), csv.getRow(i), outputFile);
         Workbench.queueJob(job);         
      }
      
      return true;
   }

   
   /**
    * Compares canonical paths, so ".." segments and symbolic links are resolved first. Adding the
    * separator keeps "/out2/x" from passing as inside "/out". An I/O error while resolving counts
    * as outside.
    */
   private static boolean isInsideFolder(File folder, File file)
   {
      try
      {
         String base = folder.getCanonicalPath();
         String path = file.getCanonicalPath();
         String prefix = base.endsWith(File.separator) ? base : base + File.separator;
         return path.startsWith(prefix);
      }
      catch (IOException ex)
      {
         return false;
      }
   }
   
   /**
    * Creates the folder if needed, then shows that it is writable by creating and deleting a probe
    * file named "EmptyTestFile.txt". If the delete fails, the probe is marked for deletion when
    * the JVM exits. Each failure prints its reason and returns false.
    */
   private static boolean isWritableFolder(File folder)
   {
      folder.mkdirs();
            
      if ( !folder.isDirectory() )
      {
         System.err.println("Error: Destination should be a folder.");
         return false;
      }
               
      if ( !folder.exists() )
      {
         System.err.println("Error: Unable to create destination folder.");
         return false;                 
      }
      
      boolean isWritable = false;
      
      try
      {
         File newFile = new File(folder, "EmptyTestFile.txt");
         newFile.createNewFile();
         // This tests existence instead of using the result of createNewFile, so a probe file left
         // from an earlier run still counts as writable.
         isWritable = (newFile.exists()); 
         boolean ok = newFile.delete();
         if ( !ok )
            newFile.deleteOnExit();    
      }
      catch (Exception ex)
      {
          System.err.println("Error: Unable to test destination folder: " + ex.getMessage());
      }
      
      if ( !isWritable )
      {
         System.err.println("Error: Unable to create files in destination folder.");
         return false;
      }

      return true;
   }
   
   
   /**
    * The first argument is a license file whose first line is the key. The second must be a
    * wildcard or a folder. When the license passes the check, each type 1 file is unlocked,
    * smoothing is turned off, the license company is written into it, and it is saved. Always
    * returns false.
    */
   public boolean stampLicense(StartupArguments args)
   {
      String[] argArray = args.getArgumentArray();

      if ( argArray == null || argArray.length < 2 )
      {
         System.err.println("Error: This command requires at least 2 arguments.");
         return false;
      }
           
      License lic = null;
      
      File f = new File(argArray[0]);
            
      BufferedReader reader = null;
      String encodedKey = null;
      
      try
      {
         reader = new BufferedReader(new FileReader(f));
 
         encodedKey = reader.readLine();
         reader.close();
         reader = null;
      }
      catch (Exception ex)
      {
         System.err.println("Failed to open license. File: " + argArray[0] + ". Error: " + ex);         
         return false;
      }
      
      // The company passed to checkLicense is taken from the license itself. The match therefore
      // always holds, and only the product level and a non-blank company name decide the result.
      lic = new License(encodedKey);
      // Files are unlocked only under a licence that passes the check.
      if ( !checkLicense(lic, lic.getCompanyName(), true) )
         return false;
            
      
      String[] srcFiles = null;
      
      // Unlike the other commands, this one does not accept an explicit file list. If the second
      // argument is neither a wildcard nor a folder, srcFiles stays null and only a message is
      // printed.
      if ( WildcardFilter.isWildcard(argArray[1]) )
      {
         srcFiles = expandWildcard(argArray[1]);
         
      }
      // Expand folder of FDFE files
      else if ( isFolder(argArray[1]) )
      {
         srcFiles = listFolderFiles(argArray[1]);  
      }
      
      if ( srcFiles != null )
      {
         for (int i=0; i < srcFiles.length; i++)
         {
            try
            {
               SourceStream src = new SourceStream(srcFiles[i]);
            
               // Only type 1 is read into the packet. Type 2 gets its own message, and any other
               // type falls through without being read.
               int docType = Document2.analyzeDocument(src);
            
               Document2 packet = new Document2(null);
            
               switch(docType)
               {
                  case 1:
                     packet.readFile(src);
                     break;
                  
                  case 2:
                     System.err.println("Unable to read QDFE file: " + srcFiles[i]);
                     break;
               }
            
               if ( packet.getLayout() != null )
               {
                  Project drawing = packet.getLayout();
                  
                  drawing.setSmooth(false);
                  drawing.setLocked(false);
                  
                  drawing.getSettings().setCreator(lic.getCompanyName());
                  
                  packet.save();
                  
                  System.out.println("Done: " + srcFiles[i]);
               }
               else
                  System.err.println("Failed to open file: " + srcFiles[i]);
            }
            catch (Exception ex)
            {
               // An error on one file is printed, and the loop goes on with the next file.
               System.err.println("File " + srcFiles[i] + "; Error: " + ex);
            }
         }
      }
      else
         System.err.println("srcFile is null");
         
      return false;
   }
}
