/*
 * Runnable that records the camera facing on the helper reached through the callback, then
 * refreshes that helper's mirroring.
 */
package live.aha.activity;

public final class SmileyLongPressListener implements Runnable {
	
	public final VideoChatViewHelper.CameraSwitchCallback callback;
    public final boolean isFrontCamera;
    
    @Override
    public final void run() {
    	VideoChatViewHelper.CameraSwitchCallback csc = this.callback;
    	boolean b = this.isFrontCamera;
		// The facing is stored first, so refreshMirror runs with the new value already in place.
		VideoChatViewHelper.setFrontFacing(csc.helper, b);
		VideoChatViewHelper.refreshMirror(csc.helper);
    }
    
    
    
	public SmileyLongPressListener(VideoChatViewHelper.CameraSwitchCallback callback, boolean isFrontCamera) {
		this.callback = callback;
        this.isFrontCamera = isFrontCamera;
	}
}
