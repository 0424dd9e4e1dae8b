package fendato.uql.util;

import fendato.uql.XNode;
import fendato.uql.jdbc.JDBCDataSource;

/**
 * Names metadata nodes as the database does. One agent serves every JDBC data source.
 */
public class XAgent {
   /**
    * Get the agent for a data source.
    */
   public static XAgent getAgent(JDBCDataSource dx) {
      return agent;
   }

   /**
    * Get a node's name qualified with its schema: SCHEMA.NAME, or NAME outside a schema.
    */
   public String getQualifiedName(XNode node, JDBCDataSource dx) {
      XNode parent = node.getParent();
      return parent != null && "SCHEMA".equals(parent.getType()) ?
         parent.getName() + "." + node.getName() : node.getName();
   }

   private static XAgent agent = new XAgent();
}
