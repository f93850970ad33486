/*
 * Wraps the raw bytes of an execution id so instances can serve as keys in hash-based and sorted
 * collections. equals and compareTo walk the bytes as unsigned values, hashCode sums them, and
 * toString and toHex print them as decimal or hexadecimal text. The array is held by reference in
 * the public _execId field, so changing it after the id is stored in a collection changes its hash
 * and ordering. compareTo returns only -1, 0 or 1.
 */
package com.ibm.datatools.rtmon.engine;

// ************************************************************************************************************************************************************
/**
 * public class ExecId: represents an execution id, a byte array that identifies a statement instance.
 * ExecIds that are byte-wise identical are treated as equal.
 * ExecIds compare byte for byte, with each byte taken as an unsigned value.
 * 
 */
// ************************************************************************************************************************************************************
public class ExecId implements Comparable<ExecId>
// ************************************************************************************************************************************************************
{
// ************************************************************************************************************************************************************
// Class-wide variables
// ************************************************************************************************************************************************************

	public byte[] _execId;

// ************************************************************************************************************************************************************
// Public methods
// ************************************************************************************************************************************************************

	// ********************************************************************************************************************************************************
	// Constructor
	// ********************************************************************************************************************************************************

	public ExecId(byte[] execId)
	{
		// Stores the caller's array itself, not a copy; a null array is accepted and is handled by
		// equals, hashCode, toString and toHex.
		_execId = execId;
	}

	// ********************************************************************************************************************************************************
	// compareTo method
	// ********************************************************************************************************************************************************

	@Override
	public int compareTo(ExecId that)
	{
		// Compare literally byte for byte, sorting in ascending order
		for (int eix=0; eix<_execId.length; eix++)
		{
			// Mask the byte so that it is treated as unsigned
			int thisByte = _execId[eix] & 0xFF;
			int thatByte = that._execId[eix] & 0xFF;
			// Example: bytes 0x80 and 0x7F mask to 128 and 127, so this id sorts after; read as
			// signed bytes they would be -128 and 127, and the order would flip.
			if (thisByte < thatByte) return -1;
			if (thisByte > thatByte) return  1;
		}
		
		// If all bytes are equal, return 0 indicating that the ExecIds are the same
		return 0;
	}

	// ********************************************************************************************************************************************************
	// equals method
	// ********************************************************************************************************************************************************

	@Override
	public boolean equals(Object o)
	{
		// A non-ExecId argument, or a null array on this side, gives false.
		if (o instanceof ExecId && _execId != null)
		{
			ExecId that = (ExecId)o;
			for (int eix=0; eix<_execId.length; eix++)
			{
				// Mask the byte so that it is treated as unsigned
				int thisByte = _execId[eix] & 0xFF;
				int thatByte = that._execId[eix] & 0xFF;
				// The first differing byte ends the check; the mask does not change the outcome
				// here, since two bytes are equal exactly when their masked values are.
				if (thisByte != thatByte) return false;
			}
			return true;
		}
		return false;
	}

	// ********************************************************************************************************************************************************
	// hashCode method
	// ********************************************************************************************************************************************************

	@Override
	public int hashCode()
	{
		int result = 0;
		if (_execId == null) return 0;
		// Sums the signed bytes, so equal arrays always hash alike; example: bytes 0x01 and 0xFF
		// add 1 + (-1) = 0, the same hash as bytes 0x00 0x00.
		for (int eix=0; eix<_execId.length; eix++) result += _execId[eix];
		return result;
	}

	// ********************************************************************************************************************************************************
	// toString method
	// ********************************************************************************************************************************************************

	@Override
	public String toString()
	{
		String text = "";
		if (_execId != null)
		{
			// Each byte is masked and prefixed with a space, so bytes 0x01 and 0xFF give " 1 255"
			// with a leading space.
			for (byte b : _execId) text += " "+(b & 0xFF);
			return text;
		}
		else
		{
			return "null";
		}
	}
	
	// ********************************************************************************************************************************************************
	// toHex method
	// ********************************************************************************************************************************************************

	public String toHex()
	{
		String text = "x'";
		if (_execId != null)
		{
			// %02X pads each byte to two upper-case hex digits, so bytes 0x0A and 0xFF give
			// x'0AFF', in SQL hex-literal form.
			for (byte b : _execId) text += String.format("%02X",b & 0xFF);
			text += "'";
		}
		else
		{
			// A null array gives plain null, without the x' prefix or closing quote.
			text = "null";
		}
		return text;
	}
	
// ************************************************************************************************************************************************************
}
// ************************************************************************************************************************************************************
