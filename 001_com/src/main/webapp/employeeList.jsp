<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>${title}</title></head>
<body>
<h2>${title}</h2>
<logic:present name="updateStatus"><p>The rows are updated but not committed.</p></logic:present>
<html:form action="/employeeUpdate">
<input type="hidden" name="userType" value="${userType}"/>
<table border="1">
<tr><th>EMPNO</th><th>First name</th><th>Last name</th><th>Phone</th><th>Row change token</th><th>RCT</th></tr>
<logic:notEmpty name="employeeDetailsForm" property="employeeList">
<logic:iterate id="employeeList" name="employeeDetailsForm" property="employeeList">
<tr>
  <td><bean:write name="employeeList" property="empNO"/>
      <html:hidden name="employeeList" property="empNO" indexed="true"/>
      <html:hidden name="employeeList" property="rid_bit" indexed="true"/>
      <html:hidden name="employeeList" property="rowChangeToken" indexed="true"/></td>
  <td><html:text name="employeeList" property="firstNAME" indexed="true"/></td>
  <td><html:text name="employeeList" property="lastNAME" indexed="true"/></td>
  <td><html:text name="employeeList" property="phoneNO" indexed="true"/></td>
  <td><bean:write name="employeeList" property="rowChangeToken"/></td>
  <td><bean:write name="employeeList" property="rct" ignore="true"/></td>
</tr>
</logic:iterate>
</logic:notEmpty>
</table>
<input type="submit" name="submit" value="Update"/>
<logic:present name="updateStatus">
<input type="submit" name="submit" value="Commit"/>
<input type="submit" name="submit" value="Rollback"/>
</logic:present>
</html:form>
<p><a href="index.jsp">Scenarios</a></p>
</body>
</html>
