// The client script of host screen pages: key handling and the functions that the rendered
// screen calls. The versioned functions carry the prefix WebfacingConstants.JS_VERSIONED_PREFIX.

var isIE = navigator.userAgent.indexOf("MSIE") >= 0;

// Sets the command of the key and submits the form that holds the screen with this id.
function ms(command, id) {
	var form = document.getElementById(id);
	while (form && form.tagName != "FORM")
		form = form.parentNode;
	form.COMMAND.value = command;
	form.submit();
}

// Puts the focus on the first input field of the screen.
function setInitHatsFocus(id) {
	var table = document.getElementById(id);
	var fields = table ? table.getElementsByTagName("input") : [];
	if (fields.length > 0)
		fields[0].focus();
}

// Returns a function that runs fn and the statement, the statement after fn when after is true.
function wf8_addStatementToFunction(fn, statement, after) {
	return function(event) {
		if (!after)
			eval(statement);
		var rv = fn ? fn.call(this, event) : undefined;
		if (after)
			eval(statement);
		return rv;
	};
}

function wf8_getTable(id) {
	return document.getElementById(id);
}
