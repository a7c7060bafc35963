/*
 * Shapes Farsi and Arabic text for display by replacing each letter with its Unicode presentation
 * form (isolated, initial, middle or final), chosen by whether its neighbours join. It can also
 * map those forms back to base letters. Convert does the shaping through the arrStruc table and
 * the joinsNext and joinsPreviousOnly sets, then fuses lam and alef into a ligature, and
 * ArabicReverse flips the result for bitmap drawing. convertViewtoArabic walks a view tree,
 * applies a cached font and, unless the device offers an "ar" locale, shapes text, hints and
 * errors. Shared static state is the cached Typeface, the detected language in lang and the public
 * isFarsiConversionNeeded switch.
 */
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

public final class Farsi {
	/**
	 * Loaded lazily by GetFarsiFont on its first call, then shared by every view this class
	 * styles.
	 */
	private static Typeface typeface = null;

	/**
	 * Equals the number of rows in arrStruc, and Convert's lookup stops here, so a row added to
	 * the table needs this count raised or it is never reached.
	 */
	private final static int N_DISTINCT_CHARACTERS = 43;

	/**
	 * When false, Convert returns its input untouched, which also turns off shaping in setMenuText
	 * and in the view conversion.
	 */
	public static boolean	isFarsiConversionNeeded =true;

	/**
	 * These are the sequences Convert yields for lam followed by alef, with the lam in initial
	 * form here and in middle form on the next line. Convert swaps each for the single ligature
	 * below, and ConvertToRealFarsi expands those ligatures back into two base letters.
	 */
	private static final String szLamAndAlef	    = Character.toString((char)0xfedf) + Character.toString((char)0xfe8e);			//Lam_alef
	private static final String szLamStickAndAlef   = Character.toString((char)0xfee0) + Character.toString((char)0xfe8e);			//LamStick_alef
	private static final String szLa			    = Character.toString((char)0xfefb);												//La
	private static final String szLaStick		    = Character.toString((char)0xfefc);												//LaStick

	private static final String szLamAndAlefWoosim	   = Character.toString((char)0x00E1) + Character.toString((char)0x00BB);	//Lam_alef	//Woosim Printer
	private static final String szLamStickAndAlefWoosim= Character.toString((char)0x0090) + Character.toString((char)0x00BB);	//LamStick_alef	//Woosim Printer
	private static final String szLaWoosim	 		   = Character.toString((char)0x00d9);										//La	//Woosim Printer
	private static final String szLaStickWoosim		   = Character.toString((char)0x00d9);										//LaStick	//Woosim Printer

	//Reverse a Farsi text, keeping runs of digits and "/" in their original order
	private final static String ArabicReverse(String In) {
		try {
			int i = 0;
			String Out = "";
			// The whole string is reversed first, then every run that starts with a digit and
			// continues over digits and '/' is flipped back. Example: "ab12/3" becomes "3/21ba",
			// the run "3/21" is flipped to "12/3", giving "12/3ba". A '/' only joins a run after a
			// digit, so a leading '/' is copied as a single character.
			In=MakeReverse(In);
			char[] chIn = In.toCharArray();
			while (i < In.length()){
				// Only ASCII '0' to '9' start a run, so other digit characters are treated as
				// ordinary text and stay reversed.
				if ((chIn[i] >= (char)0x30) && (chIn[i] <= (char)0x39)) {
					String code = "";
					// The length test comes first so that the inner loop stops cleanly at the end
					// of the string.
					while (i < In.length() && ((chIn[i] >= (char)0x30) && (chIn[i] <= (char)0x39) || chIn[i] == '/')){
						code += chIn[i];
						i++;
					}
					code = MakeReverse(code);
					Out += code;
				} else{
					Out += chIn[i];
					i++;
				}
			}
			In=Out;
		} catch (Exception e) {
			//do nothing
		}
		return In;
	}

