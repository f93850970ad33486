/*
 * Rebuilds SQL text from a parse tree by visiting nodes in pre-order with an IterativeTreeWalker
 * and emitting each node's text. Output goes into a StringBuilder in render or into a stream in
 * renderToStream. In commandOnly mode the walk stops early and only the command word is returned.
 * In emptyResult mode a type-1009 subtree is replaced by ' where 0 = 1 '.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.Decoder;
import com.ibm.fluidquery.postgresql.util.UtilStringStream;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class SqlTextRenderer implements BaseSQLTreeTraversalVisitor {
   private static String footprint = "$Revision$";
   private boolean commandOnly;
   private boolean emptyResult;
   /**
    * Depth of the type-1009 node whose subtree is being skipped, or -1 when nothing is skipped.
    */
   int skipDepth = -1;
   private StringBuilder sqlBuffer;
   private UtilStringStream outputStream;
   private Decoder streamContext;
   private BaseExceptions exceptions;

   public String render(ParseNode node, boolean commandOnly, BaseExceptions exceptions) throws SQLException {
      IterativeTreeWalker walker = new IterativeTreeWalker();
      this.commandOnly = commandOnly;
      this.sqlBuffer = new StringBuilder();
      walker.setExceptions(exceptions);
      walker.setVisitor(this);
      walker.walk(node);

      try {
         if (commandOnly) {
            // For example, 'Select * from t' stops the walk after 'Select', and a first token
            // starting with SELECT in any case becomes 'select'. A CREATE command keeps its next
            // token as well. Tokens split on whitespace and '(', and any failure, such as no token
            // left, becomes the error for code 6018.
            StringTokenizer tokenizer = new StringTokenizer(this.sqlBuffer.toString(), " \t\n\r\f(");
            String command = tokenizer.nextToken();
            if (command.toUpperCase().startsWith("SELECT")) {
               command = "select";
            } else if (command.toUpperCase().startsWith("CREATE")) {
               command = command + " " + tokenizer.nextToken();
            }

            return command;
         }
      } catch (Exception e) {
         throw exceptions.getException(6018);
      }

      return this.sqlBuffer.toString();
   }

   public void renderToStream(ParseNode node, UtilStringStream stream, Decoder streamContext, BaseExceptions exceptions) throws SQLException {
      IterativeTreeWalker walker = new IterativeTreeWalker();
      this.outputStream = stream;
      // A null buffer is what sends visitNode's output to the stream.
      this.sqlBuffer = null;
      this.streamContext = streamContext;
      this.exceptions = exceptions;
      walker.setExceptions(exceptions);
      walker.setVisitor(this);
      walker.walk(node);
   }

   public String renderEmptyResult(ParseNode node, BaseExceptions exceptions) throws SQLException {
      // emptyResult is not cleared afterwards, so this instance stays in that mode.
      this.emptyResult = true;
      return this.render(node, false, exceptions);
   }

   @Override
   public boolean visitNode(ParseNode node, int depth) throws SQLException {
      boolean keepGoing = true;
      if (this.emptyResult) {
         // the where clause is replaced by a condition that is never true
         if (node.type == 1009 && this.skipDepth == -1) {
            if (this.sqlBuffer != null) {
               this.sqlBuffer.append(" where 0 = 1 ");
            } else {
               try {
                  this.outputStream.writeString(" where 0 = 1 ", this.streamContext);
               } catch (Exception e) {
                  // Exceptions other than SQLException are rethrown, wrapped; an SQLException
                  // is rethrown as is.
                  if (e instanceof SQLException) {
                     throw (SQLException) e;
                  }
                  if (!(e instanceof SQLException)) {
                     throw this.exceptions.wrapException(e);
                  }
               }
            }

            // Nodes deeper than this are skipped; the first node at this depth or shallower ends
            // the skip and is itself emitted.
            this.skipDepth = depth;
         } else {
            if (this.skipDepth >= depth) {
               this.skipDepth = -1;
            }

            // In this mode text goes only to sqlBuffer, so it relies on render having created one.
            if (this.skipDepth == -1 && node.text != null) {
               this.sqlBuffer.append(node.text);
            }
         }
      } else if (node.text != null) {
         if (this.sqlBuffer != null) {
            this.sqlBuffer.append(node.text);
         } else {
            try {
               this.outputStream.writeString(node.text, this.streamContext);
            } catch (Exception e) {
               if (e instanceof SQLException) {
                  throw (SQLException) e;
               }
               if (!(e instanceof SQLException)) {
                  throw this.exceptions.wrapException(e);
               }
            }
         }
      }

      // In commandOnly mode the walk stops after the first text that is not 'create', not '(' and
      // not on a type-1020 node, which leaves just the command in the buffer.
      if (this.commandOnly && node.text != null && node.type != 1020 && !node.text.equalsIgnoreCase("create") && !node.text.equalsIgnoreCase("(")) {
         keepGoing = false;
      }

      return keepGoing;
   }
}
