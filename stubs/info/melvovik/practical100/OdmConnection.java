// Stand-in for the ODMA document-management binding's info.melvovik.practical100.OdmConnection
// (third-party, not served by any registry).
package info.melvovik.practical100;

/**
 * A connection of an application to the ODMA document management system.
 */
public interface OdmConnection {
}
