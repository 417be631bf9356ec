package com.welvobex;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*ExceptionListActivity is used to set the application exceptions, It shows a list of the applications installed
 * an allows for multiple selections using the checkmarks */

public class ExceptionListActivity extends ListActivity
{
	List<Item> data;
	ListView ls;
	Button btnOK;
	String[] apps;
	
	/*OnCreate Overide function, creates the activity using the exceptionlist layout*/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exceptionlist);
		
		//=========== Read Exceptions ============
		try {
			// Exceptions1 holds package names joined by commas; if the file does not exist, apps
			// stays null and nothing is pre-checked.
			FileInputStream fin = openFileInput("Exceptions1");
			InputStreamReader input = new InputStreamReader(fin);
			BufferedReader buffreader = new BufferedReader(input);
			String res = "";
			String line;
			while((line=buffreader.readLine()) != null)
				res = res + line;
			apps=res.split(",");
			fin.close();
		}catch( FileNotFoundException e) {
			e.printStackTrace();
		}catch( IOException e) {
			e.printStackTrace();
		}

		
		data = new ArrayList<Item>();
	    ls = getListView();
	    btnOK = (Button)findViewById(R.id.btnOK);
	    // ===================================Inserting Installed Apps to Generated DATA =================================================
	    	//single int for data number
	    	int i=0; 
	    	PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			// Scan through all installed application to find out the Application Names and corresponding Package Names
			for (ApplicationInfo packageInfo : packages) 
			{
			  ApplicationInfo ai = null;
			try {
				// package manager [pm] gives the application info used for icon and name
				ai = pm.getApplicationInfo(packageInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Create a new "Item" object and add it to the Generated Data
			data.add(new Item(i,pm.getApplicationIcon(ai),pm.getApplicationLabel(ai).toString(),packageInfo.packageName));
			i++;
			}
			// Sorting by caption reorders the entries, so the checks below are set by position in
			// the sorted list.
			Collections.sort(data, new Comparator<Item>() {
			    @Override
			    public int compare(Item i1, Item i2) {
			        return i1.getCaption().compareTo(i2.getCaption());
			    }
			});


			//Intiate the list adapter with the data
			 ItemListAdapter iListAdapter = new ItemListAdapter(this, data);
		     //Bind the Adapter to ListView for appearing
		     setListAdapter(iListAdapter);
		     // To check apps from the read list and mark them as checked in the list
			  if(apps!=null)
			  {
				    // Matching is by full package name, so saved exceptions stay checked however
				    // the installed apps are ordered. The cost is the number of apps times the
				    // number of saved names.
				    for(i=0;i<data.size();i++)
				    {
				    	for(int k=0;k<apps.length;k++)
				    	{
				    		if(data.get(i).getPFullName().equals(apps[k]))
				    			ls.setItemChecked(i,true);
				    	}
				    }
			  }

			
		  
		  // Set Listener for Finish and save button, it essintally stores the string to file and close the activity	  
		  btnOK.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The file is written only when OK is pressed; leaving the activity any other way
		    	// keeps the previous exceptions.
		    	saveCheckedApps();
				ExceptionListActivity.this.finish();
		    }
		});        
    }
	
	/* saveCheckedApps, used to extract the id's of the checked applications in the list
	 * and store them as a string with "," seperator to "Exceptions1" file"*/
	private void saveCheckedApps() {
		// These are the ids the adapter reports for checked rows, read through ListView.
		long[] checkedItemIds = ls.getCheckItemIds();
		if (checkedItemIds != null) {
		StringBuffer sb = new StringBuffer("");
		int checkedItemsCount = checkedItemIds.length;
		boolean isFirstSelected = true;
		for (int i = 0; i < checkedItemsCount; i++) {
		 // Names are written as "a,b,c", with a comma only between entries, matching the split on
		 // "," when the file is read.
		 if (isFirstSelected)
		 {
		 // The preceding comma is not required for the first
		  isFirstSelected = false;
		 }
		 else
		 {
		  sb.append(",");
		 }
		 // Each checked id is used as an index into the sorted data list to get the package name.
		 sb.append(data.get((int)checkedItemIds[i]).getPFullName());
		}
    	try {
			// MODE_PRIVATE replaces the whole file, so unchecking every app saves an empty list.
			FileOutputStream fout = openFileOutput("Exceptions1",Context.MODE_PRIVATE);
	    	OutputStreamWriter output = new OutputStreamWriter(fout);
	    	output.write(sb.toString());
	    	output.flush();
	    	output.close();
	    } catch( FileNotFoundException e) {
	    	e.printStackTrace();
	    }catch( IOException e) {
	    	e.printStackTrace();
	    }
		}
		}
}
