/*
 * MIDlet entry point that builds the game canvas once, shows it on each start, and clears
 * GameCanvas.keyHeld on start and pause so no key stays held across interruptions.
 */
package ZalvoLin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

   /**
    * Set by the constructor so the static quit() can reach this instance; quit() dereferences it,
    * so it needs construction first.
    */
   private static GameMIDlet app;
   private GameCanvas       gameCanvas;

   public GameMIDlet() {
       gameCanvas = new GameCanvas(Display.getDisplay(this));
      app = this;      
   }

   public final void destroyApp(boolean unconditional) {
      //Nothing needs to be done.
   }

   public final void pauseApp() {
      GameCanvas.keyHeld = false;
   }

   public static final void quit() {
      app.notifyDestroyed();
      app = null;
   }

   public final void startApp() {
      // Start up the canvas
      try {
         Display.getDisplay(this).setCurrent(gameCanvas);
          GameCanvas.keyHeld = false;

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
}
