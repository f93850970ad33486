/*
 * Holds one employee row read from the database as a serializable bean: the employee fields, a row
 * id, a row change token, a change timestamp and a display status. Most setters store the value as
 * given. setRid_bit upper-cases its value, and setRct pads its value to 26 characters through
 * timestampFormat.
 */
package com.ibm.optimisticlocking.VO;

import java.io.Serializable;

/**
 * Value Object to get/set employee Details
 * 
 */
public class EmployeeDetailsVO implements Serializable {

	private String empNO = null;

	private String firstNAME = null;

	private String lastNAME = null;

	private String phoneNO = null;

	private String rct = null;

	private String rid_bit = null;

	private String rowChangeToken = null;

	private String status = null;
	
	private String rid = null;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRid_bit() {
		return rid_bit;
	}

	public void setRid_bit(String rid_bit) {
		// Upper-cases the value, so a null argument throws NullPointerException.
		this.rid_bit = rid_bit.toUpperCase();
	}

	public String getRct() {
		return rct;
	}

	public void setRct(String rct) {
		this.rct = timestampFormat(rct);
	}

	public String getRowChangeToken() {
		return rowChangeToken;
	}

	public void setRowChangeToken(String rowChangeToken) {
		this.rowChangeToken = rowChangeToken;
	}

	public String getEmpNO() {
		return empNO;
	}
	
	public void setEmpNO(String empNO) {
		this.empNO = empNO;
	}

	public String getFirstNAME() {
		return firstNAME;
	}

	public void setFirstNAME(String firstNAME) {
		this.firstNAME = firstNAME;
	}

	public String getLastNAME() {
		return lastNAME;
	}

	public void setLastNAME(String lastNAME) {
		this.lastNAME = lastNAME;
	}

	public String getPhoneNO() {
		return phoneNO;
	}

	public void setPhoneNO(String phoneNO) {
		this.phoneNO = phoneNO;
	}

	// pads the timestamp string with trailing zeros up to 26 characters
	public static String timestampFormat(String temp) {
		// len is computed once before the loop. A 23-character input gets 3 zeros, an input of 26
		// or more characters gets none and is returned unchanged, and null throws.
		for (int i = 0, len = (26 - temp.length()); i < len; i++)
			temp += "0";
		return temp;

	}
}
