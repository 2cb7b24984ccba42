/*
 * Callbacks for a showcase overlay being hidden; NONE is a shared listener that does nothing, for
 * callers that need no callbacks.
 */
package com.jalnovia.showcaseview;

public interface OnShowcaseEventListener {

    public void onShowcaseViewHide();

    public void onShowcaseViewDidHide();

    public static OnShowcaseEventListener NONE = new OnShowcaseEventListener(){
		@Override
		public final void onShowcaseViewDidHide() {}

		@Override
		public final void onShowcaseViewHide() {}
    };

}
