/*
 * Routes each update form submission to one scenario handler and reports the outcome through
 * Struts forwards and saved errors. execute looks up a method name in targetMethod, keyed by
 * userType, or by the submit value when userType is scenario3_1st, and DispatchAction invokes that
 * method by name. Most handlers pass the session's previousList and the form's edited list to
 * EmployeeDetailsDAO, then forward to the userType mapping or to failure. Scenario 3 spans several
 * requests: commit and rollback work on a Connection read from session attribute con, and commit
 * also reads the session lists success and failure.
 */
package com.ibm.optimisticlocking.actions;

import com.ibm.optimisticlocking.DAO.ConnectionHelper;
import com.ibm.optimisticlocking.DAO.EmployeeDetailsDAO;
import com.ibm.optimisticlocking.VO.EmployeeDetailsVO;
import com.ibm.optimisticlocking.forms.EmployeeDetailsForm;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.MessageResources;

/**
 * class to select controller specified in the jsp and forward result
 * 
 */

public class EmployeeUpdateAction extends DispatchAction {

	/**
	 * Maps a userType, or a scenario 3 submit value, to the name of a handler method in this
	 * class. Several keys share scenario1Update and scenario5Update, so one handler serves several
	 * pages.
	 */
	private Map targetMethod = null;

	public EmployeeUpdateAction() {
		targetMethod = new HashMap();
		targetMethod.put("scenario1", "scenario1Update");
		targetMethod.put("scenario2_1st", "scenario1Update");
		targetMethod.put("scenario2_2nd", "scenario1Update");
		// Update, Commit and Rollback are submit-button values, not user types, and they are
		// looked up only when userType is scenario3_1st.
		targetMethod.put("Update", "scenario3Update_1st");
		targetMethod.put("Commit", "scenario3Commit");
		targetMethod.put("Rollback", "scenario3Rollback");
		targetMethod.put("scenario3_2nd", "scenario1Update");
		targetMethod.put("scenario4_1st", "scenario4Update");
		targetMethod.put("scenario4_2nd", "scenario4Update");
		targetMethod.put("scenario5_Alt", "alterTable");
		targetMethod.put("scenario5_1st", "scenario5Update");
		targetMethod.put("scenario5_2nd", "scenario5Update");
		targetMethod.put("scenario6_user", "scenario5Update");
		targetMethod.put("scenario6_reorg", "scenario6ReorgTable");
	}

