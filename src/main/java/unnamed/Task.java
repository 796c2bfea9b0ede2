package unnamed;

/** A unit of work that can be executed. */
public interface Task {
    /**
     * Runs the unit of work; nothing is returned to the caller.
     */
    public void execute();    
}
