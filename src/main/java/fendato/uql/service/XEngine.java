package fendato.uql.service;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.util.XAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The service over the repository, the folder named by the system property fendato.home. It holds
 * datasource.properties (NAME.url, NAME.user, NAME.password) and the data models as NAME.model.
 */
public class XEngine {
   /**
    * Get a data source from datasource.properties, or null where it is not defined.
    */
   public JDBCDataSource getDataSource(String name) throws Exception {
      File file = new File(home, "datasource.properties");
      Properties props = new Properties();

      if(file.exists()) {
         FileInputStream in = new FileInputStream(file);
         props.load(in);
         in.close();
      }

      String url = props.getProperty(name + ".url");
      return url == null ? null : new JDBCDataSource(name, url, props.getProperty(name + ".user"),
                                                     props.getProperty(name + ".password"));
   }

   /**
    * Get the data model saved for a data source, else a new empty one.
    */
   public XDataModel getDataModel(String name) throws Exception {
      File file = new File(home, name + ".model");

      if(!file.exists()) {
         return new XDataModel(name);
      }

      ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
      XDataModel model = (XDataModel) in.readObject();
      in.close();
      return model;
   }

   /**
    * Save a data model under its name, replacing the earlier one.
    */
   public void updateDataModel(XDataModel model) throws Exception {
      ObjectOutputStream out =
         new ObjectOutputStream(new FileOutputStream(new File(home, model.getName() + ".model")));
      out.writeObject(model);
      out.close();
   }

   /**
    * Connect a session to a data source, with info as connection properties, else the data
    * source's user and password. A failure is printed and leaves the session unconnected.
    */
   public void connect(String session, JDBCDataSource dx, Properties info) {
      try {
         connections.put(session, info != null ? DriverManager.getConnection(dx.getUrl(), info) :
            DriverManager.getConnection(dx.getUrl(), dx.getUser(), dx.getPassword()));
      }
      catch(SQLException ex) {
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Read metadata, or null where the session has no connection. With node null: each SCHEMA and
    * its tables, typed by TABLE_TYPE; with a table node: the table, its columns in its first child.
    */
   public XNode getMetaData(String session, JDBCDataSource dx, XNode node) throws SQLException {
      Connection conn = (Connection) connections.get(session);

      if(conn == null) {
         return null;
      }

      DatabaseMetaData meta = conn.getMetaData();

      if(node != null) {
         XNode table = new XNode(node.getName(), node.getType());
         XNode columns = new XNode("COLUMNS", "COLUMNS");
         table.addChild(columns);
         ResultSet rs = meta.getColumns(null, XAgent.getAgent(dx).getSchema(node), node.getName(),
                                        "%");

         while(rs.next()) {
            columns.addChild(new XNode(rs.getString("COLUMN_NAME"), "COLUMN"));
         }

         rs.close();
         return table;
      }

      XNode root = new XNode(dx.getName(), "DATASOURCE");
      Map schemas = new HashMap();
      ResultSet rs = meta.getSchemas();

      while(rs.next()) {
         XNode schemaNode = new XNode(rs.getString("TABLE_SCHEM"), "SCHEMA");
         root.addChild(schemaNode);
         schemas.put(schemaNode.getName(), schemaNode);
      }

      rs.close();
      rs = meta.getTables(null, null, "%", null);

      while(rs.next()) {
         ((XNode) schemas.getOrDefault(rs.getString("TABLE_SCHEM"), root)).addChild(
            new XNode(rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE")));
      }

      rs.close();
      return root;
   }

   private File home = new File(System.getProperty("fendato.home", "."));
   private Map connections = new HashMap();
}
