package fendato.uql.util;

import fendato.uql.XNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Metadata tree utilities.
 */
public class XUtil {
   /**
    * Find every node below root, depth first, whose type is one of types.
    */
   public static Enumeration findNodeWithType(XNode root, String[] types) {
      Vector found = new Vector();

      for(int i = 0; i < root.getChildCount(); i++) {
         XNode child = root.getChild(i);

         if(Arrays.asList(types).contains(child.getType())) {
            found.add(child);
         }

         found.addAll(Collections.list(findNodeWithType(child, types)));
      }

      return found.elements();
   }
}
