package Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

import java.util.Locale;

public class Farsi2 {

	/**
	 * Runs when the class loads, so Home.sharedActivity must already be set before Farsi2 is first
	 * touched.
	 */
	private static Typeface typeFace = Farsi.GetFarsiFont(Home.sharedActivity);
	private static Locale[] loc = Locale.getAvailableLocales();
/**
 * An empty string means the locale scan has not run yet.
 */
static String lang = "";
	
 
public static void convertViewtoArabic(View view) {
	if(lang.equalsIgnoreCase(""))
		checkLang();
	convert(view);
	}
 
private static void checkLang()
{
	// Stops at the first available locale whose language is "ar". Otherwise lang keeps the last
	// locale's language, and if that is empty the scan repeats on every call.
	for (int j = 0; j < loc.length; j++) {
		 lang = loc[j].getLanguage();
		if (lang.equalsIgnoreCase("ar"))
               break;
	}
}
 
	public static void setMenuText(Menu menu)
	{
		for(int i = 0; i < menu.size(); i++)
				{
					MenuItem mItem = menu.getItem(i);
					String sitem = mItem.getTitle().toString();
					// lang is not scanned here. If convertViewtoArabic has not run yet, lang is
					// still empty and every title is reshaped.
					if(lang.equalsIgnoreCase("ar"))
					{
						mItem.setTitle(sitem);
                    }
					else
					{
						mItem.setTitle(Farsi.Convert(sitem));
					}
				}
	}
	
	
private static void convert(View v) {
		
		// In this branch only the typeface is set. Text is not reshaped and ViewGroup children are
		// not visited.
		if(lang.equalsIgnoreCase("ar")) {
			if (v instanceof TextView) {
				((TextView)v).setTypeface(typeFace);
			} else if (v instanceof Button) {
				((Button)v).setTypeface(typeFace);
			} else if (v instanceof EditText) {
				((EditText)v).setTypeface(typeFace);
			}
		}
		else
		{
			if (v instanceof TextView) 
			{
				((TextView)v).setTypeface(typeFace);
				
				CharSequence txt = ((TextView) v).getText();
				// Parentheses become spaces before reshaping.
				txt = txt.toString().replace("(", " ").toString().replace(")", " ");
				if (txt != null) {
					((TextView) v).setText(Farsi.Convert(txt.toString()));
				}
				CharSequence hint = ((TextView) v).getHint();
				if (hint != null) {
					((TextView) v).setHint(Farsi.Convert(hint.toString()));
				}
				CharSequence error = ((TextView) v).getError();
				if (error != null) {
					((TextView) v).setError(Farsi.Convert(error.toString()));
				}
			
			} else if (v instanceof Button) {
				((Button)v).setTypeface(typeFace);
				CharSequence txt = ((Button) v).getText();
				if (txt != null) {
					((Button) v).setText(Farsi.Convert(txt.toString()));
				}
			} else if (v instanceof ViewGroup) {
				ViewGroup group = ((ViewGroup)v);
				// Recurses so that every descendant view is converted.
				for (int i = 0; i < group.getChildCount(); i++){
					View child = ((ViewGroup) group).getChildAt(i);
					convert(child);
				}
			} else if (v instanceof EditText) {
				CharSequence hint = ((EditText) v).getHint();
				if (hint != null) {
					((EditText) v).setHint(Farsi.Convert(hint.toString()));
				}
				CharSequence error = ((TextView) v).getError();
				if (error != null) {
					((TextView) v).setError(Farsi.Convert(error.toString()));
				}
			}
		}
		
	}
	
	public static void showMessageDialog(final Context context, final String message)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				View view = alertDialog.getLayoutInflater().inflate(R.layout.alert_layout, null);
				TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);
				alertDialog.setView(view);
				txt.setText(message);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				        
				      }
				   });
				alertDialog.show();
				Farsi2.convertViewtoArabic(view);
				
				// Buttons exist only after show(). Only the negative button is set here, so the
				// other lookups may return null and are skipped.
				Button tempButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE); 
				if(tempButton != null){
					// Assumes the button's parent lays out with LinearLayout.LayoutParams.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
					params.setMargins(3, 3, 5, 0); //left, top, right, bottom
					Farsi2.convertViewtoArabic(tempButton);
					MPCStyles.setButtonStyles(context, tempButton);
				}
			    tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			    if(tempButton != null){
			    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
			    	params.setMargins(5, 3, 3, 0);
			    	Farsi2.convertViewtoArabic(tempButton);
			    	MPCStyles.setButtonStyles(context, tempButton);    	
			    }
			    tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			    if(tempButton != null){
			    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
			    	params.setMargins(5, 3, 5, 0);
			    	Farsi2.convertViewtoArabic(tempButton);
			    	MPCStyles.setButtonStyles(context, tempButton);
			    }
				Farsi2.convertViewtoArabic(view);
			}
		});
	}
}
