// Stand-in for android-viewflow's FlowIndicator (org.taptwo.android.widget; no registry serves
// the library): what a ViewFlow tells its indicator.
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {

	/** Called by ViewFlow.setFlowIndicator. */
	void setViewFlow(ViewFlow view);

	/** Called when the ViewFlow shows the page at position (an adapter position). */
	void onSwitched(View view, int position);
}
