/*
 * Imports an ERWin model file into the data model of a named JDBC data source, from the command
 * line. main reads the arguments and resolves the data source. When verification is requested, it
 * also loads the qualified names and nodes of every TABLE, VIEW and SYNONYM in the source's
 * metadata. It then runs the logical extraction, the physical extraction, or both. In the physical
 * pass, checkTableName and checkColumnName map model names onto metadata names, and per-partition
 * owner state is shared through static fields. Each pass ends by handing the accumulated data
 * model to the engine.
 */
package fendato.tool;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.erm.ERMImporter;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.service.XEngine;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * ERWin Model file importer. Converts ER/Win models to corresponding metadata
 * format specified in uql API.
 */
@SuppressWarnings({"BroadCatchBlock", "CallToThreadDumpStack", "UseOfSystemOutOrSystemErr", "CaughtExceptionImmediatelyRethrown"})
public class ERWinImporter {
   /**
    * Construct an ERWin model file importer.
    */
   public ERWinImporter() {
   }

   /*
    * Extract logical data model
    */
   private static void extractLogical() throws Exception {
      // Each extraction opens its own stream, so in "both" mode the file is read twice, once by
      // each importer call.
      FileInputStream fileIn = new FileInputStream(fileName);
      Enumeration logicalModels = ERMImporter.importModels(fileIn);

      if(logicalModels == null) {
         ReportLog.print("Could not parse ERWIn file", 4);
         System.exit(0);
      }

      for(; logicalModels.hasMoreElements();) {
         XLogicalModel logicModel = (XLogicalModel) logicalModels.nextElement();
         // Each logical model is attached to the data model taken from the engine in main; the
         // entities are only walked for logging.
         dataModel.addLogicalModel(logicModel);
         ReportLog.print("Logic Model " + logicModel.getName(), 2);

         Enumeration entities = logicModel.getEntities();

         if(entities != null) {
            for(; entities.hasMoreElements();) {
               XEntity entity = (XEntity) entities.nextElement();
               ReportLog.print("ENTITY=" + entity.getName(), 2);

               Enumeration attributes = entity.getAttributes();

               for(; attributes.hasMoreElements();) {
                  attributes.nextElement();
               }
            }
         }
      }

      // The updated model is written back once, after all logical models are attached, before the
      // stream is closed.
      engine.updateDataModel(dataModel);
      fileIn.close();
   }

