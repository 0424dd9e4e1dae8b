package fendato.uql.erm;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.awt.Rectangle;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an ERwin model saved as XML. Elements are found by tag name; namespaces are ignored.
 */
public class ERMImporter {
   /**
    * Set the owner that qualifies every table name; empty for each entity's Name_Qualifier.
    */
   public static void setDbOwner(String owner) {
      dbOwner = owner;
   }

   /**
    * Import the XLogicalModels, or null where the XML is not well formed.
    */
   public static Enumeration importModels(InputStream in) throws Exception {
      Element root = parse(in);

      if(root == null) {
         return null;
      }

      Vector models = new Vector();
      NodeList list = root.getElementsByTagNameNS("*", "Model");

      for(int i = 0; i < list.getLength(); i++) {
         Element model = (Element) list.item(i);
         XLogicalModel logical = new XLogicalModel(model.getAttribute("name"));
         NodeList entities = model.getElementsByTagNameNS("*", "Entity");

         for(int j = 0; j < entities.getLength(); j++) {
            Element entity = (Element) entities.item(j);
            XEntity xentity = new XEntity(entity.getAttribute("name"));
            NodeList attrs = entity.getElementsByTagNameNS("*", "Attribute");

            for(int k = 0; k < attrs.getLength(); k++) {
               xentity.addAttribute(new XAttribute(((Element) attrs.item(k)).getAttribute("name")));
            }

            logical.addEntity(xentity);
         }

         models.add(logical);
      }

      return models.elements();
   }

   /**
    * Import each subject area as an XPartition, or null where the XML is not well formed.
    */
   public static Enumeration importPartitions(InputStream in) throws Exception {
      Element root = parse(in);

      if(root == null) {
         return null;
      }

      Vector parts = new Vector();
      NodeList models = root.getElementsByTagNameNS("*", "Model");

      for(int i = 0; i < models.getLength(); i++) {
         Element model = (Element) models.item(i);
         Map byId = new HashMap();
         index(model, "Entity", byId);
         index(model, "Attribute", byId);
         NodeList areas = model.getElementsByTagNameNS("*", "Subject_Area");
         NodeList rels = model.getElementsByTagNameNS("*", "Relationship");

         for(int j = 0; j < areas.getLength(); j++) {
            Element area = (Element) areas.item(j);
            XPartition part = new XPartition(area.getAttribute("name"));
            // Table names of the entities drawn here, by entity id.
            Map tables = new HashMap();
            NodeList drawn = area.getElementsByTagNameNS("*", "Drawing_Object_Entity");

            for(int k = 0; k < drawn.getLength(); k++) {
               Element object = (Element) drawn.item(k);
               String id = prop(object, "DO_Reference_Object");
               // (left,top,right,bottom)
               String[] at = prop(object, "DO_Location").replaceAll("[^0-9,-]", "").split(",");
               int left = Integer.parseInt(at[0]);
               int top = Integer.parseInt(at[1]);
               String table = tableName((Element) byId.get(id));
               tables.put(id, table);
               part.addTable(table, new Rectangle(left, top, Integer.parseInt(at[2]) - left,
                                                  Integer.parseInt(at[3]) - top));
            }

            for(int k = 0; k < rels.getLength(); k++) {
               Element rel = (Element) rels.item(k);
               String child = prop(rel, "Child_Entity_Ref");
               String parent = (String) tables.get(prop(rel, "Parent_Entity_Ref"));

               if(parent == null || !tables.containsKey(child)) {
                  continue;
               }

               NodeList attrs = ((Element) byId.get(child)).getElementsByTagNameNS("*", "Attribute");

               for(int m = 0; m < attrs.getLength(); m++) {
                  Element attr = (Element) attrs.item(m);
                  Element refers = (Element) byId.get(prop(attr, "Parent_Attribute_Ref"));

                  if(rel.getAttribute("id").equals(prop(attr, "Parent_Relationship_Ref")) &&
                     refers != null) {
                     part.addRelationship(new XRelationship((String) tables.get(child),
                        physicalName(attr), parent, physicalName(refers)));
                     break;
                  }
               }
            }

            parts.add(part);
         }
      }

      return parts.elements();
   }

   /**
    * Parse the XML, giving its root element, or null where it is not well formed.
    */
   private static Element parse(InputStream in) throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);

      try {
         return factory.newDocumentBuilder().parse(in).getDocumentElement();
      }
      catch(SAXException ex) {
         return null;
      }
   }

   /**
    * Put the elements with a tag below model in byId by their id.
    */
   private static void index(Element model, String tag, Map byId) {
      NodeList list = model.getElementsByTagNameNS("*", tag);

      for(int i = 0; i < list.getLength(); i++) {
         byId.put(((Element) list.item(i)).getAttribute("id"), list.item(i));
      }
   }

   /**
    * Get a property of an object: a child of the object's own ...Props element, or null.
    */
   private static String prop(Element object, String name) {
      for(Node props = object.getFirstChild(); props != null; props = props.getNextSibling()) {
         if(props.getLocalName() != null && props.getLocalName().endsWith("Props")) {
            NodeList list = ((Element) props).getElementsByTagNameNS("*", name);

            if(list.getLength() > 0) {
               return list.item(0).getTextContent().trim();
            }
         }
      }

      return null;
   }

   /**
    * Get an object's Physical_Name, else its name.
    */
   private static String physicalName(Element object) {
      String name = prop(object, "Physical_Name");
      return name != null ? name : object.getAttribute("name");
   }

   /**
    * Get an entity's table name, qualified with the owner given, else its Name_Qualifier.
    */
   private static String tableName(Element entity) {
      String owner = "".equals(dbOwner) ? prop(entity, "Name_Qualifier") : dbOwner;
      return owner == null || owner.equals("") ? physicalName(entity) :
         owner + "." + physicalName(entity);
   }

   private static String dbOwner = "";
}
