/*
 * Styles buttons with rounded, outlined backgrounds built from color resources, white text, and
 * padding of 5 density-independent units turned into pixels. Every setter shares getDrawable for
 * the background, and all but setButtonFacebook go through getmPixeles for padding, which
 * recomputes the screen density into static fields on each call. Any context that reaches that
 * padding path must be an Activity, since it is cast for getmPixeles. An input filter is also
 * offered that lets only letters, digits and space characters through.
 */
package Font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;

import com.selrario.menassah.R;

public class MPCStyles {
	/**
	 * A single instance that calculateDensity overwrites each time it runs.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	
	private static void setButtonStyle(Context context, Button btn, int argbColor, int argbStroke)
	{
		Drawable d = getDrawable(context, argbColor, argbStroke);
        // Replaces the button's whole background, so any state-based look the button had before,
        // such as a pressed state, is no longer shown.
        btn.setBackgroundDrawable(d); 
	}
	
	public static Drawable getDrawable(Context context, int argbColor, int argbStroke){
		GradientDrawable d = new GradientDrawable();
        d.setColor(argbColor);  
        // The stroke is 1 pixel wide, and the dash gap of 0 makes the 0.5 dash width draw as a
        // continuous line.
        d.setStroke(1, argbStroke, 0.5f, 0);
        float a = 7.5f; 
        // Eight values give an x and a y radius for each of the four corners, all 7.5 pixels
        // whatever the density.
        d.setCornerRadii(new float[] {a,a,a,a,a,a,a,a});
		return d;
	}
	public static void setButtonStyles(Context context, Button btn)
	{
		// A null context leaves the button untouched.
		if(context != null){
			int color = context.getResources().getColor(R.color.RED);
			int stroke = context.getResources().getColor(R.color.DARK_RED);
			setButtonStyle(context, btn, color, stroke);
	        btn.setTextColor(Color.WHITE); 
	        int padding = getmPixeles((Activity)context, 5);
	        btn.setPadding(padding, padding, padding, padding);
		}
	}
	
	public static void setButtonSelectedStyles(Context context, Button btn)
	{
		int color = context.getResources().getColor(R.color.DARK_RED);
		int stroke = context.getResources().getColor(R.color.DARK_RED);
		setButtonStyle(context, btn, color, stroke);
        btn.setTextColor(Color.WHITE);
        int padding = getmPixeles((Activity)context, 5);
        btn.setPadding(padding, padding, padding, padding);
	}
	
	public static void setButtonDisabledStyles(Context context, Button btn)
	{
		int color = context.getResources().getColor(R.color.LightRed);
		int stroke = context.getResources().getColor(R.color.DARK_RED);
		setButtonStyle(context, btn, color, stroke);
        btn.setTextColor(Color.WHITE);
        int padding = getmPixeles((Activity)context, 5);
        btn.setPadding(padding, padding, padding, padding);
	}
	
	public static void setButtonFacebook(Context context, Button btn)
	{
		int color = context.getResources().getColor(R.color.BlueFaceBook);
		int stroke = context.getResources().getColor(R.color.BlueFaceBook);
		
		setButtonStyle(context, btn, color, stroke);
        btn.setTextColor(Color.WHITE); 
        // Padding here is 5 raw pixels, while the other setters scale 5 through getmPixeles.
        btn.setPadding(5, 5, 5, 5);
	}
	
	public static void setButtonTwitter(Context context, Button btn)
	{
		int color = context.getResources().getColor(R.color.LightBlueTwitter);
		int stroke = context.getResources().getColor(R.color.LightBlueTwitter);
		setButtonStyle(context, btn, color, stroke);
        btn.setTextColor(Color.WHITE); 
        int padding = getmPixeles((Activity)context, 5);
        btn.setPadding(padding, padding, padding, padding);
	}
	
	private static InputFilter mFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
        	
                for(int i=start;i<end;i++){
                        // If any character in the inserted range is neither a letter, a digit nor
                        // a space character, returning "" drops the whole insertion, while null
                        // keeps the source as typed. Example: pasting "ab!" inserts nothing, while
                        // "ab 12" goes in whole.
                        if(!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                                return "";
                        }
                }
                return null;
        }
	};
	
	public static void setInputFilter(EditText mComingEditText){
        // Replaces any filters the field already had, such as a length limit.
        mComingEditText.setFilters(new InputFilter[] {mFilter});
	}
	
	/**
	 * Written by calculateDensity just before each read in getmPixeles.
	 */
	private static float Density;
	
	private static float getDensity(){
		return Density;
	}
	
	
	private static void setDensity(float Density) {
		MPCStyles.Density = Density;
	}
	
	private static void calculateDensity(Activity mComingActivity){
		mComingActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Unlisted densities are scaled from their dpi. The metrics are re-read on every conversion.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				setDensity(0.75f);
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	setDensity(1.0f);
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	setDensity(1.5f);
	            break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	setDensity(2.0f);
	            break;
	        case DisplayMetrics.DENSITY_XXHIGH:
	        	setDensity(3.0f);
	            break;
	        default:
	        	// For example, 420 dpi gives 420 / 160 = 2.625.
	        	setDensity(metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	            break;
	    }
	}
	
	 public static int getmPixeles(Activity mComingActivity, int mComingValue){ //Converting dip to pixels
		calculateDensity(mComingActivity);
        // The cast truncates toward zero. At high density, 5 × 1.5 = 7.5 is returned as 7, and at
        // 420 dpi, 5 × 2.625 = 13.125 gives 13.
        return (int) (mComingValue * getDensity());
    }
	
}
