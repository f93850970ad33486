/*
 * A tree node stored as first-child and next-sibling links with a back pointer to its parent,
 * carrying a numeric type and optional text. The walkers in this package move only through these
 * three links. The visitors compare type against raw numbers that match the constants below, such
 * as 1018 for PREDICATE. The editing methods relink the fields directly: some update parent
 * pointers for a whole chain, others for one node only.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

public class ParseNode {
   private static final String footprint = "$Revision$";
   static final int CLAUSE_BEGIN = 8192;
   static final int CLAUSE_END = 8193;
   static final int CLAUSE_SEPARATOR = 8194;
   static final int ARGUMENT_LIST = 8196;
   static final int QUOTED_TEXT = 8200;
   static final int KEYWORD_SELECT = 8208;
   static final int KEYWORD_WHERE = 8209;
   static final int KEYWORD_JOIN = 8210;
   static final int KEYWORD_ORDER = 8212;
   static final int KEYWORD_GROUP = 8213;
   static final int KEYWORD_HAVING = 8214;
   static final int STATEMENT_ROOT = 1001;
   static final int STATEMENT_LIST = 1002;
   static final int FROM_CLAUSE = 1003;
   static final int SELECT_LIST = 1004;
   static final int TABLE_REFERENCE = 1005;
   static final int ALIAS = 1006;
   static final int FUNCTION_CALL = 1007;
   static final int SUBSELECT = 1008;
   static final int WHERE_CLAUSE = 1009;
   static final int JOIN_CONDITION = 1010;
   static final int ORDER_ITEM = 1011;
   static final int GROUP_ITEM = 1012;
   static final int LITERAL = 1013;
   static final int PARENTHESIS = 1014;
   static final int DISTINCT_MARKER = 1015;
   static final int SPACING = 1016;
   static final int PREDICATE = 1018;
   static final int COMMA = 1019;
   static final int OPEN_PAREN = 1020;
   static final int CLOSE_PAREN = 1021;
   static final int EXPRESSION = 1022;
   static final int CONSTANT = 1023;
   static final int PARAMETER = 1024;
   static final int OPERATOR_LOW = 1035;
   static final int OPERATOR_MID = 1036;
   static final int OPERATOR_HIGH = 1037;
   static final int UNARY_OP = 1038;
   static final int BINARY_OP = 1039;
   static final int TERNARY_OP = 1040;
   static final int LOGICAL_OP = 1041;
   static final int COMPARISON = 1042;
   static final int EQUALITY_TEST = 1043;
   static final int CONJUNCTION = 1044;
   static final int IN_TEST = 1045;
   static final int LIKE_TEST = 1046;
   static final int OPERAND = 1047;
   static final int IDENTIFIER = 1048;
   static final int QUALIFIER = 1049;
   static final int ROW_VALUE = 1050;
   int type;
   String text;
   ParseNode parent;
   ParseNode nextSibling;
   ParseNode firstChild;

   ParseNode(int type) {
      this.type = type;
   }

   ParseNode(int type, String text) {
      this.type = type;
      this.text = text;
   }

   public void setParent(ParseNode parent) {
      this.parent = parent;
   }

   public ParseNode getParent() {
      return this.parent;
   }

   /**
    * Attaches child, and every node already chained after it, at the end of this node's children,
    * and gives each of them this node as parent. Finding the end walks the whole child list. A
    * null child is ignored.
    */
   public void appendChild(ParseNode child) {
      if (child != null) {
         child.parent = this;
         if (this.firstChild == null) {
            this.firstChild = child;
         } else {
            ParseNode last;
            for(last = this.firstChild; last.nextSibling != null; last = last.nextSibling) {
            }

            last.nextSibling = child;
         }

         while(child.nextSibling != null) {
            child = child.nextSibling;
            child.parent = this;
         }
      }

   }

   public void setNextSibling(ParseNode sibling) {
      this.nextSibling = sibling;
   }

   /**
    * Appends sibling at the end of this node's sibling chain, not directly after this node. Only
    * sibling itself, not nodes chained after it, gets this node's parent.
    */
   public void insertAfter(ParseNode sibling) {
      if (sibling != null) {
         ParseNode last;
         for(last = this; last.nextSibling != null; last = last.nextSibling) {
         }

         last.nextSibling = sibling;
         sibling.parent = this.parent;
      }

   }

   public ParseNode getFirstChild() {
      return this.firstChild;
   }

   public ParseNode getNextSibling() {
      return this.nextSibling;
   }

   // returns the parent when this node is the first child
   public ParseNode getPreviousSibling() {
      if (this.parent != null) {
         ParseNode previous = null;

         ParseNode current;
         // Walks the parent's child list from the start, so the cost grows with this node's
         // position.
         for(current = this.parent.firstChild; current != this; current = current.nextSibling) {
            previous = current;
         }

         if (previous == null) {
            previous = this.parent;
         }

         return previous;
      } else {
         return null;
      }
   }

   /**
    * Only parent pointers are cleared; the detached children keep their nextSibling links to each
    * other.
    */
   public void removeChildren() {
      if (this.firstChild != null) {
         ParseNode child = this.firstChild;
         this.firstChild = null;

         while(child != null) {
            child.parent = null;
            child = child.nextSibling;
         }
      }

   }

   /**
    * Previous children are dropped from this node without clearing their parent pointers, and only
    * child itself gets this node as parent. A null child throws NullPointerException.
    */
   public void setFirstChild(ParseNode child) {
      this.firstChild = child;
      child.parent = this;
   }

   /**
    * Splices replacement in place of the sibling run from first through last under first's parent.
    * The predecessor's link is changed first and the run's own links are left intact, so the walk
    * from first can still reach last. That walk stops at a node that is last or that NodeMatcher
    * matches with it. replacement then continues with that node's next sibling, overwriting any
    * chain it had. This node is used only to call sameNodeOrMatch.
    */
   public void replaceNode(ParseNode first, ParseNode last, ParseNode replacement, BaseExceptions exceptions) throws SQLException {
      ParseNode owner = first.getParent();
      ParseNode current;
      if (owner.firstChild == first) {
         owner.firstChild = replacement;
         replacement.parent = owner;
      } else {
         for(current = owner.firstChild; current.nextSibling != first; current = current.nextSibling) {
         }

         current.nextSibling = replacement;
         replacement.parent = current.parent;
      }

      for(current = first; !this.sameNodeOrMatch(current, last, exceptions); current = current.nextSibling) {
      }

      replacement.nextSibling = current.nextSibling;
   }

   private boolean sameNodeOrMatch(ParseNode node, ParseNode target, BaseExceptions exceptions) throws SQLException {
      // Identity is checked first, so a NodeMatcher is created only when the nodes differ.
      return node == target ? true : (new NodeMatcher()).matches(node, target, exceptions);
   }
}
