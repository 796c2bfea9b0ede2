/*
 * Runs the page setup dialog on its own thread, between DialogScope enter and exit calls.
 */
package unnamed;

import com.beltavia.app.tool.DialogScope;

class PageSetupThread extends Thread
{

    @Override
    public void run()
    {
        DialogScope.enter();

		PageSetup.showPageSetupDialog();

        DialogScope.exit();
    }
}
