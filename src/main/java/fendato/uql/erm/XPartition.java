package fendato.uql.erm;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A partition of the physical model: tables placed at their diagram bounds, and relationships.
 */
public class XPartition implements Serializable {
   /**
    * Construct a partition.
    */
   public XPartition(String name) {
      this.name = name;
   }

   /**
    * Get the partition name.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the table names, in the order added.
    */
   public Enumeration getTables() {
      return new Vector(tables.keySet()).elements();
   }

   /**
    * Get a table's bounds.
    */
   public Rectangle getBounds(String table) {
      return (Rectangle) tables.get(table);
   }

   /**
    * Add a table at its bounds.
    */
   public void addTable(String table, Rectangle bounds) {
      tables.put(table, bounds);
   }

   /**
    * Remove a table.
    */
   public void removeTable(String table) {
      tables.remove(table);
   }

   /**
    * Get the relationships (XRelationship).
    */
   public Enumeration getRelationships() {
      return relationships.elements();
   }

   /**
    * Add a relationship; one already held is kept once.
    */
   public void addRelationship(XRelationship rel) {
      if(!relationships.contains(rel)) {
         relationships.add(rel);
      }
   }

   private String name;
   private LinkedHashMap tables = new LinkedHashMap();
   private Vector relationships = new Vector();
}
