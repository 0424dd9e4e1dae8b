package fendato.uql.util;

import fendato.uql.XNode;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Metadata tree utilities.
 */
public class XUtil {
   /**
    * Find every node below root, depth first, whose type is one of types.
    * @param root the tree.
    * @param types the node types wanted.
    * @return the nodes found.
    */
   public static Enumeration findNodeWithType(XNode root, String[] types) {
      Vector found = new Vector();
      find(root, Arrays.asList(types), found);
      return found.elements();
   }

   /**
    * Add the nodes below node whose type is in types to found.
    */
   private static void find(XNode node, List types, Vector found) {
      for(int i = 0; i < node.getChildCount(); i++) {
         XNode child = node.getChild(i);

         if(types.contains(child.getType())) {
            found.add(child);
         }

         find(child, types, found);
      }
   }
}
