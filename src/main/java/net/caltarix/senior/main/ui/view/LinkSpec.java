/*
 * Holds a URL together with start and end positions for it.
 */
package net.caltarix.senior.main.ui.view;

class LinkSpec {
	String url;
	int start;
	int end;
}
