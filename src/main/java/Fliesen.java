/*
 * Starts the puzzle as a MIDlet by showing a 4x4 puzzle grid when the application starts. The grid
 * handles its own commands, including exit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Fliesen extends MIDlet implements CommandListener {


    private Command exitCommand;
    private Display display;
    /**
     * Built at field initialisation, before the constructor body runs.
     */
    private Displayable grd = new FGrid (4,4,this);

    public Fliesen() {
	    display = Display.getDisplay(this);
    }

    public void startApp() {
	    display.setCurrent(grd);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
    public void commandAction(Command c, Displayable s) {

	    if (c == exitCommand) {
	       destroyApp(false);
	       notifyDestroyed();
	    }
    }

}
