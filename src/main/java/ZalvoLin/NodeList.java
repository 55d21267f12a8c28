package ZalvoLin;

/**
 * public final class NodeList
 * 
 * This LinkedList implementation allows manipulation of a list  
 * containing ActorState objects.
 *
 */
public final class NodeList {

   // Beginning of list
   ListNode head = null;

   /**
    * Constructor
    */
   public NodeList() {

   }

   /**
    * Creates and adds a new node to the list
    * @param state Object containing object state information to be added to the list.
    */
   public final void add(ActorState state) {      

      //Create the node
      ListNode node = new ListNode(state);
      
      // If this is the first node in the list
      if (head == null) {
         head = node;         
         return;
      }            

      // Find the last item in the list
      ListNode m = head;
      ListNode prev =m;
      // After this loop m is always null and prev is the last node, so new nodes are appended at
      // the tail. Each add walks the whole list.
      while (m != null) {
         prev = m;
         m = m.next;         
      }
      
      // Insert at the front if no last node was found
      if (prev == m) {
         node.next = head;
         head = node;         
      } else {        
         node.next = prev.next;
         prev.next = node;
      }      

   }

   /**
    * Destroys the list.
    */
   public final void clear() {

      // Remove the links
      ListNode del = head;
      ListNode tmp;            
      // Nulls each node's data and link so a detached node keeps no references.
      while (del != null) {
         tmp = del.next;         
         del.data = null;
         del.next = null;
         del = tmp;
      }

      // Clear the head
      if (head != null) {
         head.data = null;
         head.next = null;
         head = null;
      }
     
   }

   /**
    * Searches for, and removes a node from the list, containing a matching ActorState object
    * @param state A ActorState object to match against list entries.
    */
   public final void remove(ActorState state) {

      // Find the node holding the matching state
      ListNode m = head;
      ListNode prev = m;
      // Matches by reference, not equals(), and stops at the first match, so only one node is
      // removed per call.
      while (m != null && m.data != state) {
         prev = m;
         m = m.next;
      }

      // prev is null only when the list is empty.
      if (prev != null) {

         // If the match is at the front of the list
         if (prev == m) {
            head = head.next;
            return;
         }

         // Remove the ActorState
         if (m != null) {
            prev.next = m.next;
            return;
         }

      }
   }
}
