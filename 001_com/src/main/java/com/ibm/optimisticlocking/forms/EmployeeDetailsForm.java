/*
 * Holds a Struts form's employee rows together with separate result lists named for previous,
 * successful, failed, rolled-back and updated rows. The employee list is a lazy list that creates
 * an EmployeeDetailsVO on demand, so indexed request parameters can fill rows that do not exist
 * yet. The constructor and reset each build a new lazy list. The result lists are only swapped
 * through their setters.
 */
package com.ibm.optimisticlocking.forms;

import com.ibm.optimisticlocking.VO.EmployeeDetailsVO;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.ListUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class EmployeeDetailsForm extends ActionForm {

	/**
	 * The Vector assigned here is replaced by a lazy list in the constructor.
	 */
	private List employeeList=new Vector();
	private EmployeeDetailsVO employeeDetailsVO;
	private List previousList = new Vector();
	private List successList = new Vector();
	private List failureList = new Vector();
	private List rollbackList = new Vector();
	private List updatedResults = new Vector();
	
	public EmployeeDetailsForm()
	{
		org.apache.commons.collections.Factory FactoryDetails = new org.apache.commons.collections.Factory() {
			public Object create() {
				return new EmployeeDetailsVO();
			}
		};
		// Reading an index at or beyond the size grows the list and creates a new
		// EmployeeDetailsVO there. For example, get(2) on an empty list leaves it with three
		// elements.
		employeeList = ListUtils.lazyList(new Vector(), FactoryDetails);
		
		org.apache.commons.collections.Factory FactoryDetails1 = new org.apache.commons.collections.Factory() {
			public Object create() {
				return new EmployeeDetailsVO();
			}
		};
		employeeList = ListUtils.lazyList(new Vector(), FactoryDetails1);
	}

	/**
	 * Struts calls reset before it copies request parameters into the form. The fresh lazy list
	 * keeps rows from an earlier request out of this one. The result lists are not cleared here.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		org.apache.commons.collections.Factory FactoryDetails = new org.apache.commons.collections.Factory() {
			public Object create() {
				return new EmployeeDetailsVO();
			}
		};
		employeeList = ListUtils.lazyList(new Vector(), FactoryDetails);
		
		org.apache.commons.collections.Factory FactoryDetails1 = new org.apache.commons.collections.Factory() {
			public Object create() {
				return new EmployeeDetailsVO();
			}
		};
		employeeList = ListUtils.lazyList(new Vector(), FactoryDetails1);
	}
	
	
	/**
	 * @return the updatedResults
	 */
	public List getUpdatedResults() {
		return updatedResults;
	}

	/**
	 * @param updatedResults the updatedResults to set
	 */
	public void setUpdatedResults(List updatedResults) {
		// Stores the caller's list itself, so later changes made through either reference are seen
		// by both.
		this.updatedResults = updatedResults;
	}

	/**
	 * @return the successList
	 */
	public List getSuccessList() {
		return successList;
	}

	/**
	 * @param successList
	 *            the successList to set
	 */
	public void setSuccessList(List successList) {
		this.successList = successList;
	}

	/**
	 * @return the failureList
	 */
	public List getFailureList() {
		return failureList;
	}

	/**
	 * @param failureList
	 *            the failureList to set
	 */
	public void setFailureList(List failureList) {
		this.failureList = failureList;
	}
	/**
	 * @return the previousList
	 */
	public List getPreviousList() {
		return previousList;
	}

	/**
	 * @return the rollbackList
	 */
	public List getRollbackList() {
		return rollbackList;
	}

	/**
	 * @param rollbackList the rollbackList to set
	 */
	public void setRollbackList(List rollbackList) {
		this.rollbackList = rollbackList;
	}

	/**
	 * @param previousList
	 *            the previousList to set
	 */
	public void setPreviousList(List previousList) {
		this.previousList = previousList;
	}

	
	public List getEmployeeList() {
		return employeeList;
	}


	/**
	 * Replacing the lazy list with a plain list stops indexed parameters from creating missing
	 * rows.
	 */
	public void setEmployeeList(List employeeList) {
		this.employeeList = employeeList;
	}


}
