<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>${title}</title></head>
<body>
<h2>${title}</h2>
<p>${emptyUpdate} ${rollStatus} ${alterStatus} ${reorgStatus}</p>
<table border="1">
<tr><th>Status</th><th>EMPNO</th><th>First name</th><th>Last name</th><th>Phone</th><th>Row change token</th><th>RCT</th></tr>
<logic:notEmpty name="employeeDetailsForm" property="updatedResults">
<logic:iterate id="row" name="employeeDetailsForm" property="updatedResults">
<tr><td><bean:write name="row" property="status"/></td><td><bean:write name="row" property="empNO"/></td>
  <td><bean:write name="row" property="firstNAME"/></td><td><bean:write name="row" property="lastNAME"/></td>
  <td><bean:write name="row" property="phoneNO"/></td><td><bean:write name="row" property="rowChangeToken"/></td>
  <td><bean:write name="row" property="rct" ignore="true"/></td></tr>
</logic:iterate>
</logic:notEmpty>
<logic:notEmpty name="employeeDetailsForm" property="rollbackList">
<logic:iterate id="row" name="employeeDetailsForm" property="rollbackList">
<tr><td>rolled back</td><td><bean:write name="row" property="empNO"/></td>
  <td><bean:write name="row" property="firstNAME"/></td><td><bean:write name="row" property="lastNAME"/></td>
  <td><bean:write name="row" property="phoneNO"/></td><td><bean:write name="row" property="rowChangeToken"/></td>
  <td><bean:write name="row" property="rct" ignore="true"/></td></tr>
</logic:iterate>
</logic:notEmpty>
</table>
<p><a href="index.jsp">Scenarios</a></p>
</body>
</html>
