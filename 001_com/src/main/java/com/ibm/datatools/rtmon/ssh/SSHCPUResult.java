/*
 * Holds one host's CPU sample: four system-wide values (user, sys, iowait, idle) and a list of
 * per-process CPU values. AIXSSHHelper sums the list and leaves a sample whose four system values
 * are all zero out of its average.
 */
package com.ibm.datatools.rtmon.ssh;

import java.util.ArrayList;

public class SSHCPUResult {
	private double 				_sysUserCPU;
	private double 				_sysSysCPU;
	private double 				_sysIOwaitCPU;
	private double 				_sysIdleCPU;
	/**
	 * May be null; the summing loop in AIXSSHHelper skips it in that case.
	 */
	private ArrayList<Double> 	_processCPUs;
	
	public double getSysUserCPU() {
		return _sysUserCPU;
	}
	
	public void setSysUserCPU(double sysUserCPU) {
		_sysUserCPU = sysUserCPU;
	}
	
	public double getSysSysCPU() {
		return _sysSysCPU;
	}
	
	public void setSysSysCPU(double sysSysCPU) {
		_sysSysCPU = sysSysCPU;
	}
	
	public double getSysIOwaitCPU() {
		return _sysIOwaitCPU;
	}
	
	public void setSysIOwaitCPU(double sysIOwaitCPU) {
		_sysIOwaitCPU = sysIOwaitCPU;
	}
	
	public double getSysIdleCPU() {
		return _sysIdleCPU;
	}
	
	public void setSysIdleCPU(double sysIdleCPU) {
		_sysIdleCPU = sysIdleCPU;
	}
	
	public ArrayList<Double> getProcessCPUs() {
		return _processCPUs;
	}
	
	public void setProcessCPUs(ArrayList<Double> processCPUs) {
		_processCPUs = processCPUs;
	}
	
}
