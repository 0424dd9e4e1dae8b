package fendato.uql.erm;

import java.io.Serializable;

/**
 * An attribute of a logical entity.
 */
public class XAttribute implements Serializable {
   /**
    * Construct an attribute.
    */
   public XAttribute(String name) {
      this.name = name;
   }

   /**
    * Get the attribute name.
    */
   public String getName() {
      return name;
   }

   private String name;
}
