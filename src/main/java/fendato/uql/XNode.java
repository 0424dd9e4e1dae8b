package fendato.uql;

import java.util.Vector;

/**
 * A node of a metadata tree, with a name and a type such as SCHEMA or TABLE.
 */
public class XNode {
   /**
    * Construct a node.
    */
   public XNode(String name, String type) {
      this.name = name;
      this.type = type;
   }

   /**
    * Get the node name.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the node type.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the parent node, null for a root.
    */
   public XNode getParent() {
      return parent;
   }

   /**
    * Get the child at an index.
    */
   public XNode getChild(int index) {
      return (XNode) children.get(index);
   }

   /**
    * Get the number of children.
    */
   public int getChildCount() {
      return children.size();
   }

   /**
    * Add a child and make this node its parent.
    */
   public void addChild(XNode child) {
      child.parent = this;
      children.add(child);
   }

   private String name;
   private String type;
   private XNode parent;
   private Vector children = new Vector();
}
