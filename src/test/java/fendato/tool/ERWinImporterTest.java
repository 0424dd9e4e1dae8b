/*
 * Each test runs the importer as a separate java process whose fendato.home is a temporary folder
 * holding a copy of the example datasource.properties. run returns all the process printed, with
 * standard error merged in, so INFO, WARNING and ERROR lines can be matched in one string. After a
 * run, model reads the saved sales data model back through XEngine, and tables and relationships
 * flatten its Orders partition into lists whose equality checks order.
 */
package fendato.tool;

import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XRelationship;
import fendato.uql.service.XEngine;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs each job of ERWinImporter as a user does, in a child JVM on examples/sales.xml with the
 * example data source, and checks what it printed and saved.
 */
public class ERWinImporterTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Make a repository with the example data source.
    */
   @Before
   public void repository() throws Exception {
      // The rule gives each test a new folder, so edits to this copy, as in physicalUnreachable,
      // stay within one test.
      props = tmp.getRoot().toPath().resolve("datasource.properties");
      Files.copy(Path.of("examples/datasource.properties"), props);
   }

   /**
    * Run the importer; give what it printed.
    */
   private String run(String... args) throws Exception {
      // The child uses the same java binary and class path as the test run, and its fendato.home
      // points XEngine in that process at the temporary repository.
      List cmd = new ArrayList(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
         System.getProperty("java.class.path"), "-Dfendato.home=" + tmp.getRoot(),
         "fendato.tool.ERWinImporter"));
      cmd.addAll(List.of(args));
      // Merging standard error keeps the level 3 and 4 lines that ReportLog sends there;
      // readAllBytes blocks until the process closes its output.
      return new String(new ProcessBuilder(cmd).redirectErrorStream(true).start()
                        .getInputStream().readAllBytes());
   }

   /**
    * Read back the saved data model.
    */
   private XDataModel model() throws Exception {
      // XEngine reads fendato.home when it is constructed, so the property must be set first; with
      // no sales.model saved, getDataModel gives an empty model.
      System.setProperty("fendato.home", tmp.getRoot().getPath());
      return new XEngine().getDataModel("sales");
   }

   /**
    * Read back the saved tables.
    */
   private List tables() throws Exception {
      // The partition keeps tables in insertion order, so the expected lists below test order as
      // well as content.
      return Collections.list(model().getPartition("Orders").getTables());
   }

   /**
    * Read back the saved relationships.
    */
   private List relationships() throws Exception {
      List list = new ArrayList();

      for(Enumeration e = model().getPartition("Orders").getRelationships(); e.hasMoreElements();) {
         XRelationship rel = (XRelationship) e.nextElement();
         // For example x.ORDERS.customer_id>x.CUSTOMER.id: dependent table and column, then
         // independent table and column.
         list.add(rel.getDependentTable() + "." + rel.getDependentColumn() + ">" +
                  rel.getIndependentTable() + "." + rel.getIndependentColumn());
      }

      return list;
   }

   @Test
   public void usage() throws Exception {
      assertTrue(run(XML).contains("INFO: Usage: java ERWinImporter"));
   }

   @Test
   public void unknownDataSource() throws Exception {
      // The name x has no x.url entry, so getDataSource gives null.
      assertTrue(run(XML, "logical", "x", "verifyMdFalse").contains("Data Source Could Not Be Found:x"));
   }

   @Test
   public void notXml() throws Exception {
      // The new file is empty, which the parser rejects; the two jobs report it with differently
      // capitalized messages.
      String file = tmp.newFile().getPath();
      assertTrue(run(file, "logical", "sales", "verifyMdFalse").contains("Could not parse ERWIn file"));
      assertTrue(run(file, "physical", "sales", "verifyMdFalse").contains("Could Not Parse ERWin file"));
   }

   @Test
   public void logical() throws Exception {
      assertTrue(run(XML, "logical", "sales", "verifyMdFalse").contains("ENTITY=Order"));
      List entities = Collections.list(model().getLogicalModel("Sales").getEntities());
      assertEquals(4, entities.size());
      assertEquals(2, Collections.list(((XEntity) entities.get(0)).getAttributes()).size());
   }

   @Test
   public void physicalUnverified() throws Exception {
      assertTrue(run(XML, "physical", "sales", "verifyMdFalse").contains("Table: x.ORDERS"));
      assertEquals(List.of("x.CUSTOMER", "x.PRODUCT", "x.ORDERS", "x.SHIPMENT"), tables());
      // ERMImporter starts the rectangle at left 300, top 20 and adds the point right 500, bottom
      // 180, giving width 200 and height 160.
      assertEquals(new Rectangle(300, 20, 200, 160), model().getPartition("Orders").getBounds("x.ORDERS"));
      assertEquals(List.of("x.ORDERS.customer_id>x.CUSTOMER.id", "x.ORDERS.product_no>x.PRODUCT.id"),
                   relationships());
   }

   @Test
   public void physicalVerified() throws Exception {
      String out = run(XML, "physical", "sales", "verifyMdTrue");
      assertTrue(out.contains("WARNING: Table x.SHIPMENT not found in meta data"));
      assertTrue(out.contains("Replacing all names with SALES"));
      assertEquals(List.of("SALES.SHIPMENT", "SALES.CUSTOMER", "SALES.PRODUCT", "SALES.ORDERS"), tables());
      assertEquals(List.of("SALES.ORDERS.CUSTOMER_ID>SALES.CUSTOMER.ID", "x.ORDERS.product_no>x.PRODUCT.id"),
                   relationships());
   }

   @Test
   public void physicalUnreachable() throws Exception {
      // The unreachable url makes connect print the driver's SQLException at level 4, which is
      // where the ERROR prefix comes from.
      Files.writeString(props, Files.readString(props).replace("mem:sales", "tcp://localhost:1/x"));
      String out = run(XML, "physical", "sales", "verifyMdTrue");
      assertTrue(out.contains("ERROR: org.h2.jdbc"));
      assertTrue(out.contains("WARNING: Could not extract meta data of the datasource"));
      assertTrue(tables().contains("x.ORDERS"));
   }

   @Test
   public void dbOwner() throws Exception {
      assertTrue(run(XML, "physical", "sales", "verifyMdTrue", "archive").contains("archive.CUSTOMER not found"));
      assertEquals(List.of("archive.CUSTOMER", "archive.PRODUCT", "archive.SHIPMENT", "ARCHIVE.ORDERS"),
                   tables());
   }

   @Test
   public void both() throws Exception {
      run(XML, "both", "sales", "verifyMdFalse");
      assertEquals("Sales", model().getLogicalModel("Sales").getName());
      assertEquals(4, tables().size());
   }

   @Test
   public void ownersThatCannotBeResolved() throws Exception {
      // Properties loading turns the doubled backslash into one, so the entry keeps a backslash
      // before the semicolon and then a statement that creates ARCHIVE.SHIPMENT.
      Files.writeString(props, Files.readString(props).replace("sql'", "sql'\\\\;CREATE TABLE ARCHIVE.SHIPMENT(ID INT)"));
      assertTrue(run(XML, "physical", "sales", "verifyMdTrue").contains("could not resolve a single name"));
      assertEquals(List.of("SALES.CUSTOMER", "SALES.PRODUCT", "SALES.ORDERS", "ARCHIVE.SHIPMENT"), tables());
      assertEquals("SALES.ORDERS.CUSTOMER_ID>SALES.CUSTOMER.ID", relationships().get(0));
   }

   private static final String XML = "examples/sales.xml";
   private Path props;
}
