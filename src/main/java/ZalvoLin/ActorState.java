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
   public final void setState(int px, int py, int vx, int vy, int type, int layer, int health, int frame, int state, int flags) {

      // Particle position
      this.posX = px;
      this.posY = py;

      // and velocity
      this.velX = vx;
      this.velY = vy;

      // The actor type, which also picks its sprite
      this.type = type;

      // Draw layer, or -1 once dead
      this.layer = layer;

      // Energy
      this.health = health;

      // The image to use (index)
      this.frame = frame;

      // The step counter
      this.state = state;

      // The flags
      this.flags = flags;
     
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

   // Actor type and sprite index
   public int type = 0;

   // Draw layer: -1 marks a dead actor, -2 a hidden one
   public int layer = 0;

   // Health
   public int health = 0;

   // Initial animation frame index
   public int frame = 0;

   // Step counter
   public int state = 0;

   // Particle flags
   public int flags = 0;
   
}
