/*
 * Callback that delivers a loaded list and a count, typed as a raw ArrayList.
 */
package app.call.ui;

import java.util.ArrayList;

public interface ListCallback
{
	public void onListLoaded(int count, ArrayList list);
}
