package com.welvobex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/* The start: Robolectric stands in for the phone. This opens the app as a launcher does, prints what
 * the settings screen shows and saves its picture as target/screen.png. It is no test, so a plain
 * "mvn test" leaves it out; run it with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest, as on a phone.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is laid out and has a size.
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		print(screen);
		// The class's NATIVE graphics mode lets draw fill real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must exist.
		try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/screen.png");
	}

	static void print(View view)
	{
		// CheckBox is tested before TextView, which it extends, and Spinner before ViewGroup,
		// which it is.
		if(view instanceof CheckBox)
			System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		else if(view instanceof TextView)
			System.out.println(((TextView) view).getText());
		else if(view instanceof Spinner)
			System.out.println("< " + ((Spinner) view).getSelectedItem() + " >");
		else if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
