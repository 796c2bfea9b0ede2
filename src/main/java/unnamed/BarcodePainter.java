package unnamed;

/**
 * Marks the barcode components; a listing shows no column for them.
 */
public interface BarcodePainter {
}
