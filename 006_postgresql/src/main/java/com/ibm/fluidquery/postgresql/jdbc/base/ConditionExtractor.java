/*
 * Walks a parse tree, collects every node of type 1018 (ParseNode.PREDICATE), and for each one
 * builds SQL select statements that render the expressions it is compared with. extractTerms runs
 * a RecursiveTreeWalker with this object as the visitor, and visitNode fills the predicates list
 * during that walk. Each predicate is then matched to its nearest type-1042 ancestor, and that
 * ancestor's first child's type picks an equality, three-operand, in-list or like branch.
 * buildSelectText turns one operand node into query text with SqlTextRenderer, pairing it with
 * part of the enclosing type-1003 subtree.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.sql.SQLException;

final class ConditionExtractor implements BaseSQLTreeTraversalVisitor {
   private static String footprint = "$Revision$";
   /**
    * Filled by visitNode in the post-order that RecursiveTreeWalker uses, so children come before
    * their parents.
    */
   private ObjectList predicates = new ObjectList();
   /**
    * Kept so buildSelectText can hand it to each SqlTextRenderer it creates.
    */
   private BaseExceptions exceptions;

   /**
    * Returns one inner list per collected predicate, in collection order, each holding select
    * texts for the operands on the other side of that predicate's test. An inner list stays empty
    * when the test type matches no branch. Returns null when a predicate has no type-1042
    * ancestor, when an equality operand cannot be rendered, or when the walk throws SQLException.
    */
   ObjectList extractTerms(ParseNode root, BaseExceptions exceptions) {
      try {
         this.exceptions = exceptions;
         RecursiveTreeWalker walker = new RecursiveTreeWalker();
         walker.setExceptions(exceptions);
         walker.setVisitor(this);
         // RecursiveTreeWalker never reports the node it is given, so only descendants of root can
         // be collected.
         walker.walk(root);
         ObjectList result = new ObjectList();
         int count = this.predicates.size();
         boolean complete = true;

         // complete ends the loop at the first failure, and the partial result is then dropped
         // because null is returned.
         for(int index = 0; index < count && complete; ++index) {
            ObjectList terms = new ObjectList();
            // The inner list is added before it is filled, so result indices line up with
            // predicate indices.
            result.add(terms);
            ParseNode predicate = (ParseNode)this.predicates.get(index);
            ParseNode comparison = predicate;

            int nodeType;
            do {
               comparison = comparison.getParent();
               if (comparison != null) {
                  nodeType = comparison.type;
               } else {
                  // With no parent left, the loop condition already fails on comparison; 1016 only
                  // gives nodeType a value.
                  nodeType = 1016;
               }
            } while(comparison != null && nodeType != 1042);

            if (comparison == null) {
               complete = false;
            } else {
               ParseNode test = comparison.getFirstChild();
               String text;
               switch (test.type) {
                  case 1043:
                     // Climb to the type-1047 ancestor that holds the predicate's side of the
                     // comparison.
                     ParseNode equalityOperand = predicate;

                     do {
                        equalityOperand = equalityOperand.getParent();
                     } while(equalityOperand.type != 1047);

                     ParseNode otherOperand;
                     // With siblings laid out as A, operator, B: if the predicate's operand is
                     // last (B), the other one is the first child A. Otherwise the other one is
                     // two siblings on, skipping the operator, so A yields B.
                     if (equalityOperand.getNextSibling() == null) {
                        otherOperand = equalityOperand.getParent().getFirstChild();
                     } else {
                        otherOperand = equalityOperand.getNextSibling().getNextSibling();
                     }

                     text = this.buildSelectText(otherOperand);
                     // Unlike the other branches, an operand that cannot be rendered here fails
                     // the whole extraction.
                     if (text == null) {
                        complete = false;
                     } else {
                        terms.add(text);
                     }
                     break;
                  case 1044:
                     ParseNode operand = predicate;

                     do {
                        operand = operand.getParent();
                     } while(operand.type != 1047);

                     boolean addFirst = false;
                     boolean addSecond = false;
                     boolean addThird = false;
                     // The three operand positions are the first child, the one after the keyword,
                     // and the one after 'and'. The operand holding the predicate is left out: a
                     // last operand gives first and second, a first gives second and third, and a
                     // middle one gives first and third.
                     if (operand.getNextSibling() == null) {
                        addFirst = true;
                        addSecond = true;
                     } else if (operand == operand.parent.firstChild) {
                        addSecond = true;
                        addThird = true;
                     } else {
                        addFirst = true;
                        addThird = true;
                     }

                     ParseNode between = operand.parent;
                     if (addFirst) {
                        text = this.buildSelectText(between.firstChild);
                        // Texts that cannot be rendered are dropped in this branch, leaving fewer
                        // terms instead of failing.
                        if (text != null) {
                           terms.add(text);
                        }
                     }

                     ParseNode bound;
                     if (addSecond) {
                        text = null;
                        // Two siblings after the first child; one more sibling is skipped when
                        // that node is not type 1047, and a node that is still not 1047 yields no
                        // term.
                        bound = between.firstChild.nextSibling.nextSibling;
                        if (bound.type != 1047) {
                           bound = bound.nextSibling;
                        }

                        if (bound.type == 1047) {
                           text = this.buildSelectText(bound);
                        }

                        if (text != null) {
                           terms.add(text);
                        }
                     }

                     if (addThird) {
                        text = null;
                        // Starts at the fourth child and steps once more unless its text is 'and'
                        // in any case; the wanted operand is the node right after that.
                        bound = between.firstChild.nextSibling.nextSibling.nextSibling;
                        if (bound.text == null || !bound.text.equalsIgnoreCase("and")) {
                           bound = bound.nextSibling;
                        }

                        ParseNode boundOperand = bound.nextSibling;
                        if (boundOperand.type == 1047) {
                           text = this.buildSelectText(boundOperand);
                        }

                        if (text != null) {
                           terms.add(text);
                        }
                     }
                     break;
                  case 1045:
                     ParseNode inTest = test;
                     boolean scanList = false;
                     boolean addTested = false;
                     ParseNode listOperand = predicate;

                     do {
                        listOperand = listOperand.getParent();
                     } while(listOperand.type != 1047);

                     // A next sibling reading 'in' or 'not' puts the predicate on the tested side,
                     // so only a list item is wanted. Otherwise the predicate sits inside the
                     // list, and the tested expression is tried first. scanList is set on both
                     // paths, so the list is scanned either way.
                     if (listOperand.getNextSibling() != null && (listOperand.getNextSibling().text.equalsIgnoreCase("in") || listOperand.getNextSibling().text.equalsIgnoreCase("not"))) {
                        scanList = true;
                     } else {
                        scanList = true;
                        addTested = true;
                     }

                     String emptyText = "";
                     String termText;
                     if (addTested) {
                        termText = this.buildSelectText(inTest.firstChild);
                        // indexOf(63) looks for a '?' character; text that contains one is not
                        // used as a term.
                        if (termText != null && termText.indexOf(63) == -1) {
                           terms.add(termText);
                        } else {
                           scanList = true;
                        }
                     }

                     if (scanList) {
                        ParseNode testedNode = inTest.firstChild;
                        ParseNode listNode;
                        // The list node comes two siblings after the tested expression, or three
                        // when a 'not' sits between them.
                        if (testedNode.nextSibling.text.equalsIgnoreCase("not")) {
                           listNode = testedNode.nextSibling.nextSibling.nextSibling;
                        } else {
                           listNode = testedNode.nextSibling.nextSibling;
                        }

                        // take the first list item that yields text without a parameter marker
                        ParseNode item;
                        // Starts after the list's first child and stops before its last, so
                        // neither end child is rendered. Commas (type 1019) are skipped, and the
                        // first item whose text has no '?' ends the scan.
                        for(item = listNode.firstChild.nextSibling; scanList && item.nextSibling != null; item = item.nextSibling) {
                           if (item.type != 1019) {
                              termText = this.buildSelectText(item);
                              if (termText != null && termText.indexOf(63) == -1) {
                                 scanList = false;
                                 terms.add(termText);
                              }
                           }
                        }
                     }
                     break;
                  case 1046:
                     // In this branch the fixed text 'charish' is always the first term, followed
                     // by the pattern text when it renders.
                     terms.add("charish");
                     ParseNode likeOperand = predicate;

                     do {
                        likeOperand = likeOperand.getParent();
                     } while(likeOperand.type != 1047);

                     ParseNode pattern = null;
                     // If the next sibling reads 'like' or 'not', the predicate is on the tested
                     // side, and the other operand follows 'like', or comes one node further after
                     // 'not'. Otherwise the predicate is in the pattern, and the tested expression
                     // is the parent's first child.
                     if (likeOperand.getNextSibling() != null && (likeOperand.getNextSibling().text.equalsIgnoreCase("like") || likeOperand.getNextSibling().text.equalsIgnoreCase("not"))) {
                        if (likeOperand.getNextSibling().text.equalsIgnoreCase("not")) {
                           pattern = likeOperand.getNextSibling().nextSibling.nextSibling;
                        } else {
                           pattern = likeOperand.getNextSibling().nextSibling;
                        }
                     } else {
                        pattern = likeOperand.parent.firstChild;
                     }

                     String patternText = this.buildSelectText(pattern);
                     if (patternText != null) {
                        terms.add(patternText);
                     }
               }
            }
         }

         if (complete == false) {
            return null;
         } else {
            return result;
         }
      } catch (SQLException e) {
         return null;
      }
   }

   /**
    * Builds 'select ' plus the node's rendering, a space, and the rendering of a node under the
    * nearest type-1003 ancestor. When the first child is type 1007 and its own first child's first
    * child is type 1022, it instead returns that grandchild rendered with its where clause
    * emptied. Returns null when there is no type-1003 ancestor or rendering throws SQLException.
    */
   private String buildSelectText(ParseNode node) {
      try {
         ParseNode child = node.getFirstChild();
         if (child.type == 1007) {
            child = child.getFirstChild();
            child = child.getFirstChild();
            if (child != null && child.type == 1022) {
               return new SqlTextRenderer().renderEmptyResult(child, this.exceptions);
            }
         }

         StringBuilder builder = new StringBuilder("select ");
         SqlTextRenderer renderer = new SqlTextRenderer();
         builder.append(renderer.render(node, false, this.exceptions));
         builder.append(' ');

         do {
            node = node.getParent();
         } while(node != null && node.type != 1003);

         if (node == null) {
            return null;
         } else {
            // From the 1003 ancestor take its first child, then that node's first child, then move
            // two siblings on: with grandchildren X, Y, Z, the text for Z is appended.
            node = node.getFirstChild();
            node = node.getFirstChild();
            node = node.getNextSibling();
            node = node.getNextSibling();
            builder.append(renderer.render(node, false, this.exceptions));
            return builder.toString();
         }
      } catch (SQLException e) {
         return null;
      }
   }

   @Override
   public boolean visitNode(ParseNode node, int depth) throws SQLException {
      // Returning true for every node keeps the walk going over the whole tree.
      if (node != null && node.type == 1018) {
         this.predicates.add(node);
      }

      return true;
   }
}
