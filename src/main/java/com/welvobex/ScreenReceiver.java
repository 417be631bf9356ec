/*
 * Turns screen-off and screen-on broadcasts into the strings "spento" and "acceso" and passes them
 * through its own ScreenEventHandler to the handler given at construction; other actions are
 * ignored.
 */
package com.welvobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* 
 * Classe per intercettare gli eventi dello schermo
 * 
 * 
 */
public class ScreenReceiver extends BroadcastReceiver {
	
	private ScreenEventHandler screenEventHandler = new ScreenEventHandler();
	
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	screenEventHandler.myEventFired("spento");
        	
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	
        	screenEventHandler.myEventFired("acceso");
           
        }        
        
    }
    
    /**
     * The handler is fixed here, as this class offers no other way to change it.
     */
    public ScreenReceiver(MyHandlerInterface handler) {
    	screenEventHandler.setHandlerListener(handler);
    }

}