   /*
    * Extract Physical Data model, check for verification flag and accordingly
    * extract table, column and relationship information.
    */
   private static void extractPhysical() throws Exception {
      // The logical and physical passes both call this same engine update, so in "both" mode the
      // model is written back twice.
      FileInputStream fileIn = new FileInputStream(fileName);
      Enumeration partitions = ERMImporter.importPartitions(fileIn);

      if(partitions == null) {
         ReportLog.print("Could Not Parse ERWin file", 4);
         System.exit(0);
      }

      for(; partitions.hasMoreElements();) {
         XPartition part = (XPartition) partitions.nextElement();
         dataModel.addPartition(part);
         ReportLog.print("Partition " + part.getName(), 2);

         Enumeration e = part.getTables();
         // Table names are copied into this vector before any renaming, so removeTable and
         // addTable on the partition never change the set being walked.
         Vector synchTab = new Vector();
         Vector synchRel = new Vector();
         // The owner set and duplicate flag are reset per partition, because checkTableName fills
         // them while this partition's tables are checked.
         uniqueOwner = new HashSet();
         dupOwnerInPart = false;

         if(e != null) {
            for(; e.hasMoreElements();) {
               synchTab.add(e.nextElement());
            }

            for(int i = 0; i < synchTab.size(); i++) {
               String table = (String) synchTab.get(i);
               Rectangle table_bounds = part.getBounds(table);

               // Renaming needs both the verify flag and metadata that actually loaded; otherwise
               // table names are only logged unchanged.
               if(verifyMetaData.equalsIgnoreCase("verifyMdTrue") && metaExists) {
                  String metaTable = checkTableName(table);

                  if(metaTable == null) {
                     ReportLog.print("Table " + table + " not found in meta data", 3);
                  }
                  else {
                     part.removeTable(table);
                     // The metadata spelling replaces the model name, keeping the table's diagram
                     // bounds.
                     part.addTable(metaTable, table_bounds);
                     ReportLog.print("Table " + metaTable, 2);
                  }
               }
               else {
                  ReportLog.print("Table: " + table, 2);
               }
            }

            // This applies only when no owner was given and some table matched several metadata
            // tables. If every single match in the partition came from one owner, all tables take
            // that owner: with owner set {"sales"}, "dbo.ORDERS" becomes "sales.ORDERS".
            if(dataBaseOwner.equals("") && dupOwnerInPart) {
               if(uniqueOwner.size() == 1) {
                  ReportLog.print("Duplicate DB Owner names exist " +
                                     "Replacing all names with " +
                                     uniqueOwner.iterator().next(), 3);
                  // Tables are re-read because the loop above may already have renamed some of
                  // them.
                  e = part.getTables();
                  synchTab.clear();

                  for(; e.hasMoreElements();) {
                     synchTab.add(e.nextElement());
                  }

                  for(int i = 0; i < synchTab.size(); i++) {
                     String table = (String) synchTab.get(i);
                     Rectangle table_bounds = part.getBounds(table);
                     part.removeTable(table);
                     part.addTable(uniqueOwner.iterator().next() + "." +
                                      table.substring(table.lastIndexOf(".") + 1),
                                      table_bounds);
                  }
               }
               else {
                  ReportLog.print("Duplicate dbOwner names exist, " +
                                     "could not resolve a single name" +
                                     " due to ambiguity ", 3);
               }
            }
         }

         // A partition without relationships skips to the next one; the engine update still runs
         // after the loop.
         e = part.getRelationships();

         if(e != null) {
            for(; e.hasMoreElements();) {
               synchRel.add(e.nextElement());
            }
         }
         else {
            continue;
         }

         if(verifyMetaData.equalsIgnoreCase("verifyMdTrue") && metaExists) {
            for(int i = 0; i < synchRel.size(); i++) {
               XRelationship rel = (XRelationship) synchRel.get(i);
               String dependent_table = rel.getDependentTable();
               String independent_table = rel.getIndependentTable();

               // Relationship endpoints still carry the model's owner, so they get the same owner
               // rewrite the tables received before being looked up.
               if(dupOwnerInPart && (uniqueOwner.size() == 1)) {
                  dependent_table = uniqueOwner.iterator().next() +
                     "." +
                     dependent_table.substring(dependent_table.lastIndexOf(".") +
                                               1);
                  independent_table = uniqueOwner.iterator().next() +
                     "." +
                     independent_table.substring(independent_table.lastIndexOf(".") +
                                                 1);
               }

               String dependent_column = rel.getDependentColumn();
               String independent_column = rel.getIndependentColumn();
               String dependent_table_meta = checkTableName(dependent_table);
               String independent_table_meta = checkTableName(independent_table);
               String dependent_column_meta = null;
               String independent_column_meta = null;

               // A relationship is only re-added when both tables and both columns resolve in the
               // metadata; otherwise it is left as imported.
               if(dependent_table_meta == null ||
                  independent_table_meta == null) {
                  continue;
               }

               dependent_column_meta = checkColumnName(dependent_table_meta,
                                                       dependent_column);
               independent_column_meta =
                  checkColumnName(independent_table_meta, independent_column);

               if(dependent_column_meta != null &&
                  independent_column_meta != null) {
                  rel.setIndependent(independent_table_meta,
                                     independent_column_meta);
                  rel.setDependent(dependent_table_meta, dependent_column_meta);
                  part.addRelationship(rel);
               }
            }
         }
      }

      engine.updateDataModel(dataModel);
      fileIn.close();
   }

   /**
    * Check table name with metadata and return qualified table name.
    * @param table table name in the model file.
    * @return return table name qualified with db owner name.
    */
   private static String checkTableName(String table) {
      // An exact, case-sensitive hit needs no further search.
      if(metaTables.contains(table)) {
         return table;
      }

      int uniqueCount = 0;
      String uniqueTable = "";
      int indexMeta = -1;
      int index = -1;

      // Without an exact hit, every metadata name is scanned. A case-insensitive full match
      // returns at once. When no owner was given, names are also compared by the part after the
      // last dot. Example: table "ORDERS" against "dbo.orders": index is -1, so "ORDERS" is
      // compared with "orders" and counts as a match.
      for(int i = 0; i < metaTables.size(); i++) {
         String metaTable = (String) metaTables.get(i);
         indexMeta = metaTable.lastIndexOf(".");
         index = table.lastIndexOf(".");

         // name exactly matches, no single user differences
         if(table.equalsIgnoreCase(metaTable)) {
            return metaTable;
         }

         // user is mixed up
         if(dataBaseOwner.equals("")) {
            //  check for name without user name in meta
            if((indexMeta != metaTable.length() - 1) &&
               (index != table.length() - 1) &&
               table.substring(index + 1).equalsIgnoreCase(metaTable.substring(indexMeta +
                                                                               1))) {
               // hence if exactly one match found, use portion in meta file
               uniqueCount += 1;
               // Only the last matching metadata name is kept, which is the one returned when
               // several match.
               uniqueTable = metaTable;
            }
         }
      }

      // check for unique matches
      if(uniqueCount == 1) {
         // A single match records its owner, if it has one, for the partition-wide owner
         // rewrite in extractPhysical.
         if(uniqueTable.lastIndexOf(".") >= 0) {
            uniqueOwner.add(uniqueTable.substring(0, uniqueTable.lastIndexOf(".")));
         }
         return uniqueTable;
      }

      // check if duplicates exist
      if(uniqueCount > 1) {
         // Several owner-less matches mark the partition ambiguous; the last match is still
         // returned so the table is not dropped.
         dupOwnerInPart = true;
         return uniqueTable;
      }

      // Null means the table has no counterpart in the metadata, and callers log or skip it.
      return null;
   }

