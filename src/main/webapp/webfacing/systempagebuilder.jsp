<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Iterator,
		com.ibm.as400ad.webfacing.runtime.controller.WFApplication,
		com.ibm.as400ad.webfacing.runtime.controller.WFClient,
		com.ibm.as400ad.webfacing.runtime.view.def.AIDKey,
		com.ibm.etools.iseries.webfacing.systemscreens.HtmlOutputContainer,
		com.ibm.etools.iseries.webfacing.systemscreens.ISystemScreenRenderingInteraction"
%><%
	// Builds the page of a host screen: the rendered screen in a form that posts to the controller,
	// the screen's command keys and the application's command key overrides.
	HtmlOutputContainer bean = (HtmlOutputContainer) request.getAttribute(HtmlOutputContainer.HTML_BEAN);
	WFApplication wfapp = (WFApplication) application.getAttribute(WFApplication.WFAPPLICATION_BEAN);
	WFClient wfclient = (WFClient) session.getAttribute(WFClient.WFCLIENT);
	String scripts = request.getContextPath() + "/webfacing/ClientScript/";
%><html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>WebFacing</title>
<% for (Iterator i = wfapp.getUserImports().iterator(); i.hasNext();) { %>
<script type="text/javascript" src="<%= scripts %>usr/<%= i.next() %>"></script>
<% } %>
</head>
<body>
<form method="post" action="<%= request.getContextPath() %>/WFController" onsubmit="if(this.COMMAND.value=='')this.COMMAND.value='[enter]';">
<input type="hidden" name="COMMAND" value="">
<%= bean.render(request, 0) %>
</form>
<p>
<% for (Iterator i = ((ISystemScreenRenderingInteraction) wfclient.getScreenRenderingInteraction()).getKeys().iterator(); i.hasNext();) {
	AIDKey key = (AIDKey) i.next(); %>
<a href="<%= key.getURI() %>"><%= key.getLabel() %></a>
<% } %>
<% for (Iterator i = wfapp.getAppCmdKeyList().iterator(); i.hasNext();) {
	AIDKey key = (AIDKey) i.next(); %>
<a href="<%= key.getURI() %>"<%= key.getTarget() == null ? "" : " target=\"" + key.getTarget() + "\"" %>><%= key.getLabel() %></a>
<% } %>
</p>
</body>
</html>
<% bean.postScreenBuild(); %>
