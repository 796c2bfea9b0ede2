package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Haelt ein Zertifikat mit Zeitstempel und Daten sowie eine Liste von
 * Kind-Knoten. Hinweis: keine "echte" Datenstruktur (da per Index auf
 * Childs zugreifbar).
 */
public class CertNode {
    /**
     * Default layout box; setBounds, setWidth and setHeight never let width go below 100 or height
     * below 40, but these defaults and read() are not held to those minimums.
     */
    private static final Logger log = Logger.getLogger(CertNode.class.getName());
    private Certificate certificate;
    private byte[] data;
    private Date timestamp = new Date();
    private boolean hasTimestamp = false;

    /**
     * Status-Flags.
     */
    private byte flags = 0;

    /**
     * Liste verbundener CertNodes.
     */
    private ArrayList children = new ArrayList();
    private float x = 50.0f, y = 50.0f, width = 150.0f, height = 50.0f;
    private int depth;
    private boolean verified = true;
    private boolean locked = true;
    private boolean revoked;

    /**
     * Only certificate, data and timestamp are cleared; children, flags, layout and hasTimestamp
     * stay. Afterwards getTimestamp returns null, and write() emits an empty record because
     * hasNoCertificate is true.
     */
    public void clear() {
        certificate = null;
        data = null;
        timestamp = null;
    }

    /**
     * Testet, ob dieser Node noch leer ist (also die Zert eventuell noch
     * nicht setzt).
     * @return boolean
     */
    public boolean hasNoCertificate() {
        return certificate == null;
    }

    /**
     * Dieser Node enthaelde ein Zert
     * @return Certificate
     */
    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Sezt ein Zert in diesem Node
     * @param aCert Certificate
     */
    public void setCertificate(final Certificate aCert) {
        certificate = aCert;
    }

    /**
     * Dieser Node enthaelde Daten.
     * @return byte[]
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Setzt Data in diesem Node.
     * @param someBytes byte[]
     */
    public void setData(final byte[] someBytes) {
        // Stores a copy, so later changes to the caller's array do not reach this node; null
        // clears the data. getData returns the stored array itself.
        if (someBytes != null) {
            data = new byte[someBytes.length];
            System.arraycopy(someBytes, 0, data, 0, someBytes.length);
        } else {
            data = null;
        }
    }

    /**
     * Liefert den Zeitstempel dieses Nodes.
     * @return Date
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Setzt aktuelles Datum in diesem Node.
     */
    public void setTimestampNow() {
        // Network time is preferred; when queryNetworkTime returns null the local clock is used
        // and hasTimestamp becomes false, which is how isTimestampSet tells the two sources apart.
        Date ntpTime = NtpClient.queryNetworkTime();

        if (ntpTime != null) {
            timestamp = ntpTime;
            hasTimestamp = true;
        } else {
            timestamp = new Date();
            hasTimestamp = false;
        }
    }

    /**
     * Prueft, ob der Zeitstempel von der Zeitquelle geliefert wurde.
     * @return boolean
     */
    public boolean isTimestampSet() {
        return hasTimestamp;
    }

    /**
     * Dieser Node enthaelde Status-Flags.
     * @return byte
     */
    public byte getFlags() {
        return flags;
    }

    /**
     * Setzt Flags in diesem Node.
     * @param someFlags byte
     */
    public void setFlags(final byte someFlags) {
        flags = someFlags;
    }

    /**
     * Holt den n-ten Childnode.
     * Ist n hoeher als die Anzahl der Knoten, wird <code>null</code> geliefert.
     * @param aNaturalNumber int
     * @return CertNode
     */
    public CertNode getChild(final int aNaturalNumber) {
        // Negative or too-large indexes return null instead of throwing.
        if ((aNaturalNumber >= 0) && (aNaturalNumber < getChildCount())) {
            return (CertNode) children.get(aNaturalNumber);
        }
        return null;
    }

    /**
     * Hngt einen neuen Node an.
     * @param node CertNode
     */
    public void addChild(final CertNode node) {
        children.add(node);
    }

    /**
     * Liefert die Anzahl der Childs an diesem Node.
     * @return int
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * Liefert das begrenzende Rechteck, mit dem der Node markiert wird.
     * @return Float
     */
    public Rectangle2D.Float getBounds() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    /**
     * Setzt das begrenzende Rechteck, mit dem der Node markiert wird.
     * @param aBounds Rectangle2D
     */
    public void setBounds(final Rectangle2D aBounds) {
        // Position is taken as given, but size is raised to the minimums, e.g. a 30 x 10 rectangle
        // is stored as 100 x 40.
        x = (float) aBounds.getX();
        y = (float) aBounds.getY();
        width  = (float) Math.max(100, aBounds.getWidth());
        height = (float) Math.max(40, aBounds.getHeight());
    }

