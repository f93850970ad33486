/*
 * Reports whether, in pre-order, a node of any type other than 1021, 1020 or 1016 (ParseNode's
 * CLOSE_PAREN, OPEN_PAREN and SPACING) comes after a type-1015 node. hasMisplacedTerm resets both
 * flags, runs an IterativeTreeWalker with this visitor, and returns found.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

final class MarkerDetector implements BaseSQLTreeTraversalVisitor {
   private static String footprint = "$Revision$";
   private boolean found = false;
   private boolean afterMarker = false;
   private BaseExceptions exceptions;

   public boolean hasMisplacedTerm(ParseNode root, BaseExceptions exceptions) throws SQLException {
      this.found = false;
      this.afterMarker = false;
      IterativeTreeWalker walker = new IterativeTreeWalker();
      this.exceptions = exceptions;
      walker.setExceptions(exceptions);
      walker.setVisitor(this);
      walker.walk(root);
      return this.found;
   }

   @Override
   public boolean visitNode(ParseNode node, int depth) throws SQLException {
      if (node.type == 1015) {
         this.afterMarker = true;
      } else if (this.afterMarker && node.type != 1021 && node.type != 1020 && node.type != 1016) {
         this.found = true;
         // The answer is known, so returning false ends the walk.
         return false;
      }

      return true;
   }
}
