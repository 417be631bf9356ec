/*
 * Settings screen that keeps eight values as one comma-separated line in a private file named
 * Settings and lets the user start or stop ISeeYouService_PRO. onCreate loads the file into the
 * settings array, creating it with defaults on first run and resetting it when it holds fewer than
 * eight values. onResume then binds the views, fills them from the array and attaches listeners,
 * so it relies on onCreate having filled the array first. Each listener changes a single index
 * through WriteSettings, which rewrites the whole file from the array. The service checkbox
 * follows isMyServiceRunning rather than a stored value.
 */
package com.welvobex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;


public class ISeeYou_PROActivity extends Activity {
	
	/**
	 * Setting values as decimal strings, in file order. onCreate fills them, and WriteSettings
	 * then changes them in place, so every later read in this activity sees the current values.
	 */
	String[] settings = null ;

	TextView lblScreenTimeout,lblScreenTimeoutBefore,lblPollingTimeout,lblPollingRate, lblScanRate;
	EditText txtScreenTimeoutBefore,txtPollingRate,txtScanRate;
	Button btnExceptions1,btnTest;
	CheckBox chkKeepOn,chkSmartTimeout,btnStartService,btnNotifications,btnStartBoot;
	Spinner cmbOrientation;
	
	/**
	 * System screen-off timeout in milliseconds, read on each resume; when the system has no value
	 * it is 15000, shown as 15 seconds.
	 */
	long defTimeOut;
	
