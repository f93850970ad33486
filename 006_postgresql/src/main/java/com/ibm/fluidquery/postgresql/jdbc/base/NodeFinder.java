/*
 * Finds the first node of a given type in pre-order, the start node included, by running an
 * IterativeTreeWalker with this class as the visitor.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.sql.SQLException;

public class NodeFinder implements BaseSQLTreeTraversalVisitor {
   private static String footprint = "$Revision$";
   int stopType;
   ParseNode resultNode;
   private ObjectList objectList;

   /**
    * Returns null when no node has that type. The visitor stops the walk at the first match, so a
    * later match never overwrites resultNode.
    */
   protected ParseNode findFirstOfKind(ParseNode root, int type, BaseExceptions exceptions) throws SQLException {
      IterativeTreeWalker walker = new IterativeTreeWalker();
      this.resultNode = null;
      this.stopType = type;
      walker.setExceptions(exceptions);
      walker.setVisitor(this);
      walker.walk(root);
      return this.resultNode;
   }

   @Override
   public boolean visitNode(ParseNode node, int depth) throws SQLException {
      boolean keepGoing = true;
      if (node.type == this.stopType) {
         keepGoing = false;
         this.resultNode = node;
      }

      return keepGoing;
   }
}
