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
      String schema = getSchema(node);
      return schema != null ? schema + "." + node.getName() : node.getName();
   }

   /**
    * Get the name of a node's schema, its SCHEMA parent, or null outside a schema.
    */
   public String getSchema(XNode node) {
      XNode parent = node.getParent();
      return parent != null && "SCHEMA".equals(parent.getType()) ? parent.getName() : null;
   }

   private static XAgent agent = new XAgent();
}
