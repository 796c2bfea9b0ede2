/*
 * Offers write and read with the same stream signatures as the other records, but each call only
 * logs a warning and neither reads nor writes any bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.logging.Logger;

/**
 * Placeholder whose read and write only log a warning.
 *
 */
public class StubSerializable {

    private static final Logger log = Logger.getLogger(StubSerializable.class.getName());

    public void write(final DataOutputStream d) {
        log.warning("NOT YET IMPLEMENTED !!!");
    }

    public void read(final DataInputStream d) {
        log.warning("NOT YET IMPLEMENTED !!!");
    }
}
