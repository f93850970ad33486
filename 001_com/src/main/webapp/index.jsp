<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Optimistic locking</title></head>
<body>
<h2>Optimistic locking</h2>
<ul>
  <li><a href="employeeDetails.do?userType=scenario1">Scenario 1</a></li>
  <li>Scenario 2: <a href="employeeDetails.do?userType=scenario2_1st">first user</a>,
      <a href="employeeDetails.do?userType=scenario2_2nd">second user</a></li>
  <li>Scenario 3: <a href="employeeDetails.do?userType=scenario3_1st">first user</a>,
      <a href="employeeDetails.do?userType=scenario3_2nd">second user</a></li>
  <li>Scenario 4: <a href="employeeDetails.do?userType=scenario4_1st">first user</a>,
      <a href="employeeDetails.do?userType=scenario4_2nd">second user</a></li>
  <li>Scenario 5: <a href="employeeUpdate.do?userType=scenario5_Alt">add the RCT column</a>,
      <a href="employeeDetails.do?userType=scenario5_1st">first user</a>,
      <a href="employeeDetails.do?userType=scenario5_2nd">second user</a></li>
  <li>Scenario 6: <a href="employeeUpdate.do?userType=scenario6_reorg">REORG the table</a>,
      <a href="employeeDetails.do?userType=scenario6_user">user</a></li>
</ul>
</body>
</html>
