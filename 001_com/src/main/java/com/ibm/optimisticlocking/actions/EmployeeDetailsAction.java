package com.ibm.optimisticlocking.actions;

import com.ibm.optimisticlocking.DAO.EmployeeDetailsDAO;
import com.ibm.optimisticlocking.forms.EmployeeDetailsForm;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * class to execute all prepocessing activities, to make a call to DAO to
 * fecth Employee details and to forward result to correspondig JSP page
 *
 */
public class EmployeeDetailsAction extends Action {

	/**
	 * structs execute method implementation
	 * 
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		List employeeList = null;
		ActionErrors errors = new ActionErrors();
		ActionForward forward = null;
		EmployeeDetailsForm detailsForm = (EmployeeDetailsForm) form;
		HttpSession session = request.getSession();
		String userType = request.getParameter("userType");

		// Get message form recources for title on jsp
		MessageResources messageResources = this.getResources(request);
		request.setAttribute("title", messageResources.getMessage(userType));
		request.setAttribute("userType", userType);

		try {

			// A null userType fails at the first equals and is reported as errors.details by the
			// last catch. A value matching no branch leaves employeeList null, and that null is
			// then stored in the form and the session.
			EmployeeDetailsDAO service = new EmployeeDetailsDAO();

			// get employee details from DAO and return to employeeList list
			if (userType.equals("scenario1") | userType.equals("scenario2_1st")
					| userType.equals("scenario2_2nd")
					| userType.equals("scenario3_1st")
					| userType.equals("scenario3_2nd")) {
				employeeList = service.getListScenario_1_2_3(userType);
			} else if (userType.equals("scenario4_1st")
					| userType.equals("scenario4_2nd")) {
				employeeList = service.getListScenario_4();
			} else if (userType.equals("scenario5_1st")
					| userType.equals("scenario5_2nd")
					| userType.equals("scenario6_user")) {
				employeeList = service.getListScenario_5_6();
			}

			// set Employee details list in form and forward to corresponding
			// jsp
			detailsForm.setEmployeeList(employeeList);
			// The update actions read this list back from the session as the values shown before
			// editing, so it must be the same list the page displays.
			session.setAttribute("previousList", employeeList);

		} catch (SQLException e) {
			// errors thrown by DAO are retreived and added as actionerrors
			if ("42703".equals(e.getSQLState())) {
				// 42703 is the standard SQL state for an undefined column, reported here as the
				// RCT column not existing.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.rctdoesnotexist"));
			} else if ("57014".equals(e.getSQLState())) {
				// SQL state 57014 is reported to the user as a locked table.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.tablelocked"));
			} else {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.details"));
			}
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.nodriver"));
			e.printStackTrace();

		} catch (Exception e) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.details"));
			e.printStackTrace();
		}

		// On success the forward is looked up by the userType value itself, so every accepted
		// value needs a forward of the same name.
		if (!errors.isEmpty()) {
			// if any errors, forward to error page
			saveErrors(request, errors);
			forward = mapping.findForward("failure");
		} else {
			// forward to corresponding jsp page
			forward = mapping.findForward(userType);
		}

		return forward;
	}
}
