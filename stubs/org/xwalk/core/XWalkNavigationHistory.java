/*
 * Stand-in for Crosswalk (a web renderer, not served by any registry): the back and forward
 * history of an XWalkView, which is the WebView's own.
 */
package org.xwalk.core;

public class XWalkNavigationHistory {

	public enum Direction {
		BACKWARD
	}

	private final XWalkView view;

	XWalkNavigationHistory(XWalkView view) {
		this.view = view;
	}

	public boolean canGoBack() {
		return view.canGoBack();
	}

	public void navigate(Direction direction, int steps) {
		view.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
	}
}
