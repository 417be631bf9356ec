package com.welvobex;

/*
 * Interfaccia che ha i metodi che vindrano chiamati dagli EventHandler.
 * 
 * 
 */
interface MyHandlerInterface {
	/**
	 * ScreenReceiver passes "spento" for screen off and "acceso" for screen on.
	 */
	void onScreenState( final String message);
}
