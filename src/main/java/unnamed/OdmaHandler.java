package unnamed;

import info.melvovik.odmjni100.OdmJniApp;
import info.melvovik.odmjni100.OdmJniBind;
import info.melvovik.practical100.OdmConnection;
import info.melvovik.practical100.OdmError;

import java.util.logging.Logger;

/**
 * One document of an ODMA document management system, reached through the native binding
 * OdmJniBind. Where the native library can't load, no system is available and no document is
 * found: the paths stay null and nothing is opened, saved or committed.
 */
public class OdmaHandler
{
   private static final Logger LOG = Logger.getLogger(OdmaHandler.class.getName());

   /** ODMA document ids start with this prefix, e.g. "::ODMA\DMS\1234". */
   private static final String ODMA_PREFIX = "::ODMA\\";
   private static final String APP_NAME = "SFViewer";

   private static OdmConnection connection = null;
   private static boolean connected = false;

   private String documentId = null;
   private String fileName = null;
   private boolean saved = false;

   public OdmaHandler()
   {
   }

   /**
    * True only when the native binding connects to a document management system.
    */
   public static synchronized boolean isAvailable()
   {
      if (!connected)
      {
         connected = true;
         try
         {
            connection = OdmJniBind.application(APP_NAME);
         } catch (UnsatisfiedLinkError e)
         {
            LOG.info("ODMA not available: " + e.getMessage());
         } catch (NoClassDefFoundError e)
         {
            LOG.info("ODMA not available: " + e.getMessage());
         } catch (OdmError e)
         {
            LOG.info("ODMA not available: " + e);
         }
      }
      return connection instanceof OdmJniApp;
   }

   /**
    * Drops the connection to the document management system.
    */
   public static synchronized void shutdown()
   {
      connection = null;
      connected = false;
   }

   public static boolean isOdmaDocument(String path)
   {
      return path != null && path.startsWith(ODMA_PREFIX);
   }

   /**
    * The last part of an ODMA document id, e.g. "1234" for "::ODMA\DMS\1234".
    */
   public static String getDisplayName(String path)
   {
      return path.substring(path.lastIndexOf('\\') + 1);
   }

   /**
    * The text that names a path in messages.
    */
   public static String describe(String path)
   {
      return isOdmaDocument(path) ? getDisplayName(path) : path;
   }

   public static String normalizePath(String path)
   {
      return path != null ? path.trim() : null;
   }

   /**
    * Opens the document with the given id; false when no system holds it. The binding gives no
    * document access yet, so no document is found.
    */
   public boolean open(String id)
   {
      return false;
   }

   /**
    * The local file of the open document, or null.
    */
   public String getPath()
   {
      return fileName;
   }

   /**
    * The local file a new document is saved to, or null when the system gave none.
    */
   public String getSavePath()
   {
      return isAvailable() ? fileName : null;
   }

   /**
    * Without a document management system the user picks files in the normal file chooser.
    */
   public boolean isBrowse()
   {
      return !isAvailable();
   }

   public boolean isSaved()
   {
      return saved;
   }

   public String getFileName()
   {
      return fileName;
   }

   public String getDocumentPath()
   {
      return documentId;
   }

   public String getRecentPath()
   {
      return documentId;
   }

   public String getDocumentName()
   {
      return documentId != null ? getDisplayName(documentId) : null;
   }

   /**
    * Hands the saved file back to the system; false when there is no document.
    */
   public boolean commit()
   {
      saved = documentId != null && isAvailable();
      return saved;
   }

   public void close()
   {
      documentId = null;
      fileName = null;
      saved = false;
   }

   /**
    * True when both handlers hold the same document.
    */
   public boolean matches(OdmaHandler other)
   {
      return documentId != null && documentId.equalsIgnoreCase(other.documentId);
   }
}
