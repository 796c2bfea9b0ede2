package unnamed;

/**
 * An entry of the context help topic list: the help mode (1 form, 2 section, 3 field) and its
 * label.
 */
class HelpModeItem {

    private final int mode;

    private final String label;

    HelpModeItem(int mode, String label) {
        this.mode = mode;
        this.label = label;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return label;
    }
}
