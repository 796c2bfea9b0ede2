package unnamed;

/**
 * The container that hosts a view; a view marks its host active when it takes over.
 */
public interface ViewHost {

	void setActive(boolean active);

}
