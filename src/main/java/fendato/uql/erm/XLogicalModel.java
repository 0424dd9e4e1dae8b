package fendato.uql.erm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A logical model, holding its entities.
 */
public class XLogicalModel implements Serializable {
   /**
    * Construct a logical model.
    */
   public XLogicalModel(String name) {
      this.name = name;
   }

   /**
    * Get the model name.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the entities (XEntity), in the order added.
    */
   public Enumeration getEntities() {
      return entities.elements();
   }

   /**
    * Add an entity.
    */
   public void addEntity(XEntity entity) {
      entities.add(entity);
   }

   private String name;
   private Vector entities = new Vector();
}
