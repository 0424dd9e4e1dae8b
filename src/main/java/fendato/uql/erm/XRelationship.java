package fendato.uql.erm;

import java.io.Serializable;

/**
 * A relationship from a dependent table's column to an independent table's column.
 */
public class XRelationship implements Serializable {
   /**
    * Construct a relationship.
    */
   public XRelationship(String dependentTable, String dependentColumn,
                        String independentTable, String independentColumn) {
      setDependent(dependentTable, dependentColumn);
      setIndependent(independentTable, independentColumn);
   }

   /**
    * Get the dependent table.
    */
   public String getDependentTable() {
      return dependentTable;
   }

   /**
    * Get the dependent column.
    */
   public String getDependentColumn() {
      return dependentColumn;
   }

   /**
    * Get the independent table.
    */
   public String getIndependentTable() {
      return independentTable;
   }

   /**
    * Get the independent column.
    */
   public String getIndependentColumn() {
      return independentColumn;
   }

   /**
    * Set the dependent end.
    */
   public void setDependent(String table, String column) {
      dependentTable = table;
      dependentColumn = column;
   }

   /**
    * Set the independent end.
    */
   public void setIndependent(String table, String column) {
      independentTable = table;
      independentColumn = column;
   }

   private String dependentTable;
   private String dependentColumn;
   private String independentTable;
   private String independentColumn;
}
