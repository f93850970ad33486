<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>${title}</title></head>
<body>
<h2>${title}</h2>
<html:errors/>
<p><a href="index.jsp">Scenarios</a></p>
</body>
</html>
