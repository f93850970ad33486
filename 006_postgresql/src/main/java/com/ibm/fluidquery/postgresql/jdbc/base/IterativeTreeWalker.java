/*
 * Walks a parse tree depth-first in pre-order without recursion, reporting each node and its depth
 * through notifyVisitor, starting with the given node at depth 0. It moves only along firstChild,
 * nextSibling and parent links.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

public final class IterativeTreeWalker extends TreeWalker {
   private static String footprint = "$Revision$";
   private boolean descend;

   /**
    * A false answer from the visitor ends the whole walk, not just that subtree. The method
    * returns false in every case, so callers read their results from the visitor.
    */
   public boolean walk(ParseNode node) throws SQLException {
      if (node == null) {
         return false;
      } else {
         super.depth = 0;

         nextNode:
         while(true) {
            this.descend = true;

            while(super.notifyVisitor(node, super.depth)) {
               if (node.firstChild == null) {
                  this.descend = false;
               } else {
                  node = node.firstChild;
                  ++super.depth;
               }

               if (!this.descend) {
                  // climb until a level with a following sibling is found
                  while(node.nextSibling == null && super.depth != 0) {
                     node = node.parent;
                     --super.depth;
                  }

                  node = node.nextSibling;
                  // Depth 0 here means the root's subtree is finished; siblings of the root are
                  // never visited.
                  if (super.depth == 0) {
                     return false;
                  }
                  continue nextNode;
               }
            }

            return false;
         }
      }
   }
}