	/**
	 * Method to perform the busi9ness logic based on the jsp request
	 * 
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String submit = request.getParameter("submit");
		String userType = request.getParameter("userType");

		String target = null;

		try {
			// A missing userType makes equals throw. An unmapped key makes get return null, so
			// toString throws. Both cases land in the catch below and yield errors.unknownaction.
			if (userType.equals("scenario3_1st")) {
				target = targetMethod.get(submit).toString();
			} else {
				target = targetMethod.get(userType).toString();
			}

			// dispatchMethod finds the public method with this name and the standard execute
			// signature and invokes it reflectively. An exception it raises also reaches the catch
			// below.
			return dispatchMethod(mapping, form, request, response, target);

		} catch (Exception e) {
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.unknownaction"));
			this.saveErrors(request, errors);
			return mapping.findForward("failure");

		}

	}

	public ActionForward scenario1Update(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		// The page title is looked up in the message resources under the userType key. The same
		// title and userType setup is repeated at the start of every handler.
		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		try {
			EmployeeDetailsForm detailsForm = (EmployeeDetailsForm) form;

			EmployeeDetailsDAO employeeDAO = new EmployeeDetailsDAO();
			// previousList is the list EmployeeDetailsAction stored in the session when the page
			// was shown. It is passed to the DAO alongside the form's edited list and the form
			// itself.
			List list = (List) session.getAttribute("previousList");
			employeeDAO.updateScenario_1_2(request,
					detailsForm.getEmployeeList(), list, form);

		} catch (SQLException e) {
			// SQLSTATE 57014 is reported as errors.tablelocked. Every other SQL error becomes
			// errors.update with the exception as its message argument.
			if ("57014".equals(e.getSQLState())) {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.tablelocked"));
			} else {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.update", e));
			}
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.nodriver", e));
			e.printStackTrace();

		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.update", e));
			e.printStackTrace();
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			// On success the request returns to the page named by userType, so the same page
			// redisplays with the title and userType attributes set above.
			forward = mapping.findForward(userType);
		}
		return forward;

	}

	/**
	 * Performs the first update of scenario 3. Unlike scenario1Update, it does not pass the form
	 * to the DAO, and every exception maps to errors.update.
	 */
	public ActionForward scenario3Update_1st(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		// setting title and user type to be displayed on jsp
		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);
		try {
			EmployeeDetailsForm detailsForm = (EmployeeDetailsForm) form;

			EmployeeDetailsDAO employeeDAO = new EmployeeDetailsDAO();
			List list = (List) session.getAttribute("previousList");

			// method to UPdate the employee by DAO
			employeeDAO.updateScenario_3(request, detailsForm.getEmployeeList(),
					list);
			// Set only when the DAO call returns normally. This lets the page tell a finished
			// update apart from a first display.
			request.setAttribute("updateStatus", "updated");
		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.update", e));
			e.printStackTrace();
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward(userType);
		}
		return forward;

	}

	/**
	 * Performs the scenario 4 update and serves both scenario4 pages. Any exception becomes
	 * errors.update.
	 */
	public ActionForward scenario4Update(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		// setting title and user type to be displayed on jsp
		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		try {
			EmployeeDetailsForm detailsForm = (EmployeeDetailsForm) form;

			EmployeeDetailsDAO employeeDAO = new EmployeeDetailsDAO();
			List list = (List) session.getAttribute("previousList");
			employeeDAO.updateScenario_4(request,
					detailsForm.getEmployeeList(), list, form);
		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.update", e));
			e.printStackTrace();
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward(userType);
		}
		return forward;

	}

	/**
	 * Performs the update for both scenario5 pages and for scenario6_user, through
	 * updateScenario_5_6. It is declared to throw Exception, although its body catches every
	 * exception.
	 */
	public ActionForward scenario5Update(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		// setting title and user type to be displayed on jsp
		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		try {
			EmployeeDetailsForm detailsForm = (EmployeeDetailsForm) form;

			EmployeeDetailsDAO employeeDAO = new EmployeeDetailsDAO();
			List list = (List) session.getAttribute("previousList");
			employeeDAO.updateScenario_5_6(request,
					detailsForm.getEmployeeList(), list, form);
		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.update", e));
			e.printStackTrace();
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward(userType);
		}
		return forward;
	}

	/**
	 * Ends the scenario 3 transaction by rolling back the work pending on the session connection,
	 * then shows the rows as they were read before the update.
	 */
	public ActionForward scenario3Rollback(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		Connection con = null;
		try {
			// If the session holds no con, rollback throws NullPointerException, which is reported
			// as errors.rollback.
			con = (Connection) session.getAttribute("con");
			con.rollback();
			// Auto-commit is switched back on before the connection is closed, so the connection
			// leaves this handler in its default commit mode.
			con.setAutoCommit(true);
			con.close();

			EmployeeDetailsForm resultList = (EmployeeDetailsForm) form;
			// The rows shown after rolling back are the ones read before the update (previousList).
			resultList.setRollbackList((List) session.getAttribute("previousList"));
			request.setAttribute("rollStatus",
					"The update has been rolled back.");

		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.rollback", e));
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					// The connection may already be closed here. Under JDBC, calling close on a
					// closed connection has no effect, so this second close only matters when an
					// earlier step threw.
					con.close();
				} catch (SQLException e) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.connection", e));
					e.printStackTrace();
				}
			}
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			// The rollback and commit handlers forward to fixed mappings instead of the userType
			// page.
			forward = mapping.findForward("scenario3.rollback");

		}
		return forward;

	}

	/**
	 * Ends the scenario 3 transaction by committing the session connection. It then rebuilds a
	 * result list that shows committed values for successful rows and the values read before the
	 * update for failed rows.
	 */
	public ActionForward scenario3Commit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		Connection con = null;
		Statement updatedStmt = null;
		List previousList = null;
		EmployeeDetailsVO previousRecord = null;
		EmployeeDetailsVO empRecord = null;
		List updatedList = new Vector();
		List success = null;
		List failure = null;

		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		try {
			con = (Connection) session.getAttribute("con");
			con.commit();
			con.setAutoCommit(true);

			previousList = (List) session.getAttribute("previousList");
			// success and failure are tested with contains against the EMPNO string read below, so
			// they must hold employee numbers in the same string form. If either attribute is
			// null, the loop throws and errors.commit is reported.
			success = (List) session.getAttribute("success");
			failure = (List) session.getAttribute("failure");

			// Rereads the first five EMPLOYEE rows after the commit. Result columns 1 to 7 are the
			// row id, row change token, RCT, EMPNO, first name, last name and phone, which match
			// the getString indexes below.
			String updatedQuery = "SELECT RID_BIT(EMPLOYEE), ROW CHANGE TOKEN FOR EMPLOYEE, RCT, EMPNO ,FIRSTNME ,LASTNAME ,PHONENO "
					+ "FROM EMPLOYEE FETCH FIRST 5 ROWS ONLY";
			updatedStmt = con.createStatement();
			ResultSet updatedResult = updatedStmt.executeQuery(updatedQuery);

			String empno = null;
			while (updatedResult.next()) {
				empno = updatedResult.getString(4);
				empRecord = new EmployeeDetailsVO();
				// A row that is not in failure takes the database values just read. Its status is
				// success if it is listed in success and prev otherwise, so an employee number
				// found in neither list gets prev.
				if (!failure.contains(empno)) {
					empRecord.setEmpNO(empno);

					if (success.contains(empno)) {
						empRecord.setStatus("success");
					} else {
						empRecord.setStatus("prev");
					}
					empRecord.setRid_bit((updatedResult.getString(1)));
					empRecord.setRowChangeToken(updatedResult.getString(2));
					empRecord.setRct(updatedResult.getString(3));
					empRecord.setFirstNAME(updatedResult.getString(5));
					empRecord.setLastNAME(updatedResult.getString(6));
					empRecord.setPhoneNO(updatedResult.getString(7));

				} else {
					// failed rows keep the values shown before the update
					for (int i = 0; i < previousList.size(); i++) {
						previousRecord = (EmployeeDetailsVO) previousList
								.get(i);
						// Matching is by employee number. If no previousList entry matches,
						// empRecord keeps only null fields but is still added. setRct and
						// setRid_bit run again on stored values, and neither changes a value that
						// is already padded or upper-case.
						if (empno.equals(previousRecord.getEmpNO())) {
							empRecord.setStatus("fail");
							empRecord.setRid_bit(previousRecord.getRid_bit());
							empRecord.setRowChangeToken(previousRecord
									.getRowChangeToken());
							empRecord.setRct(previousRecord.getRct());
							empRecord.setEmpNO(previousRecord.getEmpNO());
							empRecord.setFirstNAME(previousRecord
									.getFirstNAME());
							empRecord.setLastNAME(previousRecord.getLastNAME());
							empRecord.setPhoneNO(previousRecord.getPhoneNO());
						}
					}
				}
				// Each fetched row adds exactly one record, so updatedList has at most five
				// entries, in the order the query returned them.
				updatedList.add(empRecord);
			}
			EmployeeDetailsForm resultList = (EmployeeDetailsForm) form;
			resultList.setUpdatedResults(updatedList);
			con.close();
			// emptyUpdate is set only when neither list names any employee, meaning the commit
			// carried no row marked success or fail.
			if (success.isEmpty() && failure.isEmpty()) {
				request.setAttribute("emptyUpdate",
						"No records have been committed.");
			}

		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.commit", e));
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.connection", e));
					e.printStackTrace();
				}
			}
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward("scenario3.commit");

		}
		return forward;

	}

	/**
	 * Adds an RCT column to EMPLOYEE2 that the database fills as a row change timestamp on every
	 * row update. It uses a new connection from ConnectionHelper instead of the session
	 * connection.
	 */
	public ActionForward alterTable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);
		Connection con = null;
		try {
			ConnectionHelper conHelper = new ConnectionHelper();
			con = conHelper.getConnection();
			Statement st = con.createStatement();

			String query = "ALTER TABLE EMPLOYEE2 ADD COLUMN RCT TIMESTAMP NOT NULL GENERATED ALWAYS FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP";
			st.execute(query);
			st.close();
			con.close();

			request.setAttribute("alterStatus", "ROW CHANGE TIMESTAMP column added.");

		} catch (SQLException e) {
			// SQLSTATE 42711 is reported as errors.rctexist, so running this a second time gives
			// that message. Every other failure gives errors.atertable.
			if ("42711".equals(e.getSQLState())) {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.rctexist", e));
			} else {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.atertable", e));
			}
			e.printStackTrace();

		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.atertable", e));
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.connection", e));
					e.printStackTrace();
				}
			}
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward(userType);
		}
		return forward;
	}

	/**
	 * Runs REORG TABLE EMPLOYEE2 through the SYSPROC.ADMIN_CMD procedure, passing the whole
	 * command text as its single string parameter on a new connection.
	 */
	public ActionForward scenario6ReorgTable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		ActionErrors errors = new ActionErrors();
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);
		Connection con = null;
		try {
			ConnectionHelper conHelper = new ConnectionHelper();
			con = conHelper.getConnection();

			CallableStatement callStmt = con
					.prepareCall("CALL SYSPROC.ADMIN_CMD(?)");

			callStmt.setString(1, "REORG TABLE EMPLOYEE2");
			callStmt.execute();
			callStmt.close();
			con.close();

			request.setAttribute("reorgStatus", "The EMPLOYEE2 table has been REORG'ed.");

		} catch (Exception e) {
			// Unlike the other handlers, this one gives the exception's message text as the error
			// argument instead of the exception object.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.reorgtable", e.getMessage()));
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.connection", e));
					e.printStackTrace();
				}
			}
		}
		ActionForward forward;
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			forward = mapping.findForward(userType);
		}
		return forward;
	}
}