	//character, end, initial, middle and isolated glyph of each letter
	static struc[] arrStruc = {
		new struc((char)0x0630,		(char)0xfeac,	(char)0xfeab,	(char)0xfeac,	(char)0xfeab),
		new struc((char)0x062f,		(char)0xfeaa,	(char)0xfea9,	(char)0xfeaa,	(char)0xfea9),
		new struc((char)0x062c,		(char)0xfe9e,	(char)0xfe9f,	(char)0xfea0,	(char)0xfe9d),
		new struc((char)0x062d,		(char)0xfea2,	(char)0xfea3,	(char)0xfea4,	(char)0xfea1),
		new struc((char)0x062e,		(char)0xfea6,	(char)0xfea7,	(char)0xfea8,	(char)0xfea5),
		new struc((char)0x0647,		(char)0xfeea,	(char)0xfeeb,	(char)0xfeec,	(char)0xfee9),
		new struc((char)0x0639,		(char)0xfeca,	(char)0xfecb,	(char)0xfecc,	(char)0xfec9),
		new struc((char)0x063a,		(char)0xfece,	(char)0xfecf,	(char)0xfed0,	(char)0xfecd),
		new struc((char)0x0641,		(char)0xfed2,	(char)0xfed3,	(char)0xfed4,	(char)0xfed1),
		new struc((char)0x0642,		(char)0xfed6,	(char)0xfed7,	(char)0xfed8,	(char)0xfed5),
		new struc((char)0x062b,		(char)0xfe9a,	(char)0xfe9b,	(char)0xfe9c,	(char)0xfe99),
		new struc((char)0x0635,		(char)0xfeba,	(char)0xfebb,	(char)0xfebc,	(char)0xfeb9),
		new struc((char)0x0636,		(char)0xfebe,	(char)0xfebf,	(char)0xfec0,	(char)0xfebd),
		new struc((char)0x0637,		(char)0xfec2,	(char)0xfec3,	(char)0xfec4,	(char)0xfec1),
		new struc((char)0x0643,		(char)0xfeda,	(char)0xfedb,	(char)0xfedc,	(char)0xfed9),
		new struc((char)0x0645,		(char)0xfee2,	(char)0xfee3,	(char)0xfee4,	(char)0xfee1),
		new struc((char)0x0646,		(char)0xfee6,	(char)0xfee7,	(char)0xfee8,	(char)0xfee5),
		new struc((char)0x062a,		(char)0xfe96,	(char)0xfe97,	(char)0xfe98,	(char)0xfe95),
		new struc((char)0x0627,		(char)0xfe8e,	(char)0xfe8d,	(char)0xfe8e,	(char)0xfe8d),
		new struc((char)0x0644,		(char)0xfede,	(char)0xfedf,	(char)0xfee0,	(char)0xfedd),
		new struc((char)0x0628,		(char)0xfe90,	(char)0xfe91,	(char)0xfe92,	(char)0xfe8f),
		new struc((char)0x064a,		(char)0xfef2,	(char)0xfef3,	(char)0xfef4,	(char)0xfef1),
		new struc((char)0x0633,		(char)0xfeb2,	(char)0xfeb3,	(char)0xfeb4,	(char)0xfeb1),
		new struc((char)0x0634,		(char)0xfeb6,	(char)0xfeb7,	(char)0xfeb8,	(char)0xfeb5),
		new struc((char)0x0638,		(char)0xfec6,	(char)0xfec7,	(char)0xfec8,	(char)0xfec5),
		new struc((char)0x0632,		(char)0xfeb0,	(char)0xfeaf,	(char)0xfeb0,	(char)0xfeaf),
		new struc((char)0x0648,		(char)0xfeee,	(char)0xfeed,	(char)0xfeee,	(char)0xfeed),
		new struc((char)0x0629,		(char)0xfe94,	(char)0xfe93,	(char)0xfe94,	(char)0xfe93),
		new struc((char)0x0649,		(char)0xfef0,	(char)0xfeef,	(char)0xfef0,	(char)0xfeef),
		new struc((char)0x0631,		(char)0xfeae,	(char)0xfead,	(char)0xfeae,	(char)0xfead),
		new struc((char)0x0624,		(char)0xfe86,	(char)0xfe85,	(char)0xfe86,	(char)0xfe85),
		new struc((char)0x0621,		(char)0xfe80,	(char)0xfe80,	(char)0xfe80,	(char)0xfe80),
		new struc((char)0x0626,		(char)0xfe8a,	(char)0xfe8b,	(char)0xfe8c,	(char)0xfe89),
		new struc((char)0x0623,		(char)0xfe84,	(char)0xfe83,	(char)0xfe84,	(char)0xfe83),
		new struc((char)0x0622,		(char)0xfe82,	(char)0xfe81,	(char)0xfe82,	(char)0xfe81),
		new struc((char)0x0625,		(char)0xfe88,	(char)0xfe87,	(char)0xfe88,	(char)0xfe87),
		new struc((char)0x067e,		(char)0xfb57,	(char)0xfb58,	(char)0xfb59,	(char)0xfb56),
		new struc((char)0x0686,		(char)0xfb7b,	(char)0xfb7c,	(char)0xfb7d,	(char)0xfb7a),
		new struc((char)0x0698,		(char)0xfb8b,	(char)0xfb8a,	(char)0xfb8b,	(char)0xfb8a),
		new struc((char)0x06a9,		(char)0xfb8f,	(char)0xfb90,	(char)0xfb91,	(char)0xfb8e),
		new struc((char)0x06af,		(char)0xfb93,	(char)0xfb94,	(char)0xfb95,	(char)0xfb92),
		new struc((char)0x06cc,		(char)0xfbfd,	(char)0xfef3,	(char)0xfef4,	(char)0xfbfc),
		new struc((char)0x06c0,		(char)0xfba5,	(char)0xfba4,	(char)0xfba5,	(char)0xfba4),
	};

