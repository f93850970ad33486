/*
 * Reads and updates the first five rows of three employee tables using optimistic locking. Each
 * list method opens its own connection from ConnectionHelper, copies each row's RID_BIT, ROW
 * CHANGE TOKEN and columns into EmployeeDetailsVO beans, then closes the connection. Each update
 * method compares the edited list with the list first shown, index by index, and updates only
 * changed rows whose id and token still match. Scenarios 1_2, 4 and 5_6 then commit, reread the
 * table and put status-tagged beans on the form. Scenario 3 stores its open connection and outcome
 * lists in the HTTP session instead.
 */
package com.ibm.optimisticlocking.DAO;

import com.ibm.optimisticlocking.VO.EmployeeDetailsVO;
import com.ibm.optimisticlocking.forms.EmployeeDetailsForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;

public class EmployeeDetailsDAO {
	
	public EmployeeDetailsDAO()
	{
		
	}

	/**
	 * Turns the hex text of a RID_BIT value into bytes, two digits per byte, high digit first, in
	 * either letter case; for example "0A1F" gives {0x0A, 0x1F}. An odd length or any non-hex
	 * digit throws IllegalArgumentException, and an empty string gives an empty array.
	 */
	private static byte[] hexToBytes(String hex) {
		int len = hex.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("Invalid RID value");
		}
		byte[] out = new byte[len / 2];
		for (int k = 0; k < out.length; k++) {
			int hi = Character.digit(hex.charAt(2 * k), 16);
			int lo = Character.digit(hex.charAt(2 * k + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Invalid RID value");
			}
			out[k] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * Rolls back and closes the connection, ignoring any SQLException. A null connection is
	 * ignored.
	 */
	private static void releaseQuietly(Connection con) {
		if (con == null) {
			return;
		}
		// The rollback runs first, so uncommitted updates are discarded before the close. Each
		// step has its own try, so a failed rollback still lets close run.
		try {
			con.rollback();
		} catch (SQLException e) {
		}
		try {
			con.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * Lists the first five EMPLOYEE rows, with RCT, for scenarios 1 to 3. userType must be
	 * non-null. The value "scenario3_2nd" switches this connection to read-uncommitted, so it can
	 * see updates another connection holds uncommitted, such as the one updateScenario_3 keeps in
	 * the session.
	 */
	public List getListScenario_1_2_3(String userType) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		List list=new Vector();
		ConnectionHelper ch = new ConnectionHelper();
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		EmployeeDetailsVO bean=null;
		try{
			con = ch.getConnection();

			if(userType.equals("scenario3_2nd")){
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			stmt = con.createStatement();
			String query = "SELECT RID_BIT(EMPLOYEE), ROW CHANGE TOKEN FOR EMPLOYEE, RCT, EMPNO ,FIRSTNME ,LASTNAME ,PHONENO FROM EMPLOYEE FETCH FIRST 5 ROWS ONLY";
			
			//Set the timeout value for the query
			stmt.setQueryTimeout(5);
			rs=stmt.executeQuery(query);
			
			// Column positions 1 to 7 follow the select list: row id, token, RCT, then employee
			// number, names and phone.
			while(rs.next())
			{
				bean=new EmployeeDetailsVO();
				bean.setRid_bit(rs.getString(1));
				bean.setRowChangeToken(rs.getString(2));
				bean.setRct(rs.getString(3));
				bean.setEmpNO(rs.getString(4));
				bean.setFirstNAME(rs.getString(5));
				bean.setLastNAME(rs.getString(6));
				bean.setPhoneNO(rs.getString(7));
				list.add(bean);
			}
		}catch(SQLException e)
		{
			throw e;
		}catch(ClassNotFoundException ex)
		{
			throw ex;
		}finally
		{
			// Close failures are swallowed, so the caller sees the list or the exception already
			// thrown.
			try{
				if(stmt !=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
				if(con!=null){
					con.close();
				}
			}catch(SQLException sq){
			}
		}
			
		return list;
		
	}

	/**
	 * Same read for EMPLOYEE1, which selects no RCT column, so each later column sits one position
	 * earlier and rct stays unset on every bean.
	 */
	public List getListScenario_4() throws SQLException,
													InstantiationException,
													IllegalAccessException,
													ClassNotFoundException {
		List list=new Vector();
		ConnectionHelper ch=null;
		Connection con=null;
		ResultSet rs=null;
		Statement stmt=null;
		EmployeeDetailsVO bean=null;
		try {
			ch = new ConnectionHelper();
			con=ch.getConnection();
			stmt = con.createStatement();
			String query = "SELECT RID_BIT(EMPLOYEE1),ROW CHANGE TOKEN FOR EMPLOYEE1, EMPNO ," +
							   " FIRSTNME , LASTNAME , PHONENO FROM EMPLOYEE1 FETCH FIRST 5 ROWS ONLY";
			rs = stmt.executeQuery(query);
			while(rs.next()) {
				bean=new EmployeeDetailsVO();
				bean.setRid_bit(rs.getString(1));
				bean.setRowChangeToken(rs.getString(2));
				bean.setEmpNO(rs.getString(3));
				bean.setFirstNAME(rs.getString(4));
				bean.setLastNAME(rs.getString(5));
				bean.setPhoneNO(rs.getString(6));
				list.add(bean);
			}
		} catch (SQLException e) {
			// Failures are printed and rethrown unchanged; InstantiationException and
			// IllegalAccessException from loading the driver pass through uncaught.
			e.printStackTrace();
			throw e;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw e;
		} finally{
			try{
				if(stmt !=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
				if(con!=null){
					con.close();
				}
			}catch(SQLException sq){
			}
		}
		return list;
	}

	/**
	 * Same read for EMPLOYEE2 with RCT, using the same positions as getListScenario_1_2_3 but with
	 * no timeout and no isolation change.
	 */
	public List getListScenario_5_6() throws SQLException,
													 InstantiationException,
													 IllegalAccessException,
													 ClassNotFoundException {
		List list=new Vector();
		ConnectionHelper ch=null;
		Connection con=null;
		ResultSet rs=null;
		Statement stmt=null;
		EmployeeDetailsVO bean=null;
		try{
			ch = new ConnectionHelper();
			con = ch.getConnection();
			String query = "SELECT RID_BIT(EMPLOYEE2), ROW CHANGE TOKEN FOR EMPLOYEE2, RCT, EMPNO, " +
						   "FIRSTNME, LASTNAME, PHONENO FROM EMPLOYEE2 FETCH FIRST 5 ROWS ONLY";
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			while(rs.next()){
				bean=new EmployeeDetailsVO();
				bean.setRid_bit(rs.getString(1));
				bean.setRowChangeToken(rs.getString(2));
				bean.setRct(rs.getString(3));
				bean.setEmpNO(rs.getString(4));
				bean.setFirstNAME(rs.getString(5));
				bean.setLastNAME(rs.getString(6));
				bean.setPhoneNO(rs.getString(7));
				list.add(bean);
			}
		}catch(SQLException e){
			throw e;
		}catch(ClassNotFoundException ex){
			throw ex;
		}finally{
			try{
				if(stmt !=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
				if(con!=null){
					con.close();
				}
			}catch(SQLException sq){
			}
		}
		return list;
	}

	/**
	 * Applies the user's edits to EMPLOYEE in one transaction, then rereads the table for the
	 * results page. formList and previousList are paired by index, so formList needs at least as
	 * many entries as previousList, and form must be an EmployeeDetailsForm.
	 */
	public void updateScenario_1_2(HttpServletRequest request, List formList, List previousList, ActionForm form) throws Exception, ClassNotFoundException {
		ConnectionHelper ch=null;
		Connection con=null;
		Statement stmt=null;
		Statement updatedStmt=null;
		EmployeeDetailsVO previousRecord = null;
		EmployeeDetailsVO empRecord = null;
		EmployeeDetailsForm resultList = null;
		EmployeeDetailsVO vo=null;
		List success = new Vector();
		List failure = new Vector();
		String updateQuery=null;
		List updatedList = new Vector();
		
		ch = new ConnectionHelper();
		int updateCount=0;
		try{
			con = ch.getConnection();
			// With auto-commit off, every update below belongs to one transaction until
			// auto-commit is turned back on.
			con.setAutoCommit(false);

			resultList = (EmployeeDetailsForm)form;
			String selectQuery = "SELECT RID_BIT(EMPLOYEE), ROW CHANGE TOKEN FOR EMPLOYEE, RCT, EMPNO, " +
							     "FIRSTNME, LASTNAME, PHONENO " +
							     "FROM EMPLOYEE FETCH FIRST 5 ROWS ONLY";
			stmt = con.createStatement();
						
			//Setting query timeout to 5 seconds
			stmt.setQueryTimeout(5);
			
			boolean noRowChanged = true;
	
			for(int i=0; i<previousList.size(); i++){
				vo=(EmployeeDetailsVO)formList.get(i);
				previousRecord = (EmployeeDetailsVO)previousList.get(i);
				// The single | evaluates all three comparisons, so a null name or phone in either
				// bean throws NullPointerException instead of being skipped.
				if(!vo.getFirstNAME().equals(previousRecord.getFirstNAME())
						| !vo.getLastNAME().equals(previousRecord.getLastNAME())
						| !vo.getPhoneNO().equals(previousRecord.getPhoneNO())){
					noRowChanged = false;
					// The WHERE clause is the optimistic lock: it matches only if the row still
					// has the id and change token read when the list was shown. If another user
					// updated the row since then, the token differs, zero rows change, and the
					// employee goes on the failure list.
					updateQuery=new StringBuffer()
								.append("UPDATE EMPLOYEE SET (FIRSTNME,LASTNAME,PHONENO) = (?,?,?)")
								.append(" WHERE RID_BIT(EMPLOYEE)=?")
								.append(" AND ROW CHANGE TOKEN FOR EMPLOYEE=?").toString();
					PreparedStatement preparedUpdate = con.prepareStatement(updateQuery);
					// A statement that runs longer than 5 seconds, for example one waiting on a
					// row held by another transaction, is cancelled with an SQLException.
					preparedUpdate.setQueryTimeout(5);
					preparedUpdate.setString(1, vo.getFirstNAME());
					preparedUpdate.setString(2, vo.getLastNAME());
					preparedUpdate.setString(3, vo.getPhoneNO());
					// The row id travels as hex text in the bean and is bound as bytes. The token
					// is bound as a long, so a blank or non-numeric token throws
					// NumberFormatException.
					preparedUpdate.setBytes(4, hexToBytes(vo.getRid_bit()));
					preparedUpdate.setLong(5, Long.parseLong(vo.getRowChangeToken().trim()));
					updateCount = preparedUpdate.executeUpdate();
					preparedUpdate.close();
					if(updateCount==1){
						success.add(vo.getEmpNO());
					}else{
						failure.add(vo.getEmpNO());
					}
				}
			}
			// emptyUpdate is set only when no row differed from previousList, so no UPDATE ran.
			if(noRowChanged){
				request.setAttribute("emptyUpdate", "No records have been updated.");
			}
			
			// Under JDBC, turning auto-commit back on during a transaction commits it, so this
			// line commits every successful update before the reread.
			con.setAutoCommit(true);
			stmt.close();
		
			updatedStmt = con.createStatement();
			ResultSet updatedResult = updatedStmt.executeQuery(selectQuery);
			String empno=null;
			
			// Builds one result bean per reread row. Failed employees show their previousList
			// values with status "fail", updated ones show the new database values with "success",
			// and untouched ones show database values with "prev". For example, if employee A was
			// edited but another user changed A's row first, A is tagged "fail" and shows what
			// this user first saw.
			while(updatedResult.next()){
				empno=updatedResult.getString(4);
				empRecord = new EmployeeDetailsVO();
				if(failure.contains(empno)){
					for(int i=0;i<previousList.size();i++){
						previousRecord = (EmployeeDetailsVO)previousList.get(i);
						if(empno.equals(previousRecord.getEmpNO())){
							empRecord.setStatus("fail");
							empRecord.setRid_bit(previousRecord.getRid_bit());
							empRecord.setRowChangeToken(previousRecord.getRowChangeToken());
							empRecord.setRct(previousRecord.getRct());
							empRecord.setEmpNO(previousRecord.getEmpNO());
							empRecord.setFirstNAME(previousRecord.getFirstNAME());
							empRecord.setLastNAME(previousRecord.getLastNAME());
							empRecord.setPhoneNO(previousRecord.getPhoneNO());
						}
					}
				}else{
					empRecord.setEmpNO(empno);
					if(success.contains(empno)){
						empRecord.setStatus("success");
					}else{
						empRecord.setStatus("prev");
					}
					empRecord.setRid_bit(updatedResult.getString(1));
					empRecord.setRowChangeToken(updatedResult.getString(2));
					empRecord.setRct(updatedResult.getString(3));
					empRecord.setFirstNAME(updatedResult.getString(5));
					empRecord.setLastNAME(updatedResult.getString(6));
					empRecord.setPhoneNO(updatedResult.getString(7));
				}
				updatedList.add(empRecord);
			}
			updatedStmt.close();
			con.close();
			resultList.setUpdatedResults(updatedList);

		}catch(SQLException e){
			throw e;
		}catch(ClassNotFoundException ex){
			throw ex;
		}catch(Exception e){
			throw e;
		}finally{
			try{
				if(stmt !=null){
					stmt.close();
				}
			}catch(SQLException sq){
			}
			// Runs on every path; if an exception escaped before the commit, the rollback discards
			// this method's pending updates.
			releaseQuietly(con);
		}
	}	

	/**
	 * Runs the same optimistic updates on EMPLOYEE as updateScenario_1_2, without timeouts or the
	 * emptyUpdate attribute, and never commits or closes. The connection, still inside its open
	 * transaction, is stored in the session under "con" along with the success, failure and
	 * previous lists.
	 */
	public void updateScenario_3(HttpServletRequest request, List formList, List previousList) throws Exception {	
		

		ConnectionHelper ch=null;
		Connection con=null;
		Statement stmt=null;
		EmployeeDetailsVO bean=null;
		List failure=new Vector();
		List success=new Vector();
		String updateQuery=null;
		try{			
			ch = new ConnectionHelper();
			con = ch.getConnection();

			con.setAutoCommit(false);
			
			boolean noRowChanged = true;
			stmt=con.createStatement();
			for(int i=0; i<previousList.size();i++)
			{
				EmployeeDetailsVO vo=(EmployeeDetailsVO)formList.get(i);
				bean=(EmployeeDetailsVO)previousList.get(i);
				if(!vo.getFirstNAME().equals(bean.getFirstNAME()) 
						| !vo.getLastNAME().equals(bean.getLastNAME())
						| !vo.getPhoneNO().equals(bean.getPhoneNO()))
				{
					noRowChanged = false;

						
					updateQuery = new StringBuffer()
									.append("UPDATE EMPLOYEE SET (FIRSTNME,LASTNAME,PHONENO) = (?,?,?)")
									.append(" WHERE RID_BIT(EMPLOYEE)=?")
									.append(" AND ROW CHANGE TOKEN FOR EMPLOYEE=?").toString();

					PreparedStatement preparedUpdate = con.prepareStatement(updateQuery);
					preparedUpdate.setString(1, vo.getFirstNAME());
					preparedUpdate.setString(2, vo.getLastNAME());
					preparedUpdate.setString(3, vo.getPhoneNO());
					preparedUpdate.setBytes(4, hexToBytes(vo.getRid_bit()));
					preparedUpdate.setLong(5, Long.parseLong(vo.getRowChangeToken().trim()));
					int updateCount = preparedUpdate.executeUpdate();
					preparedUpdate.close();
					if(updateCount==1){
						success.add(vo.getEmpNO());
					}else{
						failure.add(vo.getEmpNO());					
					}
				}
			}
			
			HttpSession session = request.getSession();
			Object previousCon = session.getAttribute("con");
			// The session keeps one held connection: an earlier connection stored under "con" is
			// rolled back and closed before being replaced, unless it is this same connection.
			if(previousCon instanceof Connection && previousCon != con){
				releaseQuietly((Connection)previousCon);
			}
			session.setAttribute("con", con);
			session.setAttribute("success", success);
			session.setAttribute("failure", failure);
			session.setAttribute("previousList", previousList);
			
		}catch(SQLException e)
		{
			// On SQL or other errors, the pending updates are rolled back and the connection
			// closed before rethrowing. A ClassNotFoundException arises while loading the driver,
			// before any connection exists.
			e.printStackTrace();
			releaseQuietly(con);
			throw e;
		}catch(ClassNotFoundException ex)
		{
			ex.printStackTrace();
			throw ex;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			releaseQuietly(con);
			throw ex;
		}
		
	}


	/**
	 * Optimistic update of EMPLOYEE1, followed by a commit and reread as in updateScenario_1_2,
	 * but with no query timeouts and no RCT, so failed rows carry no rct value.
	 */
	public void updateScenario_4(HttpServletRequest request, List formList,
										List previousList, ActionForm form) throws Exception{
		
		ConnectionHelper ch=null;
		Connection con=null;
		Statement stmt=null;
		EmployeeDetailsVO bean=null;
		Statement selectStmt=null;
		EmployeeDetailsVO previousRecord = null;
		EmployeeDetailsVO empRecord = null;
		EmployeeDetailsForm resultList=null;	
		EmployeeDetailsVO vo=null;
		String updateQuery=null;
		List updatedList=new Vector();	
		List success=new Vector();
		List failure=new Vector();
		
		// Without RCT, EMPNO is column 3 here and names and phone are columns 4 to 6; the reread
		// loop below reads those positions.
		String selectQuery = "SELECT RID_BIT(EMPLOYEE1),ROW CHANGE TOKEN FOR EMPLOYEE1, EMPNO ," +
							 " FIRSTNME , LASTNAME , PHONENO FROM EMPLOYEE1 FETCH FIRST 5 ROWS ONLY";

		try{			
			ch = new ConnectionHelper();
			con = ch.getConnection();

			con.setAutoCommit(false);
			
			boolean noRowChanged = true;
			resultList=(EmployeeDetailsForm)form;
			stmt=con.createStatement();

			for(int i=0; i<previousList.size();i++)
			{
				vo=(EmployeeDetailsVO)formList.get(i);
				bean=(EmployeeDetailsVO)previousList.get(i);
				if(!vo.getFirstNAME().equals(bean.getFirstNAME()) 
						| !vo.getLastNAME().equals(bean.getLastNAME())
							| !vo.getPhoneNO().equals(bean.getPhoneNO()))
				{
					noRowChanged = false;

					
					updateQuery = new StringBuffer()
								.append("UPDATE EMPLOYEE1 SET (FIRSTNME,LASTNAME,PHONENO) = (?,?,?)")
								.append(" WHERE RID_BIT(EMPLOYEE1)=?")
								.append(" AND ROW CHANGE TOKEN FOR EMPLOYEE1=?").toString();

					PreparedStatement preparedUpdate = con.prepareStatement(updateQuery);
					preparedUpdate.setString(1, vo.getFirstNAME());
					preparedUpdate.setString(2, vo.getLastNAME());
					preparedUpdate.setString(3, vo.getPhoneNO());
					preparedUpdate.setBytes(4, hexToBytes(vo.getRid_bit()));
					preparedUpdate.setLong(5, Long.parseLong(vo.getRowChangeToken().trim()));
					int updateCount = preparedUpdate.executeUpdate();
					preparedUpdate.close();
					if(updateCount==1){
						success.add(vo.getEmpNO());
					}else{
						failure.add(vo.getEmpNO());					
					}
				}
			}
			if(noRowChanged){
				request.setAttribute("emptyUpdate", "No records have been updated.");
			}

			// Turning auto-commit on ends the open transaction and commits the pending updates.
			con.setAutoCommit(true);
		
			selectStmt = con.createStatement();
			ResultSet updatedResult = selectStmt.executeQuery(selectQuery);
			
			String empno=null;
			while(updatedResult.next()){
				empno=updatedResult.getString(3);
				empRecord = new EmployeeDetailsVO();
				// A failed employee shows the values it had in previousList, not the current
				// database row, with status "fail".
				if(failure.contains(empno)){
					for(int i=0;i<previousList.size();i++){
						previousRecord = (EmployeeDetailsVO)previousList.get(i);
						if(empno.equals(previousRecord.getEmpNO())){
							empRecord.setStatus("fail");
							empRecord.setRid_bit(previousRecord.getRid_bit());
							empRecord.setRowChangeToken(previousRecord.getRowChangeToken());
							empRecord.setEmpNO(previousRecord.getEmpNO());
							empRecord.setFirstNAME(previousRecord.getFirstNAME());
							empRecord.setLastNAME(previousRecord.getLastNAME());
							empRecord.setPhoneNO(previousRecord.getPhoneNO());
						}
					}
				}else{
					empRecord.setEmpNO(empno);
					if(success.contains(empno)){
						empRecord.setStatus("success");
					}else{
						empRecord.setStatus("prev");
					}
					empRecord.setRid_bit(updatedResult.getString(1));
					empRecord.setRowChangeToken(updatedResult.getString(2));
					empRecord.setFirstNAME(updatedResult.getString(4));
					empRecord.setLastNAME(updatedResult.getString(5));
					empRecord.setPhoneNO(updatedResult.getString(6));
				}
				updatedList.add(empRecord);
			}
			selectStmt.close();
			resultList.setUpdatedResults(updatedList);

		}catch(SQLException e)
		{
			e.printStackTrace();
			throw e;
		}catch(ClassNotFoundException ex)
		{
			ex.printStackTrace();
			throw ex;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}finally{
			try{
				if(stmt !=null){
					stmt.close();
				}
			}catch(SQLException sq){
			}
			// On every path the connection is rolled back and closed; after the commit above, the
			// rollback has nothing left to undo.
			releaseQuietly(con);
		}
	}
	

	/**
	 * Optimistic update of EMPLOYEE2, followed by a commit and reread as in updateScenario_1_2,
	 * without query timeouts.
	 */
	public void updateScenario_5_6(HttpServletRequest request, List formList, List previousList, ActionForm form)throws Exception{		
	
		ConnectionHelper ch=null;
		Connection con=null;
		Statement stmt=null;
		EmployeeDetailsVO bean=null;
		Statement updatedStmt=null;
		EmployeeDetailsVO previousRecord = null;
		EmployeeDetailsVO empRecord = null;
		EmployeeDetailsForm resultList = null;
		EmployeeDetailsVO vo=null;
		String updateQuery=null;
		List updatedList=new Vector();	
		List success=new Vector();
		List failure=new Vector();

		// This reread puts EMPNO first, so row id, token, RCT, names and phone are columns 2 to 7,
		// unlike the list query for the same table.
		String selectQuery = "SELECT EMPNO, RID_BIT(EMPLOYEE2),ROW CHANGE TOKEN FOR EMPLOYEE2, RCT, FIRSTNME , LASTNAME " +
							 ", PHONENO FROM EMPLOYEE2 FETCH FIRST 5 ROWS ONLY";

		try{			
			ch=new ConnectionHelper();
			con=ch.getConnection();

			con.setAutoCommit(false);
			
			boolean noRowChanged = true;
			stmt=con.createStatement();

			
			for(int i=0; i<previousList.size();i++)
			{
				vo=(EmployeeDetailsVO)formList.get(i);
				bean=(EmployeeDetailsVO)previousList.get(i);
				if(!vo.getFirstNAME().equals(bean.getFirstNAME()) 
						| !vo.getLastNAME().equals(bean.getLastNAME())
						| !vo.getPhoneNO().equals(bean.getPhoneNO()))
				{
					noRowChanged = false;	
					updateQuery = new StringBuffer()
								.append("UPDATE EMPLOYEE2 SET (FIRSTNME,LASTNAME,PHONENO) = (?,?,?)")
								.append(" WHERE RID_BIT(EMPLOYEE2)=?")
								.append(" AND ROW CHANGE TOKEN FOR EMPLOYEE2=?").toString();

					PreparedStatement preparedUpdate = con.prepareStatement(updateQuery);
					preparedUpdate.setString(1, vo.getFirstNAME());
					preparedUpdate.setString(2, vo.getLastNAME());
					preparedUpdate.setString(3, vo.getPhoneNO());
					preparedUpdate.setBytes(4, hexToBytes(vo.getRid_bit()));
					preparedUpdate.setLong(5, Long.parseLong(vo.getRowChangeToken().trim()));
					int updateCount = preparedUpdate.executeUpdate();
					preparedUpdate.close();
					if(updateCount==1){
						success.add(vo.getEmpNO());
					}else{
						failure.add(vo.getEmpNO());					
					}

				}
			}
			
			if(noRowChanged){
				request.setAttribute("emptyUpdate", "No records have been updated.");
			}
						
			con.setAutoCommit(true);
			updatedStmt = con.createStatement();
			ResultSet updatedResult = updatedStmt.executeQuery(selectQuery);

			String empNo=null;
			while(updatedResult.next()){
				empNo=updatedResult.getString(1);
				empRecord = new EmployeeDetailsVO();
				if(failure.contains(empNo)){
					for(int i=0;i<previousList.size();i++){
						previousRecord = (EmployeeDetailsVO)previousList.get(i);
						if(empNo.equals(previousRecord.getEmpNO())){
							empRecord.setStatus("fail");
							empRecord.setRid_bit(previousRecord.getRid_bit());
							empRecord.setRowChangeToken(previousRecord.getRowChangeToken());
							empRecord.setRct(previousRecord.getRct());
							empRecord.setEmpNO(previousRecord.getEmpNO());
							empRecord.setFirstNAME(previousRecord.getFirstNAME());
							empRecord.setLastNAME(previousRecord.getLastNAME());
							empRecord.setPhoneNO(previousRecord.getPhoneNO());
						}
					}
				}else{
					empRecord.setEmpNO(empNo);
					if(success.contains(empNo)){
						empRecord.setStatus("success");
					}else{
						empRecord.setStatus("prev");
					}
					empRecord.setRid_bit(updatedResult.getString(2));
					empRecord.setRowChangeToken(updatedResult.getString(3));
					empRecord.setRct(updatedResult.getString(4));
					empRecord.setFirstNAME(updatedResult.getString(5));
					empRecord.setLastNAME(updatedResult.getString(6));
					empRecord.setPhoneNO(updatedResult.getString(7));
				}
				updatedList.add(empRecord);
			}
			updatedStmt.close();
			resultList=(EmployeeDetailsForm)form;
			resultList.setUpdatedResults(updatedList);

		}catch(SQLException e)
		{
			e.printStackTrace();
			throw e;
		}catch(ClassNotFoundException ex)
		{
			ex.printStackTrace();
			throw ex;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally{
			try{
				if(stmt !=null){
					stmt.close();
				}
			}catch(SQLException sq){
			}
			// On every path the connection is rolled back and closed, with errors ignored.
			releaseQuietly(con);
		}
	}
}
