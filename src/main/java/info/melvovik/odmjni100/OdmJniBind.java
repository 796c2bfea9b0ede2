/*
 * Binds Java to a native library, which is loaded once when the class initializes, and turns
 * native handles into OdmConnection objects. Each application call gets a long from native code
 * that is either an interface reference or a status code held in bits 0 to 4. appRaiser falls back
 * to OdmNullBind when there is no reference; otherwise it wraps the reference in OdmJniApp and
 * then frees the native handle.
 */
package info.melvovik.odmjni100;

import info.melvovik.practical100.OdmConnection;
import info.melvovik.practical100.OdmError;
import info.melvovik.practical100.OdmNullBind;

import java.awt.Window;

public class OdmJniBind {

    static {
        //
        // Load the jni die Verbindung von Java zu C und umgekehrt
        //
        System.loadLibrary("odmjni100");
    }

    private static native int jniVersion();

    // liefert den Versionsstring der JNI-Bibliothek
    public static String getVersion() {
        // The major number is in the upper 16 bits and the minor in the lower 16, so 0x00020005
        // gives "2.5".
        int l_version = jniVersion();
        String l_strVersion = "";
        l_strVersion += l_version >>> 16;               // major
        l_strVersion += ".";
        l_strVersion += (l_version - ((l_version >>> 16)<<16)); // minor
        return l_strVersion;
    }
    
    static long getInterfaceRef(long p_reference) {
        // besteht der Wert nur aus den Statusbits, gibt es keine Referenz
        if (p_reference == (p_reference & 0x0000001f)) {
            return 0;
        }
        else {
            return p_reference;
        }
    }

    static int getInterfaceStatus(long p_reference) {
        // wenn der gewonnene Wert keine Referenz ist, Statuscode zurückgeben
        if (p_reference == (p_reference & 0x0000001f)) {
            return (int)p_reference;
        }
        else {
            return 0;
        }
    }

    static native long holdNativeInterface(long p_reference);
    static native void freeNativeInterface(long p_reference);

    private static OdmConnection appRaiser(String p_appName, long p_comRef) throws OdmError {
        long l_appRef = getInterfaceRef(p_comRef);
        if (l_appRef == 0) {
            // The status code is dropped and a null binding is returned instead.
            return OdmNullBind.application(p_appName);
        }
        
        OdmJniApp l_app = new OdmJniApp(p_appName, l_appRef);
        freeNativeInterface(p_comRef);
        
        return l_app;
    }

    public static OdmConnection application(String p_appName)  throws OdmError {
        return appRaiser(p_appName, getIodmNative(p_appName));
    }
    
    private static native long getIodmNative(String p_autostart);

    public static OdmConnection application(String p_appName, Window p_window)  throws OdmError {
        return appRaiser(p_appName, getIodmWinNative(p_appName, p_window));
    }
    
    private static native long getIodmWinNative(String p_autostart, Window p_window);
}
