/*
 * Walks a parse tree recursively, reporting every descendant of the given node but never the node
 * itself.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

public final class RecursiveTreeWalker extends TreeWalker {
   private static String footprint = "$Revision$";

   /**
    * depth rises on entry, so children are reported one level deeper than the call. A false from
    * the visitor skips the remaining siblings and is returned up through every level.
    */
   public boolean walk(ParseNode node) throws SQLException {
      boolean keepGoing = true;
      ++super.depth;
      if (node != null && keepGoing) {
         ParseNode child = node.getFirstChild();

         // each child's subtree is walked before the child itself is reported
         while(child != null && keepGoing) {
            keepGoing = this.walk(child);
            keepGoing = keepGoing && super.notifyVisitor(child, super.depth);
            child = child.getNextSibling();
         }
      }

      --super.depth;
      return keepGoing;
   }
}
