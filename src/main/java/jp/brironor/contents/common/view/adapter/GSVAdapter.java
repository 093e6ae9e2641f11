/*
 * Lets scenes ask the host to begin a user-initiated sign-in.
 */
package jp.brironor.contents.common.view.adapter;

public interface GSVAdapter {
	void execBeginUserInitiatedSignIn();
}
