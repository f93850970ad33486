/*
 * Holds a name split into string parts and picks the catalog, schema and object parts by list
 * size, with optional case folding taken from connection settings.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

public final class QualifiedName {
   private static String footprint = "$Revision$";
   ObjectList parts = new ObjectList();
   private int dotCount = 0;
   String originalName = "";

   /**
    * Parts reading '.' are counted and kept in the list. So 'c . s . o' gives five parts:
    * getCatalog returns c, getSchema s and getObjectName o. A three-part 's . o' has no catalog
    * and schema s.
    */
   void addPart(String part) {
      if (part.equalsIgnoreCase(".")) {
         ++this.dotCount;
      }

      this.parts.add(part);
   }

   void setOriginalName(String name) {
      this.originalName = name;
   }

   public String getOriginalName() {
      return this.originalName;
   }

   public String getCatalog() {
      return this.parts.size() >= 4 ? (String)this.parts.elementAt(0) : "";
   }

   public String getSchema() {
      int size = this.parts.size();
      return size == 5 ? (String)this.parts.elementAt(2) : (size == 3 ? (String)this.parts.elementAt(0) : "");
   }

   public String getObjectName(BaseConnection connection) {
      String name = (String)this.parts.elementAt(this.parts.size() - 1);
      // Case folding happens only when the connection's identifierCaseMode is 1.
      if (connection.identifierCaseMode == 1) {
         name = applyCase(name, connection);
      }

      return name;
   }

   static String applyCase(String name, BaseConnection connection) {
      if (name != null) {
         // A name longer than two characters and wrapped in double quotes is treated as quoted:
         // the quotes are stripped, and flag 1 or 3 picks lower or upper case. Unquoted names use
         // flag 0 or 2 instead. With no flag set, a quoted name only loses its quotes, so "Abc"
         // becomes Abc.
         boolean quoted = name.length() > 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"';
         boolean[] caseFlags = connection.getIdentifierCaseFlags();
         if (quoted) {
            name = name.substring(1, name.length() - 1);
            if (caseFlags[1]) {
               name = name.toLowerCase();
            } else if (caseFlags[3]) {
               name = name.toUpperCase();
            }
         } else if (caseFlags[0]) {
            name = name.toLowerCase();
         } else if (caseFlags[2]) {
            name = name.toUpperCase();
         }
      }

      return name;
   }

   /**
    * Joins the parts with no separator, so stored dot parts reproduce the dotted text.
    */
   String concatenateParts() {
      int size = this.parts.size();
      StringBuilder builder = new StringBuilder(this.parts.size());

      for(int index = 0; index < size; ++index) {
         builder.append((String)this.parts.elementAt(index));
      }

      return builder.toString();
   }
}
