package fendato.uql.erm;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The data model of a data source: its logical models and physical partitions, each by name.
 */
public class XDataModel implements Serializable {
   /**
    * Construct a data model.
    */
   public XDataModel(String name) {
      this.name = name;
   }

   /**
    * Get the data model name.
    */
   public String getName() {
      return name;
   }

   /**
    * Add a logical model, replacing one of the same name.
    */
   public void addLogicalModel(XLogicalModel model) {
      logicalModels.put(model.getName(), model);
   }

   /**
    * Get a logical model by name, or null.
    */
   public XLogicalModel getLogicalModel(String name) {
      return (XLogicalModel) logicalModels.get(name);
   }

   /**
    * Add a partition, replacing one of the same name.
    */
   public void addPartition(XPartition part) {
      partitions.put(part.getName(), part);
   }

   /**
    * Get a partition by name, or null.
    */
   public XPartition getPartition(String name) {
      return (XPartition) partitions.get(name);
   }

   private String name;
   private LinkedHashMap logicalModels = new LinkedHashMap();
   private LinkedHashMap partitions = new LinkedHashMap();
}
