package unnamed;

/**
 * Defines the properties source.
 *
 * @see ExternalProperty
 */
public interface ExternalPropertySource {
		
	public ExternalProperty[] getProperties();
	public NameResolver getResolver();
	public boolean isEnabled();
	public String getName();
	public void refresh();
	/** Ends the connection to the source. */
	public void close();
}
