/*
 * Holds one MyHandlerInterface and passes each fired message to its onScreenState, doing nothing
 * while none is set.
 */
package com.welvobex;

/*
 *  Classe che lancia l'handler 
 * 
 * 
 */

class ScreenEventHandler {
	
	MyHandlerInterface myHandler;
	
	public void setHandlerListener( MyHandlerInterface mh)
	{
		myHandler = mh;
	}
	
	protected void myEventFired(final String message)
	{
		if( myHandler != null )
		{
			myHandler.onScreenState(message);
		}
	}
}