   /**
    * Check column name with metadata and return qualified column name.
    * @param matchTable qualified table name in the meta data.
    * @param column column name in the model file.
    * @return return column name.
    */
   private static String checkColumnName(String matchTable, String column) {
      try {
         // metaTableNodes runs in step with metaTables, so the node whose qualified name equals
         // matchTable exactly is the one whose metadata is fetched.
         for(int i = 0; i < metaTableNodes.size(); i++) {
            XNode tableNode = (XNode) metaTableNodes.get(i);

            if(XAgent.getAgent(dataSource).getQualifiedName(tableNode, dataSource).
               equals(matchTable)) {

               XNode metaTable = engine.getMetaData(session, dataSource,
                                                    tableNode);
               // The node's first child is treated as the column container.
               XNode columnObject = metaTable.getChild(0);
               String metaColumn = null;

               for(int j = 0; j < columnObject.getChildCount(); j++) {
                  metaColumn = columnObject.getChild(j).getName();

                  // The column is matched ignoring case, and the metadata's spelling is returned.
                  if(column.equalsIgnoreCase(metaColumn)) {
                     return metaColumn;
                  }
               }
            }
         }
      }
      catch(Exception ex) {
         // Any failure while fetching metadata is logged and treated as "column not found".
         ReportLog.print(ex, 4);
      }

      return null;
   }

   /*
    * main - main method for the importer utility.
    * cmd syntax - java ERWinImporter ErwinFileName physical|logical|both
    *              DataSourceName verifyMdTrue|verifyMdFalse [DBOwner]
    *
    */
   @SuppressWarnings("SizeReplaceableByIsEmpty")
   public static void main(String[] argv) throws Exception {
      // At least four arguments are required; a fifth, optional one is the database owner.
      if(argv.length < 4) {
         ReportLog.print("Usage: java " + "ERWinImporter ErwinFileName " +
                           "physical|logical|both DataSourceName " +
                           "verifyMdTrue|verifyMdFalse [DBOwner]", 2);
         System.exit(0);
      }

      fileName = argv[0];
      modelType = argv[1];
      dataSourceName = argv[2];
      verifyMetaData = argv[3];
      dataBaseOwner = "";
      engine = new XEngine();
      dataSource = (JDBCDataSource) engine.getDataSource(dataSourceName);

      if(dataSource == null) {
         ReportLog.print("Data Source Could Not Be Found:" + dataSourceName, 4);
         System.exit(0);
      }

      dataModel = engine.getDataModel(dataSourceName);
      // An empty owner turns on owner-less matching in checkTableName and the partition-wide owner
      // rewrite.
      dataBaseOwner = (argv.length == 5) ? argv[4] : "";
      // The owner is also passed to the importer before any model is read.
      ERMImporter.setDbOwner(dataBaseOwner);
      XNode root = null;
      metaTables = new Vector();
      metaTableNodes = new Vector();

      if(verifyMetaData.equalsIgnoreCase("verifyMdTrue")) {
         // Metadata is read only in verification mode; the session string identifies this tool's
         // connection.
         engine.connect(session, dataSource, null);
         root = engine.getMetaData(session, dataSource, null);

         if(root != null) {
            metaExists = true;

            // Qualified names and nodes are added together, so the same index refers to the same
            // table in both lists.
            for(Enumeration tables =
                   XUtil.findNodeWithType(root,
                                          new String[]{"TABLE",
                                                           "VIEW",
                                                           "SYNONYM"});
                tables.hasMoreElements();) {
               XNode table = (XNode) tables.nextElement();
               metaTables.add(XAgent.getAgent(dataSource).getQualifiedName(table,
                  dataSource));
               metaTableNodes.add(table);
            }
         }
         else {
            // Without metadata, the physical pass skips all verification even though it was
            // requested.
            metaExists = false;
            ReportLog.print("Could not extract meta data of the datasource", 3);
         }
      }

      // Any other model type matches no branch, so nothing is imported before the program exits.
      if(modelType.equalsIgnoreCase("logical")) {
         extractLogical();
      }

      else if(modelType.equalsIgnoreCase("physical")) {
         extractPhysical();
      }

      else if(modelType.equalsIgnoreCase("both")) {
         extractLogical();
         extractPhysical();
      }

      System.exit(0);
   }

   // This session name is passed to connect and getMetaData for every metadata request.
   private static String session = "ERWinImporter";
   private static String fileName;
   private static String modelType;
   private static String dataSourceName;
   private static String verifyMetaData;
   private static String dataBaseOwner;
   // This is true only when the metadata root loaded; it gates every verification step in the
   // physical pass.
   private static boolean metaExists;
   private static XEngine engine;
   private static XDataModel dataModel;
   private static JDBCDataSource dataSource;
   // These are parallel lists of qualified metadata names and their nodes, filled once in main.
   private static List metaTables;
   private static List metaTableNodes;
   // These are per-partition results of owner-less table matching: the owners of single matches,
   // and whether any name matched more than one metadata table.
   private static Set uniqueOwner;
   private static boolean dupOwnerInPart;
}
