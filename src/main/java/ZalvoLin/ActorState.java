package ZalvoLin;

/**
 * public final class ActorState
 * 
 * This class represents the state of a particle in the system.
 * Particles persist as part of a linked list until they get
 * removed from the list.
 *
 */
public final class ActorState {
   
   /**
    * Fields start at zero. setState assigns all ten, so a reused instance keeps nothing from its
    * earlier use.
    */
   public ActorState() {      
   }

   /**
    * Set the properties of a particle at the time of creation.
    */
   public final void setState(int px, int py, int vx, int vy, int delay, int timer, int health, int frame, int type, int hint) {

      // Particle position
      this.posX = px;
      // The type argument is stored in state and the hint in flags.
      this.posY = py;

      // and velocity
      this.velX = vx;
      this.velY = vy;

      // The particle creation delay timer
      this.delay = delay;

      // Life-time
      this.timer = timer;

      // Energy
      this.health = health;

      // The image to use (index)
      this.frame = frame;

      // The type
      this.state = type;

      // Hint at the particles flags
      this.flags = hint;
     
   }

   // Particles coordinate space
   public int posX = 0;
   /**
    * Position and velocity are plain ints, and no scaling is applied here.
    */
   public int posY = 0;

   // Velocity
   public int velX = 0;
   public int velY = 0;

   // Delay upon creation
   public int delay = 0;

   // Lifetime
   public int timer = 0;

   // Health
   public int health = 0;

   // Initial animation frame index
   public int frame = 0;

   // Particle type
   public int state = 0;

   // Particle flags
   public int flags = 0;
   
}
