// Typesets the formulas of the search results (the div "math") once MathJax has loaded.
window.onload = function() {
	if (window.MathJax) {
		MathJax.Hub.Queue(["Typeset", MathJax.Hub, "math"]);
	}
};
