package com.welvobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/*Below is a Broadcast reciever that starts ISeeYouService_PRO when the phone boot is finished,  
 * it reads Settings file to determine if the service should be running */
public class BootReceiver extends BroadcastReceiver
{

	private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
	String[] settings;
	
	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		// Only the boot broadcast is acted on; any other action delivered to this receiver is
		// ignored.
		if(intent.getAction().equals(BOOT_COMPLETED_ACTION))
		{
			// Below to determine the "Status" feild of "Settings" file if it is 0[Disabled] or eq 1[Enabled]
			try {
				FileInputStream fin;
				try {
					fin = context.openFileInput("Settings");
				} catch(FileNotFoundException e) {
					// No settings yet, write the defaults and read them back
					FileOutputStream fout =context.openFileOutput("Settings", Context.MODE_PRIVATE);
					OutputStreamWriter output = new OutputStreamWriter(fout);
					// Eight comma separated fields; the first is the Status field, so a fresh
					// install starts with the service disabled.
					output.write("0,5000,10000,10000,1,0,1,0");
					output.flush();
					output.close();
					// Reopening after writing the defaults lets the parsing below handle the new
					// file and an existing file the same way.
					fin = context.openFileInput("Settings");
				}
				InputStreamReader input = new InputStreamReader(fin);
				BufferedReader buffreader = new BufferedReader(input);
				String res = "";
				String line;
				// Lines are joined with no separator, so the whole file is parsed as one comma
				// list.
				while((line=buffreader.readLine()) != null)
					res = res + line;
				settings=res.split(",");
				fin.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			// Any first field other than "0" counts as enabled, not just "1".
			if(!settings[0].equals("0"))
			{
				//====== STARTS the ISeeYou service =========
				Intent myIntent = new Intent(context,ISeeYouService_PRO.class); 
				context.startService(myIntent);

			}
		}
	}
			
}