    /**
     * Setzt Argument <code>aX</code> for Attribut <code>x</code>.
     * @param aX aX
     */
    public void setX(final float aX) {
        x = aX;
    }

    /**
     * Setzt Argument <code>aY</code> for Attribut <code>y</code>.
     * @param aY aY
     */
    public void setY(final float aY) {
        y = aY;
    }

    /**
     * Setzt Argument <code>aWidth</code> for Attribut <code>width</code>.
     * @param aWidth aWidth
     */
    public void setWidth(final float aWidth) {
        width = Math.max(100, aWidth);
    }

    /**
     * Setzt Argument <code>aHeight</code> for Attribut <code>height</code>.
     * @param aHeight aHeight
     */
    public void setHeight(final float aHeight) {
        height = Math.max(40, aHeight);
    }

    /**
     * Liefert die Tiefe des Nodes im Baum.
     * @return int
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Setzt in Node seine Tiefe im Baum.
     * @param aDepth int
     */
    public void setDepth(final int aDepth) {
        depth = aDepth;
    }

    /**
     * Holt den CN aus dem Zert.
     * @return String
     */
    public String getCommonName() {
        // Takes the text after the last "CN=" up to the first comma, e.g. "CN=Root, O=Example"
        // gives "Root". Any exception is logged and "" is returned.
        String distinguishedName;
        try {
            String remainder;
            int commaIndex = 0;
            int counter = 0;
            distinguishedName = getSubjectDn();
            remainder = distinguishedName.substring(distinguishedName.lastIndexOf("CN=") + 3, distinguishedName.length());
            for (char aChar : remainder.toCharArray()) {
                if (aChar == ',') {
                    commaIndex = counter;
                    break;
                }
                counter++;
            }
            // commaIndex stays 0 both when there is no comma and when the comma is the first
            // character; in both cases the whole remainder is kept.
            if (commaIndex == 0) {
                remainder = remainder.substring(0, remainder.length());
            } else {
                remainder = remainder.substring(0, commaIndex);
            }
            return remainder;
        } catch (Exception ignore) {
            log.log(Level.WARNING, "Unexpected.", ignore);
        }
        return "";
    }

    /**
     * Holt den DN-Namen aus dem Zert.
     * @return String
     */
    public String getSubjectDn() {
        // A null or non-X.509 certificate ends in the catch, so a warning is logged and "" is
        // returned.
        try {
            X509Certificate x509cert;
            x509cert = (X509Certificate) certificate;
            return x509cert.getSubjectDN().toString();
        } catch (Exception ignore) {
            log.log(Level.WARNING, "Unexpected.", ignore);
        }
        return "";
    }

    /**
     * Liefert diesen Node und seine direkten Childs, die die gegebene Tiefe haben.
     * @param aDepth aDepth
     * @return List
     */
    public List findByDepth(final int aDepth) {
        // Only this node and its direct children are checked; grandchildren are not searched.
        ArrayList nodes;
        nodes = new ArrayList();
        if (depth == aDepth) {
            nodes.add(this);
        }
        for (int i = 0; i < children.size(); i++) {
            if (((CertNode) children.get(i)).getDepth() == aDepth) {
                nodes.add(children.get(i));
            }
        }
        return nodes;
    }

    /**
     * Trueth the Node had the Verified state.
     * @return boolean
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * Setzes VERIFIED state.
     * @param aFlag boolean
     */
    public void setVerified(final boolean aFlag) {
        verified = aFlag;
    }

    /**
     * Trueth the Node has the Lock state.
     * @return boolean
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Setzt state <code>aFlag</code> for Attribut <code>locked</code>.
     * @param aFlag aFlag
     */
    public void setLocked(final boolean aFlag) {
        locked = aFlag;
    }

    /**
     * Trueth the Node had the Revoked state.
     * @return boolean
     */
    public boolean isRevoked() {
        return revoked;
    }

    /**
     * Setzt state <code>aFlag</code> for Attribut <code>revoked</code>.
     * @param aFlag aFlag
     */
    public void setRevoked(final boolean aFlag) {
        revoked = aFlag;
    }

    /**
     * Schreibt einen Node und alle unterlagerten in den Stream.
     * @param d DataOutputStream
     * @throws IOException  IOException
     */
    public void write(final DataOutputStream d) throws IOException {
        // Format: an int length, then a block holding an int-length-prefixed node record, the
        // child count and each child written the same way. The prefixes let read() take a whole
        // subtree as one bounded block.
        DataOutputStream dataOutputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] bytes;

