package fendato.uql.erm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An entity of a logical model, holding its attributes.
 */
public class XEntity implements Serializable {
   /**
    * Construct an entity.
    */
   public XEntity(String name) {
      this.name = name;
   }

   /**
    * Get the entity name.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the attributes (XAttribute), in the order added.
    */
   public Enumeration getAttributes() {
      return attributes.elements();
   }

   /**
    * Add an attribute.
    */
   public void addAttribute(XAttribute attr) {
      attributes.add(attr);
   }

   private String name;
   private Vector attributes = new Vector();
}
