package unnamed;

/**
 * Runs one page print as modal work, with the owner doing the actual printing.
 */
class PrintPageTask extends ModalWaitDialog {

    /**
     * Holds the table row; printPage maps it to a page index.
     */
    private int pageIndex;
    
    // Referenzen
    
    final PrintOriginalsDialog owner;
    
    // Konstruktor ****************************************************************
    
    /**
     * Erzeugt die Aufgabe zum Drucken der Seite an der übergebenen Position.
     */
   
    public PrintPageTask(PrintOriginalsDialog owner, int pageIndex) {
        super();
        this.owner = owner;
        this.pageIndex = pageIndex;
    }
    
    // Interface ******************************************************************

    protected void doWork() {
        owner.printPage(pageIndex);
    }
}
