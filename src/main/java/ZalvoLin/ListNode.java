package ZalvoLin;

/**
 * public final class ListNode
 * 
 * Represents a linked ActorState within a linked list object.
 * The data which it points to, should be highly
 * transitory and deleted along with the list / node upon 
 * completion.
 *
 */
public final class ListNode {
          
   public ListNode(ActorState data){      
      this.data = data;   
   }

   // The current data
   public ActorState data;
   /**
    * A null next marks the tail. NodeList.clear also nulls data.
    */
   public ListNode next = null;
   
}