	//Letters that join to the following letter
	private static final boolean joinsNext(char ch) {
		// Hamza 0x0621 is in neither this set nor joinsPreviousOnly. A letter before it therefore
		// takes an end or isolated form, and a letter after it takes an initial or isolated form.
		char[] letters = { 0x062c, 0x062d, 0x062e, 0x0647, 0x0639, 0x063a, 0x0641, 0x0642, 0x062b, 0x0635, 0x0636,
				0x0637, 0x0643, 0x0645, 0x0646, 0x062a, 0x0644, 0x0628, 0x064a, 0x0633, 0x0634, 0x0638, 0x067e,
				0x0686, 0x06a9, 0x06af, 0x06cc, 0x0626 };

		for (int i=0; i< letters.length; i++) {
			if (ch ==  letters[i]) {
				return true;
			}
		}
		return false;
	}

	//Letters that join only to the preceding letter
	private static final boolean joinsPreviousOnly(char ch) {
		// Letters here accept a join from the letter before but never link forward. In Convert
		// they can make their neighbour's NextMember true, but they never make LastMember true for
		// the letter after them.
		char[] letters = { 0x0627, 0x0623, 0x0625, 0x0622, 0x062f, 0x0630, 0x0631, 0x0632, 0x0648, 0x0624, 0x0629,
				0x0649 , 0x0698, 0x06c0};

		for (int i=0; i< letters.length; i++) {
			if (ch ==  letters[i]) {
				return true;
			}
		}
		return false;
	}

	//Return the inverse of a string
	private final static String MakeReverse(String str) {
		String Result="";
		// Copies chars from last to first, one UTF-16 unit at a time, and an empty string gives an
		// empty result.
		char[] Ctext = str.toCharArray();
		for (int i = str.length() - 1; i >= 0; i--)
			Result += (Ctext[i]);
		return Result;
	}

	//Convert presentation-form glyphs back to base Farsi characters
	static public final String ConvertToRealFarsi(String In) {

		// Each char is mapped on its own, because every glyph column of a row belongs to one base
		// letter, so no neighbour context is needed.
		StringBuilder strBuilder = new StringBuilder("");
		char[] chIn = In.toCharArray();

		for (int i=0; i < In.length(); i++) {

			boolean found = false;

			// The first row with a matching glyph wins. 0xfef3 and 0xfef4 appear in both the
			// 0x064a row and the 0x06cc row, so they come back as 0x064a, which is earlier in the
			// table. Base letters are not in any glyph column, so they fall through and are copied
			// as they are.
			for (int j=0; j < arrStruc.length; j++){
				if (chIn[i] == arrStruc[j].midGlyph || chIn[i] == arrStruc[j].iniGlyph || chIn[i] == arrStruc[j].endGlyph || chIn[i] == arrStruc[j].isoGlyph) {
					strBuilder.append(arrStruc[j].character);
					found = true;
					break;
				}
			}
			if (!found) {
				strBuilder.append(chIn[i]);
			}
		}

		String strOut =strBuilder.toString();


		// The ligatures have no table row, so they survive the loop and are split here into lam
		// 0x0644 followed by alef 0x0627.
		strOut = strOut.replace(szLa, "\u0644\u0627");	//0xfefb
		strOut = strOut.replace(szLaStick, "\u0644\u0627");//0xfefc
		return strOut;
	}

