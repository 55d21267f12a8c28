package ZalvoLin;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * public final class CreditsCanvas extends FullCanvas implements Runnable
 * 
 * Displays vertically scrolling credit lines until they are
 * finished or a key is pressed, then returns to the next screen.
 *
 */
public final class CreditsCanvas extends FullCanvas implements Runnable {

   // Credits scrolling animation
   static int scrollY;
   static int returnMode;
   /**
    * Values: 1 while scrolling, -1 once the last line passes centre, and 0 after a key press or on
    * exit. The loop only continues while this is positive.
    */
   static int running;
   static int centerX;
   /**
    * These fields are static, so constructing another instance resets the state that any running
    * instance uses.
    */
   static int centerY;

   // UI Dimensions
   static int screenWidth;
   static int screenHeight;

   // Local Vars
   private Canvas returnCanvas;
   private Display display;
   /**
    * Set by paint to 2000 when scrolling finishes, which gives a 2 s pause before leaving. It
    * stays 0 after a key press, so that exit is immediate.
    */
   static int delay;
   
   /**
    * lines must be assigned before construction. Every entry must be non-empty, and an entry
    * starting with a space needs a second character.
    */
   public CreditsCanvas(Display display, Canvas canvasNext, int gotoMenu) {
      
      // Start running
      running = 1;
      
      // Set the center coordinates
      screenWidth = super.getWidth();
      screenHeight = super.getHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;

      // Initial vertical position of the scrolling credits
      scrollY = 80;

      // Remember the return mode
      returnMode = gotoMenu;
      
      //Set local references
      this.display = display;
      
      // Remember the next screen
      returnCanvas = canvasNext;

      // Start animating
      Thread thread = new Thread(this);
      // The thread starts here, before this canvas is shown, so scrolling begins right away.
      thread.start();
           
   }

   /**
    * Stop running and proceed to the next screen upon the first key press.
    */
   protected final void keyPressed(int keyCode) {     
      running = 0;
   }

   /**
    * Paints the persistent background, along with animated, vertically
    * scrolling text lines.
    */
   protected final void paint(Graphics g) {

      // Dark blue background
      g.setColor(0, 30, 60);

      // Fill the screen
      g.fillRect(0, 0, screenWidth, screenHeight);

      // Note font dimensions
      int fHeight = g.getFont().getHeight();

      // Calculate the initial vertical position of the first line
      int y = scrollY;
      
      // Note the line count
      int lc = lines.length;
      
      // Render based on centered alignment
      for (int i = 0; i < lc; i++) {

         // Advance one line
         y += fHeight;
         
         // Extra space is added before lines that start with a space
         if (lines[i].charAt(0) == ' ') {
            
            // Add half a screen for lines starting with two spaces
            if (lines[i].charAt(1) == ' ') y += screenHeight >> 1;
            
            // Add less for a new section header
            else  y += fHeight;                                              
            
         }
         
         // Clip
         boolean ok1 = (y > -(fHeight << 1));
         // Lines are drawn with a TOP anchor and stay visible until two font heights above the
         // top. For example, with fHeight 12 a line is drawn while y is in (-24, screenHeight).
         boolean ok2 = (y < screenHeight);
         
         if (ok1 & ok2) {
            
            // Render
            g.setColor(0xFFFFFF);
            g.drawString(lines[i], centerX, y, Graphics.TOP |
                    Graphics.HCENTER);
            
         }
         
         // Credits complete ?
         if (i == (lc - 1)&&y < centerY) {
            // Setting -1 instead of 0 ends the loop without being mistaken for a key press.
            running = -1; 
            delay = 2000; 
         }
         
      }
            
   }

   /**
    * Animation loop
    */
   public final void run() {
      
      // Reset
      delay = 0;
      
      // The text moves 3 px about every 100 ms, roughly 30 px per second.
      while (running > 0) {
         
         // Scroll up a little ...
         scrollY -= 3;
         
         // Render & update the display
         repaint();
         // Waits for paint to finish, so the running and delay values it sets are seen at the next
         // loop check.
         serviceRepaints();

         // Frame delay
         try { Thread.sleep(100); } catch (Exception ex) {}

      }

      // Pause before leaving
      if (delay > 0) {       
               try { Thread.sleep(delay); } catch (Exception ex) {}      
      }
      
      // Exiting
      running = 0;      
      
      // Return to the next screen
      if (returnMode == 0) {  
         display.setCurrent(returnCanvas);
         return;
      }
           
      display.setCurrent(returnCanvas);
            
   }
   
   // The credit lines to display
   public static String[] lines;
   
}
