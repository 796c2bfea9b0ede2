package unnamed;

import info.melvovik.odmjni100.OdmJniBind;
import info.melvovik.practical100.OdmConnection;
import info.melvovik.practical100.OdmError;

import java.util.logging.Logger;

/**
 * One document of an ODMA document management system, reached through the connection the
 * native binding OdmJniBind hands out. Where the native library can't load, no system is
 * available: no document is found, the paths stay null and nothing is opened, saved or committed.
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
    * True when the native binding loads and connects to a document management system.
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
            LOG.info("ODMA not available: " + e.getMessage());
         }
      }
      return connection != null;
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
    * Opens the document with the given id; false when no system holds it.
    */
   public boolean open(String id)
   {
      if (id == null || !isAvailable())
      {
         return false;
      }
      try
      {
         fileName = connection.openDoc(id);
         documentId = id;
      } catch (OdmError e)
      {
         LOG.info("Can't open " + id + ": " + e.getMessage());
         return false;
      }
      return fileName != null;
   }

   /**
    * The local file of the open document. A handler without a document first lets the user
    * select one in the system; null when there is none.
    */
   public String getPath()
   {
      if (documentId == null && isAvailable())
      {
         try
         {
            open(connection.selectDoc());
         } catch (OdmError e)
         {
            LOG.info("Can't select a document: " + e.getMessage());
         }
      }
      return fileName;
   }

   /**
    * The local file a document is saved to. A handler without a document first has the system
    * create a new one; null when the system gave none.
    */
   public String getSavePath()
   {
      if (documentId == null && isAvailable())
      {
         try
         {
            open(connection.newDoc());
         } catch (OdmError e)
         {
            LOG.info("Can't create a document: " + e.getMessage());
         }
      }
      return fileName;
   }

   /**
    * Without a document management system the user picks files in the normal file chooser.
    */
   public boolean isBrowse()
   {
      return !isAvailable();
   }

   /**
    * True once the system has taken the written file (committing it if not yet done).
    */
   public boolean isSaved()
   {
      return saved || commit();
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
    * Hands the saved file back to the system; false when there is no document or the system
    * refuses it.
    */
   public boolean commit()
   {
      saved = false;
      if (documentId != null && isAvailable())
      {
         try
         {
            connection.saveDoc(documentId);
            saved = true;
         } catch (OdmError e)
         {
            LOG.info("Can't save " + documentId + ": " + e.getMessage());
         }
      }
      return saved;
   }

   /**
    * Releases the document in the system.
    */
   public void close()
   {
      if (documentId != null && isAvailable())
      {
         try
         {
            connection.closeDoc(documentId);
         } catch (OdmError e)
         {
            LOG.info("Can't close " + documentId + ": " + e.getMessage());
         }
      }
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
