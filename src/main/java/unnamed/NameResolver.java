package unnamed;

/**
 * Name resolver.
 */
public interface NameResolver {
	
	/**
	 * Resolves name.
	 * @param name name
	 * @return resolved name
	 */
	public String resolve(String name);
	
	/**
	 * Is name defined?
	 * @param name name
	 * @return true if defined
	 */
	public boolean isDefined(String name);
	
	/**
	 * Returns resolver scope.
	 * @return scope
	 */
	public String getScope();
}
