/*
 * Callback that reports a finished action with a status string.
 */
package com.selsadex.controller;

public interface ActionFinishCallback {

	
	void	onActionFinish(String status);
	
}
