// Stand-in for Android-PullToRefresh's ILoadingLayout (repackaged as com.pulltorefresh.library):
// the label setter the app calls on getLoadingLayoutProxy().
package com.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