        byteArrayOutputStream = new ByteArrayOutputStream();
        dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        {
            ByteArrayOutputStream baos;
            DataOutputStream dd;
            baos = new ByteArrayOutputStream();
            dd = new DataOutputStream(baos);
            // Without a certificate the record stays empty and only its zero length is written;
            // the children still follow.
            if (!hasNoCertificate()) {
                try {
                    // The encoded certificate has no length prefix of its own; read() relies on
                    // the certificate parser to stop at its end, before the data length.
                    dd.write(certificate.getEncoded());

                    if (data != null) {

                        dd.writeInt(data.length);
                        dd.write(data);
                    } else {
                        // A zero length stands for both null and empty data; read() leaves data
                        // unchanged in that case.
                        dd.writeInt(0);
                    }
                    dd.writeLong(timestamp.getTime());
                    dd.writeBoolean(hasTimestamp);
                    dd.writeByte(flags);
                    dd.writeFloat(x);
                    dd.writeFloat(y);
                    dd.writeFloat(width);
                    dd.writeFloat(height);
                    dd.writeInt(depth);
                } catch (CertificateEncodingException ignore) {
                }
            }
            // If getEncoded throws, nothing has been written yet, so the record stays empty, just
            // as for a node without a certificate.
            dd.flush();
            dd.close();
            dd = null;
            bytes = baos.toByteArray();
        }
        dataOutputStream.writeInt(bytes.length);
        dataOutputStream.write(bytes);
        dataOutputStream.flush();

        dataOutputStream.writeInt(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            CertNode sub;
            sub = getChild(i);
            if (sub != null) {
                sub.write(dataOutputStream);
            }
            sub = null;
        }
        dataOutputStream.flush();
        dataOutputStream.close();
        dataOutputStream = null;

        bytes = byteArrayOutputStream.toByteArray();
        // The outer length lets a reader isolate this whole subtree without parsing it.
        d.writeInt(bytes.length);
        d.write(bytes);
        d.flush();
    }

    /**
     * Liest einen Node (incl. seiner unterlagerten) aus dem Stream.
     * @param d DataInputStream
     * @throws IOException IOException
     */
    public void read(final DataInputStream d) throws IOException {
        byte[] bytes;
        int nSubs;
        int len;
        DataInputStream dataInputStream;

        // A zero outer length means nothing follows for this node. write() never produces it,
        // since its block always holds at least the record length and the child count.
        len = d.readInt();
        if (len == 0) {
            return;
        }
        // The whole subtree is loaded into memory first, so a length that runs past the stream
        // fails here with EOFException.
        bytes = readBlock(d, len);
        dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));

        len = dataInputStream.readInt();
        bytes = readBlock(dataInputStream, len);

        {
            DataInputStream dd;
            dd = new DataInputStream(new ByteArrayInputStream(bytes));
            try {
                try {
                    CertificateFactory factory;
                    factory = CertificateFactory.getInstance("X.509");
                    // A parse failure (also an empty record) keeps the previous certificate and
                    // skips the remaining fields of the record.
                    certificate = factory.generateCertificate(dd);
                } catch (CertificateException ignore) {
                    throw new IOException(ignore);
                }
                len = dd.readInt();
                if (len > 0) {
                    // Rejects a data length larger than what is left of the record before
                    // allocating the array.
                    if (len > dd.available()) {
                        throw new EOFException();
                    }
                    data = new byte[len];
                    for (int i = 0; i < len; i++) {
                        data[i] = dd.readByte();
                    }
                }
                timestamp = new Date(dd.readLong());
                hasTimestamp = dd.readBoolean();
                flags = dd.readByte();
                x = dd.readFloat();
                y = dd.readFloat();
                width = dd.readFloat();
                height = dd.readFloat();
                depth = dd.readInt();
                dd.close();
                dd = null;
            } catch (IOException ignore) {
            }
        }

        // A short or damaged record stops the field reads early, and the fields read so far are
        // kept. Because the record was its own block, the child count is still read from the right
        // position.
        nSubs = dataInputStream.readInt();
        for (int i = 0; i < nSubs; i++) {
            CertNode cn;
            cn = new CertNode();
            // Each child consumes exactly its own length-prefixed block from dataInputStream.
            cn.read(dataInputStream);
            addChild(cn);
        }
        dataInputStream.close();
        dataInputStream = null;
    }

    /**
     * Reads exactly len bytes in pieces of at most 8192, so a huge declared length only grows the
     * buffer as bytes actually arrive. Negative lengths are rejected, and a stream that ends early
     * throws EOFException.
     */
    private static byte[] readBlock(final DataInputStream in, final int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid block length: " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
