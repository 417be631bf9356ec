/*
 * Tests the exceptions list through the settings screen, the way a user reaches it. Before each
 * test three apps are installed and "com.mango" is saved as the only exception. The open helper
 * clicks the Exceptions button and builds the activity from the intent that click started. The row
 * helper finds a row by package name, so no test hard-codes a position. The tests then check the
 * row order, the check boxes, and what OK or Back leaves in "Exceptions1".
 */
package com.welvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/* Job 3: the exceptions list, opened from the settings screen's Exceptions button */
@RunWith(RobolectricTestRunner.class)
public class ExceptionListTest
{
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installApps() throws Exception
	{
		// The labels are out of alphabetical order, so a list that kept install order would fail
		// the sort check; each package name is "com." plus the lower-cased label, e.g. "Zebra"
		// gives "com.zebra".
		for(String label : new String[] {"Zebra", "Apple", "Mango"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com." + label.toLowerCase();
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = label;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Seeds the saved exceptions, so the list should open with only Mango checked.
		SettingsScreenTest.write(app, "Exceptions1", "com.mango");
	}

	ExceptionListActivity open()
	{
		Robolectric.setupActivity(ISeeYou_PROActivity.class).btnExceptions1.performClick();
		ExceptionListActivity list = Robolectric.buildActivity(ExceptionListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Runs any work posted to the main looper, so the rows are in place before a test reads
		// them.
		ShadowLooper.idleMainLooper();
		return list;
	}

	/**
	 * Gives -1 when no row has that package name.
	 */
	int row(ExceptionListActivity list, String packageName)
	{
		for(int i = 0; i < list.data.size(); i++)
			if(list.data.get(i).getPFullName().equals(packageName))
				return i;
		return -1;
	}

	@Test
	public void showsAppsSortedWithTheSavedOnesCheckedAndOkSavesTheChecks() throws Exception
	{
		ExceptionListActivity list = open();
		// Compares each adjacent pair with String.compareTo, which orders by character code and is
		// case sensitive.
		for(int i = 1; i < list.data.size(); i++)
			assertTrue(list.data.get(i - 1).getCaption().compareTo(list.data.get(i).getCaption()) <= 0);
		assertTrue(row(list, "com.apple") < row(list, "com.mango"));
		// Child index equals data position only while the list shows its rows from the first one,
		// as it does here.
		View mango = list.ls.getChildAt(row(list, "com.mango"));
		assertEquals("Mango", ((TextView) mango.findViewById(R.id.itemCaption)).getText().toString());
		assertTrue(((CheckBox) mango.findViewById(R.id.itemCheckBox)).isChecked());
		CheckBox apple = list.ls.getChildAt(row(list, "com.apple")).findViewById(R.id.itemCheckBox);
		assertFalse(apple.isChecked());

		// The adapter's click listener copies the box's new state into the ListView's check state,
		// which OK then saves in list order: Apple before Mango, joined by a single comma with
		// nothing trailing.
		apple.performClick();
		list.btnOK.performClick();
		assertEquals("com.apple,com.mango", SettingsScreenTest.read(app, "Exceptions1"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void uncheckingAllAndOkSavesAnEmptyList() throws Exception
	{
		ExceptionListActivity list = open();
		// Unchecking the only saved app leaves no checks, so the file is written with empty text.
		list.ls.getChildAt(row(list, "com.mango")).findViewById(R.id.itemCheckBox).performClick();
		list.btnOK.performClick();
		assertEquals("", SettingsScreenTest.read(app, "Exceptions1"));
	}

	@Test
	public void leavingWithBackKeepsTheOldFile() throws Exception
	{
		ExceptionListActivity list = open();
		list.ls.setItemChecked(row(list, "com.apple"), true);
		// Back saves nothing, so Apple's check is lost and the file keeps "com.mango".
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertEquals("com.mango", SettingsScreenTest.read(app, "Exceptions1"));
	}
}
