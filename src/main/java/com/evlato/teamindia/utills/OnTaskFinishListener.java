package com.evlato.teamindia.utills;

import com.evlato.teamindia.model.ServiceResponse;

/**
 * Implemented by the screens that start a web service task; the task hands its answer back here.
 */
public interface OnTaskFinishListener {

	/**
	 * A parse failure reaches this as a response flagged havingException, never as null.
	 */
	void onTaskFinish(ServiceResponse serviceResponse);
}
