/*
 * Reads the print request attributes held inside a PrinterJob by reflection: it walks the job's
 * class and its superclasses and returns the value of the first field declared with type
 * PrintRequestAttributeSet that holds one. FormPrinter.queryDuplexSet runs it through
 * AccessController.doPrivileged and passes the result to isDuplexSet, where null counts as not
 * duplex.
 */
package unnamed;

import java.awt.print.PrinterJob;
import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;

import javax.print.attribute.PrintRequestAttributeSet;

final class DuplexQueryAction implements PrivilegedExceptionAction {

    /**
     * The job whose declared fields are searched; it is read from but not changed.
     */
    final PrinterJob job;

    DuplexQueryAction(PrinterJob job) {
        this.job = job;
    }

    @Override
    public Object run() throws Exception {
        try {
            Field field = null;
            
            /** 
             * Looks for a field of type PrintRequestAttributeSet in the class
             * of the job and its superclasses until the super class is null.
             */
            Class clazz = job.getClass();
            while (clazz != null) {
                Field[] arr = clazz.getDeclaredFields();
                for (int i = 0; i < arr.length; i++) {
                    // The break leaves only the inner loop, so in each class only the first field
                    // of that type is examined.
                    if (arr[i] != null
                            && arr[i].getType() == PrintRequestAttributeSet.class) {
                        field = arr[i];
                        break;
                    }
                }
                if (field != null) {
                    // The previous accessibility flag is saved and restored after the read, so the
                    // Field's flag ends as it started.
                    boolean aclOk = field.isAccessible();
                    field.setAccessible(true);
                    Object fieldVal = field.get(job);
                    field.setAccessible(aclOk);
                    // A null value fails this check, and the search then continues in the
                    // superclass.
                    if (fieldVal instanceof PrintRequestAttributeSet) {
                        return (PrintRequestAttributeSet)fieldVal;
                    }
                }
                /** Continue with superclass */
                clazz = clazz.getSuperclass();
            }
        } catch (Throwable t) {
            // Any Throwable, including reflection or access failures, is logged as a warning and
            // ends in null, so isDuplex then reports false.
            FormPrinter.LOG.log(Level.WARNING,
                    "Failed to query Duplex mode: " + t);
        }
        return null;
    }
}
