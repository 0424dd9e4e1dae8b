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
      NodeList list = parse(in);

      if(list == null) {
         return null;
      }

      Vector models = new Vector();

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
      NodeList models = parse(in);

      if(models == null) {
         return null;
      }

      Vector parts = new Vector();

      for(int i = 0; i < models.getLength(); i++) {
         Element model = (Element) models.item(i);
         // Every element of the model by its id.
         Map byId = new HashMap();
         NodeList all = model.getElementsByTagNameNS("*", "*");

         for(int j = 0; j < all.getLength(); j++) {
            byId.put(((Element) all.item(j)).getAttribute("id"), all.item(j));
         }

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
               Rectangle bounds = new Rectangle(Integer.parseInt(at[0]), Integer.parseInt(at[1]), 0, 0);
               bounds.add(Integer.parseInt(at[2]), Integer.parseInt(at[3]));
               tables.put(id, tableName((Element) byId.get(id)));
               part.addTable((String) tables.get(id), bounds);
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
    * Parse the XML and give its Model elements, or null where it is not well formed.
    */
   private static NodeList parse(InputStream in) throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);

      try {
         return factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Model");
      }
      catch(SAXException ex) {
         return null;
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
