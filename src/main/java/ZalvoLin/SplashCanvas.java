package ZalvoLin;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * public final class SplashCanvas extends FullCanvas implements Runnable
 * 
 * The SplashCanvas displays logo(s) for a short period of time at
 * the beginning of gameplay.
 *
 */
public final class SplashCanvas extends FullCanvas implements Runnable  {
   
   private Image logo1;
   private Image logo2;
   /**
    * The frame count rises by one every 100 ms or so. Frames -24 to -13 show logo1 and -12 to -1
    * show logo2, about 1.2 s each. From 0 onward, paint stops the loop.
    */
   private int frame = -24;
   private boolean stopped = false;
   private int screenWidth;
   private int screenHeight;
   /**
    * Set only after the run loop has exited.
    */
   public boolean finished = false;

   public SplashCanvas() {

      // Set the UI dimensions
      screenWidth = super.getWidth();
      screenHeight = super.getHeight();
      
      // Attempt to load the logo assets
      try {
         logo1 = Image.createImage("/res/logo/logo1.png");
         logo2 = Image.createImage("/res/logo/logo2.png");
      } catch(Exception ex) {
      }            

      // Start animating
      Thread thread = new Thread(this);
      // Animation starts at construction, before the canvas is shown.
      thread.start();
      
   }

   /**
    * Delay enforcement.
    */
   public final static void pause(int ms) {
      try {
         Thread.sleep(ms);
      } catch (Exception ex) {
      }
   }

   /**
    * Animation halts.
    */
   protected final void hideNotify() {
      // The platform also calls this when the canvas is hidden, so leaving the screen ends the
      // splash early and still sets finished.
      stopped = true;
   }

   /**
    * Ignore input.
    */
   protected final void keyPressed(int keyCode) {          
   }

   /**
    * Draws either of the two, centered logo, on a white background.
    */
   public final void paint(Graphics g) {
      
      // Render the logo's for specific ranges of the animation frames
      if (frame < -12) {
         
         // White background
         g.setColor(255, 255, 255);
         
         // Fill
         g.fillRect(0,0,screenWidth,screenHeight);
         
         // Logo #1 centered
         g.drawImage(logo1,screenWidth / 2 ,10 + (screenHeight / 2),Graphics.HCENTER | Graphics.VCENTER);         
         
      } else if (frame < 0) {
         
         // White background
         g.setColor(255, 255, 255);
         
         // Fill
         g.fillRect(0,0,screenWidth,screenHeight);
         
         // Logo #2 centered
         g.drawImage(logo2,screenWidth / 2 ,(screenHeight / 2),Graphics.HCENTER | Graphics.VCENTER);                  
         
      } else hideNotify();
   }

   /**
    * Ignore pointer input.
    */
   protected final void pointerPressed(int x, int y) {      
   }

   /**
    * Displays for a period of time as frames elapse.
    */
   public final void run() {
      while (!stopped) {         
         repaint();
         // Lets the paint for the current frame complete before the frame advances.
         serviceRepaints();
         pause(100);
         frame++;         
      }  
      finished = true;
   }
   
}