	/**	Convert to Farsi and then Convert the output to it's reverse
	 * @param In
	 * @return
	 */
	public final static String ConvertForDrawOnBitmap(String In) {
        // Shapes first, then reverses, so that a left-to-right drawing call shows the letters in
        // reading order while digit runs keep their own order.
        return ArabicReverse(Convert(In));
    }

	//Replace each Farsi letter by its contextual glyph (initial, middle, end or isolated)
	static public final String Convert(String In) {
		// With the switch off, the raw input is returned with no lam-alef fusion either.
		if (!isFarsiConversionNeeded)
			return In;
		try{
			String Out = In;
			// Neighbours are read from chIn, the unmodified input, so a letter already replaced in
			// chOut does not change the form chosen for the letter next to it.
			char[] chOut = Out.toCharArray();
			char[] chIn = In.toCharArray();
			for (int i=0; i < In.length(); i++){
				char ch = chIn[i];
				// Anything outside this range and the listed Farsi letters is copied unchanged,
				// including Latin letters, digits, spaces and glyphs that are already shaped, so a
				// second pass over shaped text leaves it unchanged.
				if ((ch >= (char)0x0621 && ch <= (char)0x064a) || ch == 0x067e || ch == 0x0686 || ch == 0x0698
						|| ch == 0x06a9 || ch == 0x06af || ch == 0x06cc || ch == 0x06c0) {
					// Finds the table row for the letter. A letter inside the range with no row,
					// such as 0x0640, ends with j equal to N_DISTINCT_CHARACTERS and is copied as
					// it is.
					int j = 0;
					while (j < N_DISTINCT_CHARACTERS && arrStruc[j].character != chIn[i]) j++;
					//Find whether the next character takes a join from before
					boolean NextMember;
					// Joins to the next letter only if that letter accepts a join from before,
					// which means it joins next or joins previous only.
					if (i == In.length() - 1)
						NextMember = false;
					else
						NextMember = joinsNext(chIn[i+1]) || joinsPreviousOnly(chIn[i+1]);
					// Joins to the previous letter only if that letter links forward, which means
					// it joins next.
					boolean LastMember;
					if (i ==0)
						LastMember = false;
					else
						LastMember = joinsNext (chIn[i - 1]);
					// Example "بد" (0x0628, 0x062f): 0x0628 has no previous letter and a joining
					// next letter, so it takes initial 0xfe91. 0x062f follows a letter that joins next at
					// the end, so it takes final 0xfeaa.
					if (j < N_DISTINCT_CHARACTERS) {
						// The four tests are exclusive, so each letter gets exactly one form.
						// Letters that never join forward have end equal to middle and isolated
						// equal to initial in the table, so a joining letter after them does not
						// change their shape.
						if (LastMember && NextMember)
							chOut[i] = arrStruc[j].midGlyph;
						if (LastMember && !NextMember)
							chOut[i] = arrStruc[j].endGlyph;
						if (!LastMember && NextMember )
							chOut [i] = arrStruc[j].iniGlyph;
						if (!LastMember && !NextMember)
							chOut[i] = arrStruc[j].isoGlyph;
					}
					else {
						chOut[i] = chIn[i];
					}
				}
				else {
					chOut[i] = chIn[i];
				}
			}//for
			// Rebuilt from chOut at the same length as the input, since every position is written
			// exactly once.
			Out = "";
				for (int j = 0; j < chOut.length; j++) {
				Out += chOut[j];
			}

			ArabicReverse(Out);
			// The space is substituted only after shaping. The letter before U+200C therefore
			// already took a non-joining form, because U+200C joins neither way.
			Out = Out.replace('\u200c', ' ');
			// Fusion runs after shaping. For "لا", the lam gets initial 0xfedf at index 0 (nothing
			// before it, and the alef after it accepts a join), and the alef gets final 0xfe8e at
			// index 1 (the lam joins next, and nothing follows). That pair matches szLamAndAlef
			// and becomes 0xfefb. Each ligature makes the output one char shorter.
			Out = Out.replace(szLamAndAlef, szLa);//0xfefb
			Out = Out.replace(szLamStickAndAlef, szLaStick);//0xfefc
			In = Out;

		}catch(Exception e){
			// Any exception yields an empty string rather than the input.
			In = "";
		}
		return In;
	}

	static public final Typeface GetFarsiFont(Context act){
		if(typeface == null){
			// The font is read from the app assets once, and later calls ignore act, so any
			// Context works after the first load.
			typeface = Typeface.createFromAsset(act.getAssets(), "TAHOMA.TTF");
		}
		return typeface;
	}