	/**
	 * Lets the anonymous listeners below reach the activity, since this inside them refers to the
	 * listener object.
	 */
	Context appContext = this;
	
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Reads "Settings" into settings. On first run the file is missing, so it is created with the
        // defaults and read again.
        try {
	        FileInputStream fin = null;
	        
			try {
				fin = openFileInput( "Settings" );
			} catch (FileNotFoundException e) {
				try {
					FileOutputStream fout = openFileOutput( "Settings", MODE_PRIVATE ) ;
			        
			        OutputStreamWriter output = new OutputStreamWriter(fout);
			              
			        output.write("0,5000,10000,10000,1,0,1,0");
				    
			        output.flush();
			        output.close();
			        
			        // Reopened after writing so that the loop below reads the defaults just
			        // stored, taking the same path as a normal start.
			        fin = openFileInput( "Settings" );
			        
				} catch (FileNotFoundException gg) {
					gg.printStackTrace();
					return;
				}
			}
			
			InputStreamReader input = new InputStreamReader(fin);
			BufferedReader buffreader = new BufferedReader(input);
			String res = "";
			// Lines are joined with nothing between them, so the values are expected on one line;
			// the writers in this class never add line breaks.
			while( true ) {
				String line = buffreader.readLine();
				if( line == null ) break;
				res += line;
			}
			
			// String.split drops trailing empty fields, so a file ending in commas yields fewer
			// than eight items and falls into the reset below.
			settings = res.split(",");
			fin.close();
			
			// Only arrays shorter than eight are replaced; a longer one is kept, and WriteSettings
			// later writes it back with its extra items.
			if( settings.length < 8 ) 	{	//configurazione obsoleta.
									//in questo modo posso introdurre su versioni future
									//ulteriori chiavi salvate
				//resetto la configurazione vecchia
				
				settings = new String[] {"0","5000","10000","10000","1","0","1","0"};
				//		 	       0    1       2        3         4   5          6        7
				//start boot		0
				//scan rate			1
				//polling rate		2
				//timeout prima di agire	3
				//notification		4
				//keep On			5
				//smart timeout		6
				//Orientamento 		7
				
				final StringBuilder buff = new StringBuilder();
				
				// Joins with commas and no trailing comma, the shape the reading loop above splits
				// back into the same eight items.
				for( int i = 0; i< settings.length; i++){
					if( i< settings.length-1 ){
						buff.append(settings[i]+ ",");
					}else{
						buff.append(settings[i]);
					}
				}
				
				try {
			        FileOutputStream fout = openFileOutput( "Settings", MODE_PRIVATE ) ;
			        OutputStreamWriter output = new OutputStreamWriter(fout);
			              
			        output.write(buff.toString());
				    
			        output.flush();
			        output.close();
			        
				} catch (FileNotFoundException gg) {
					gg.printStackTrace();
				} 
				
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
    }
    
    /**
     * Checking starts ISeeYouService_PRO unless isMyServiceRunning already finds it, so no second
     * start is sent. Unchecking stops it and shows the toast every time, whether or not it was
     * running.
     */
    OnCheckedChangeListener btnStartServiceCheckedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if( isChecked ){
				if( !isMyServiceRunning() ){
					Intent myService = new Intent(appContext,ISeeYouService_PRO.class);
					myService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startService(myService);			
				}
			}else{
				stopService(new Intent(appContext,ISeeYouService_PRO.class));
				Toast.makeText(appContext,"ISeeYouService_PRO Stopped!",Toast.LENGTH_LONG).show();
			}
			
		}
    	
    };
    
    /**
     * Stores the spinner position at index 7. onResume feeds that number back to setSelection, so
     * the order of entries in the orientation array decides what each stored value means.
     */
    OnItemSelectedListener cmbItemSelected = new Spinner.OnItemSelectedListener(){

		@Override
		public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
			
			WriteSettings(7,position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    };

    
    /**
     * Views and listeners are set up here, not in onCreate, so returning to the screen rebinds
     * them. This needs settings to have been filled by onCreate.
     */
    @Override
    protected void onResume() {
		super.onResume();
		
		// The box is set from the running state before its listener is attached, so on the first
		// resume this setChecked does not start or stop the service.
		btnStartService = (CheckBox) findViewById(R.id.btnServiceStatus);
		if(isMyServiceRunning()){
			btnStartService.setChecked(true);
		}else{
			btnStartService.setChecked(false);
		}
		btnStartService.setOnCheckedChangeListener(btnStartServiceCheckedListener);
		
		lblScreenTimeout = (TextView)findViewById(R.id.lblScreenTimeout);
		cmbOrientation = (Spinner) findViewById(R.id.cmbOrientation);
		txtScreenTimeoutBefore = (EditText)findViewById(R.id.txtScreenTimeoutBefore);
		lblScreenTimeoutBefore = (TextView)findViewById(R.id.lblScreenTimeoutBefore);
		lblPollingTimeout = (TextView)findViewById(R.id.lblPollingTimeout);
		lblPollingRate = (TextView)findViewById(R.id.lblPollingRate);
		lblScanRate = (TextView)findViewById(R.id.lblScanRate);
		txtPollingRate = (EditText)findViewById(R.id.txtPollingRate);
		txtScanRate = (EditText)findViewById(R.id.txtScanRate);
		btnStartBoot = (CheckBox)findViewById(R.id.btnStartBoot);
		btnNotifications = (CheckBox)findViewById(R.id.btnNotifications);
		btnExceptions1 = (Button) findViewById(R.id.btnExceptions1);
		chkKeepOn = (CheckBox) findViewById(R.id.chkKeepOn);
		chkSmartTimeout = (CheckBox) findViewById(R.id.chkSmartTimeout);
		btnTest = (Button) findViewById(R.id.btnTest);
		
		// Read only for the label; this activity never writes the system value.
		defTimeOut = Settings.System.getInt( getContentResolver() ,Settings.System.SCREEN_OFF_TIMEOUT,15000);
		
		lblScreenTimeout.setText("Screen timeout is set to "+String.valueOf((defTimeOut/1000))+" seconds");
		
		// seleziono l'orientamento iniziale
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.orientationarray, android.R.layout.simple_spinner_item );
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    cmbOrientation.setAdapter(adapter);
	    // Index 7 has to parse as a whole number within the adapter's range, because it goes
	    // straight to setSelection.
	    cmbOrientation.setSelection(Integer.valueOf(settings[7]));
	    
	    cmbOrientation.setOnItemSelectedListener(cmbItemSelected);
	    
	   
		
		// controllo modalità di funzionamento
		if( settings[6].equals("1") ){
			chkSmartTimeout.setChecked(true);
			
			lblScreenTimeout.setEnabled(true);
			lblScreenTimeoutBefore.setEnabled(true);
			txtScreenTimeoutBefore.setEnabled(true);
			
			lblPollingTimeout.setEnabled(false);
			lblPollingRate.setEnabled(false);
			lblScanRate.setEnabled(false);
			txtPollingRate.setEnabled(false);
			txtScanRate.setEnabled(false);
		}
		else
		{
			chkSmartTimeout.setChecked(false);
			
			
			lblScreenTimeout.setEnabled(false);
			lblScreenTimeoutBefore.setEnabled(false);
			txtScreenTimeoutBefore.setEnabled(false);
			
			lblPollingTimeout.setEnabled(true);
			lblPollingRate.setEnabled(true);
			lblScanRate.setEnabled(true);
			txtPollingRate.setEnabled(true);
			txtScanRate.setEnabled(true);
		}
		
		// Stored values are milliseconds and are shown as whole seconds. With the defaults, index
		// 1 holds 5000 and shows as 5; integer division drops the remainder, so 5500 would also
		// show 5.
		txtScreenTimeoutBefore.setText(String.valueOf(Long.valueOf(settings[3])/1000));
		txtPollingRate.setText(String.valueOf(Long.valueOf(settings[2])/1000));
		txtScanRate.setText(String.valueOf(Long.valueOf(settings[1])/1000));
		
		if(settings[0].equals("1") ){
			btnStartBoot.setChecked(true);
		}else{
			btnStartBoot.setChecked(false);
		}
		if(settings[4].equals("1") ){
			btnNotifications.setChecked(true);
		}else{
			btnNotifications.setChecked(false);
		}
		
		// Each checkbox listener writes 1 when checked and 0 when not, which are the values the
		// startup checks compare with equals.
		btnNotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Integer val = 0;
				if(!isChecked){
					val = 0;
				}else{
					val = 1;
				}
				WriteSettings(4, val);
				
			}
		});
		
		txtScreenTimeoutBefore.addTextChangedListener(new TextWatcher() {
        	
			// Text is read as whole seconds and saved at index 3 as milliseconds. Every keystroke
			// saves, so typing 12 writes 1000 and then 12000. Empty text is skipped, and
			// non-numeric text such as a lone minus sign is caught, leaving the last saved value.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					if(!s.toString().equals("")){
						try{
						int va = Integer.valueOf(s.toString());
						
						WriteSettings(3, va*1000);
						
						}catch(NumberFormatException nfe){
							nfe.printStackTrace();
						}
					}

				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		txtPollingRate.addTextChangedListener(new TextWatcher() {
        	
			// Same seconds-to-milliseconds conversion as the field above, stored at index 2.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(!s.toString().equals("")){
					try{
					int va = Integer.valueOf(s.toString());
					
					WriteSettings(2, va*1000);
					
					}catch(NumberFormatException nfe){
						nfe.printStackTrace();
					}
				}
				

				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		txtScanRate.addTextChangedListener(new TextWatcher() {
        	
			// Same conversion again, stored at index 1.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(!s.toString().equals("")){
					try{
					int va = Integer.valueOf(s.toString());
					
					WriteSettings(1, va*1000);
					}catch(NumberFormatException nfe){
						nfe.printStackTrace();
					}
				}
			
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		btnStartBoot.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				
				Integer val = 0;
				if(isChecked){
					val = 1;
				}
				WriteSettings(0, val);
				
				
			}
		});
		
		
		btnExceptions1.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getApplicationContext(), ExceptionListActivity.class);
				 startActivity(intent);
			}
		});
		
		btnTest.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				
				 Intent intent = new Intent(getApplicationContext(), TestCamera.class);
				 startActivity(intent);
			}
		});
		
		if(settings[5].equals("1")){
			chkKeepOn.setChecked(true);
		}else{
			chkKeepOn.setChecked(false);
		}
		
		chkKeepOn.setOnCheckedChangeListener(new  OnCheckedChangeListener() {
			
			@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Integer val = 0;
				if(!isChecked){
					val = 0;
				}else{
					val = 1;
				}
				WriteSettings(5,val);
	        	
			}
		});
		
		chkSmartTimeout.setOnCheckedChangeListener(new  OnCheckedChangeListener() {
			
			@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Integer val = 0;
				if(isChecked){
					val = 1;
					// Calling setChecked with the state the box already has does not fire this
					// listener again, because CompoundButton only notifies on a change.
					chkSmartTimeout.setChecked(true);
					
					lblScreenTimeout.setEnabled(true);
					lblScreenTimeoutBefore.setEnabled(true);
					txtScreenTimeoutBefore.setEnabled(true);
					
					lblPollingTimeout.setEnabled(false);
					lblPollingRate.setEnabled(false);
					lblScanRate.setEnabled(false);
					txtPollingRate.setEnabled(false);
					txtScanRate.setEnabled(false);
				}else{
					val = 0;
					chkSmartTimeout.setChecked(false);
					
					lblScreenTimeout.setEnabled(false);
					lblScreenTimeoutBefore.setEnabled(false);
					txtScreenTimeoutBefore.setEnabled(false);
					
					lblPollingTimeout.setEnabled(true);
					lblPollingRate.setEnabled(true);
					lblScanRate.setEnabled(true);
					txtPollingRate.setEnabled(true);
					txtScanRate.setEnabled(true);
				}
				
				// Written after the enable states are updated; onResume reads the saved 1 or 0 to
				// restore the same layout.
				WriteSettings(6, val);
	        	
			}
		});
		
	}
    
    /**
     * Compares the class name of every running service, since Integer.MAX_VALUE asks for all
     * entries, against a fixed string. Renaming or moving ISeeYouService_PRO means changing this
     * literal too.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.welvobex.ISeeYouService_PRO".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    } 
    
    /**
     * Updates one index in the in-memory array, then rewrites the whole file from it, since
     * MODE_PRIVATE replaces the earlier content. This needs settings filled by onCreate and sId
     * below its length. Example: WriteSettings(2, 12000) on the defaults writes
     * 0,5000,12000,10000,1,0,1,0.
     */
    private void WriteSettings( int sId, int val ) {
    	
		
		settings[sId] = String.valueOf(val);
	    
		
		String app = "";
		for( int i = 0; i< settings.length; i++){
			if( i< settings.length-1 ){
				app += settings[i]+ ",";
			}else{
				app += settings[i];
			}
		}
		
		try {
	        FileOutputStream fout = openFileOutput( "Settings", MODE_PRIVATE ) ;
	        OutputStreamWriter output = new OutputStreamWriter(fout);
	              
	        output.write(app);
		    
	        output.flush();
	        output.close();
	        
		} catch (FileNotFoundException gg) {
			gg.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
      
}
