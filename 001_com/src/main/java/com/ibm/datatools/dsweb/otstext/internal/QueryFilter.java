package com.ibm.datatools.dsweb.otstext.internal;

import java.util.Vector;
import java.util.regex.Pattern;

public class QueryFilter {

	/**
	 * The SQL is lower-cased and split on "from " with a trailing space, so a FROM followed by a
	 * tab or newline is only found after format(). Only schema-qualified names right after FROM
	 * count. For main's example, the piece "ddd.t1" yields "ddd", and "ddd" matches
	 * case-insensitively.
	 */
	public static boolean FilterBySchema(String SQL, String schema){

		boolean matchFlag=false;

		// the vector to store the valid schemas
		Vector<String> schemas=new Vector<String>();
		// split the input SQL at every "from " keyword
		String[] tempSQLs = SQL.toLowerCase().replaceAll("'[^']*'", "").split("from ");
		// check the text following every "from "
		for(int i=1;i<tempSQLs.length;i++){
			String tempSchema=GetSchema(tempSQLs[i]);
			// add the new schema into the vector which
			// is the NOT NULL string, and
			// the vector does not contain this schema
			if(tempSchema!=null && 
					!schemas.contains(tempSchema))
				schemas.add(tempSchema);
		}
		// if the vector contains the schema
		if(schemas.contains(schema.toLowerCase()))
			matchFlag=true;
		return matchFlag;
	}

	/**
	 * Returns the text before the first '.', or null when a space comes first or there is no '.'.
	 * "ddd.t1 where" gives "ddd"; "t1 where" gives null.
	 */
	public static String GetSchema(String SQL){
		
		StringBuilder schema = new StringBuilder();
		boolean gotSchema = false;
		for (int i=0;i<SQL.length();i++){
			Character c = new Character(SQL.charAt(i));
			if(c.equals('.')){
				gotSchema = true;
				break;
			}
			else if (c.equals(' ')){
				break;
			}
			schema.append(SQL.charAt(i));
		}		
		if(gotSchema)
			return schema.toString();
		else
			return null;
	}
	
	/**
	 * Tabs and line breaks become spaces, every single quote is removed, and runs of spaces
	 * collapse to one.
	 */
	public static String format(String originSQL){
		String tempSQL = originSQL.replace('\t', ' ');
		tempSQL = tempSQL.replace('\n', ' ');
		tempSQL = tempSQL.replace('\r', ' ');
		tempSQL = tempSQL.replaceAll("'[^']*'", "").replace("'", ""); // keep table identifier ""aa""
		Pattern pattern = Pattern.compile("( +)");
		tempSQL=pattern.matcher(tempSQL).replaceAll(" ");
		String regex = "'[^']*'";
		Pattern onePattern = Pattern.compile(regex);
		tempSQL=onePattern.matcher(tempSQL).replaceAll("");
		return tempSQL;
	}
	
	public static void main(String[] args){
		String schema = "ddd";
		String sql = "insert into ddd.t1(c1) select c1 from ddd.t1";
		if(FilterBySchema(sql, schema))
			System.out.println("yes");
		else
			System.out.println("no");
	}
}