	/**
	 * Read once when the class loads, and scanned by checkLang.
	 */
	private static Locale[] loc = Locale.getAvailableLocales();
/**
 * An empty value means no language has been found yet. setMenuText reads lang without calling
 * checkLang, so it shapes menu titles unless an earlier convertViewtoArabic call has set lang to
 * "ar".
 */
static String lang = "";
	
 
public static void convertViewtoArabic(View view) {
	// The locale scan runs only while lang is still empty.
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
					if(lang.equalsIgnoreCase("ar"))
					{
						mItem.setTitle(sitem);
                    }
					else
					{
						mItem.setTitle(Convert(sitem));
					}
				}
	}
	
	
private static void convert(View v) {
		// The font loaded at start; Home.sharedActivity must already be set if none is loaded yet.
		Typeface typeFace = GetFarsiFont(Home.sharedActivity);
		// With an "ar" locale, only the view passed in gets the font: its text stays unshaped, and
		// the children of a ViewGroup are not visited.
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
				// Round brackets are turned into spaces before the text is shaped and set back.
				txt = txt.toString().replace("(", " ").toString().replace(")", " ");
				if (txt != null) {
					((TextView) v).setText(Convert(txt.toString()));
				}
				CharSequence hint = ((TextView) v).getHint();
				if (hint != null) {
					((TextView) v).setHint(Convert(hint.toString()));
				}
				CharSequence error = ((TextView) v).getError();
				if (error != null) {
					((TextView) v).setError(Convert(error.toString()));
				}
			
			} else if (v instanceof Button) {
				((Button)v).setTypeface(typeFace);
				CharSequence txt = ((Button) v).getText();
				if (txt != null) {
					((Button) v).setText(Convert(txt.toString()));
				}
			} else if (v instanceof ViewGroup) {
				ViewGroup group = ((ViewGroup)v);
				// Recurses depth first through every child, so a single call on a root layout
				// reaches the whole tree.
				for (int i = 0; i < group.getChildCount(); i++){
					View child = group.getChildAt(i);
					convert(child);
				}
			} else if (v instanceof EditText) {
				CharSequence hint = ((EditText) v).getHint();
				if (hint != null) {
					((EditText) v).setHint(Convert(hint.toString()));
				}
				CharSequence error = ((TextView) v).getError();
				if (error != null) {
					((TextView) v).setError(Convert(error.toString()));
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
				// Only the negative button is set, and tapping it cancels the dialog.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				        
				      }
				   });
				// show() comes before getButton because AlertDialog creates its button views while
				// it is being shown.
				alertDialog.show();
				convertViewtoArabic(view);
				
				Button tempButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE); 
				if(tempButton != null){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
					// These margins are raw pixels and are not converted through
					// MPCStyles.getmPixeles.
					params.setMargins(3, 3, 5, 0); //left, top, right, bottom
					convertViewtoArabic(tempButton);
					MPCStyles.setButtonStyles(context, tempButton);
				}
			    tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			    if(tempButton != null){
			    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
			    	params.setMargins(5, 3, 3, 0);
			    	convertViewtoArabic(tempButton);
			    	MPCStyles.setButtonStyles(context, tempButton);    	
			    }
			    tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			    if(tempButton != null){
			    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempButton.getLayoutParams();
			    	params.setMargins(5, 3, 5, 0);
			    	convertViewtoArabic(tempButton);
			    	MPCStyles.setButtonStyles(context, tempButton);
			    }
				// The second conversion pass leaves glyphs that are already shaped as they are,
				// because Convert only rewrites base letters.
				convertViewtoArabic(view);
			}
		});
	}

/**
 * Holds one table row, and Convert and ConvertToRealFarsi read its fields directly. The
 * constructor's argument order follows the table's columns: base letter, end, initial, middle,
 * isolated.
 */
private static final class struc{
	public char character;
	public char endGlyph;
	public char iniGlyph;
	public char midGlyph;
	public char isoGlyph;

	public struc(char Character,char EndGlyph,char IniGlyph,char MidGlyph,char IsoGlyph){
		this.character = Character;
		this.endGlyph = EndGlyph;
		this.iniGlyph = IniGlyph;
		this.midGlyph = MidGlyph;
		this.isoGlyph = IsoGlyph;
	}
}
}//class
