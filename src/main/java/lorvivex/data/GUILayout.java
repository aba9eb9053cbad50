/*
 * Holds one shared set of colors and fonts for the GUI and notifies observers when the theme
 * palette is loaded. initialize always builds a fresh instance, so observers registered on an
 * earlier instance hear nothing from the new one; getInstance builds one with the default theme
 * only if none exists yet.
 */
package lorvivex.data;

import java.awt.Color;
import java.awt.Font;
import java.util.Observable;
import java.util.ResourceBundle;

public class GUILayout extends Observable
{
	private String		mTheme = null;
	private static GUILayout mGUI = null;
	private ResourceBundle	mResourceBundle = null;

	/**
	 * loadTheme resets only COLOR_0 to COLOR_5; the others keep these values under every theme.
	 */
	public Color	COLOR_0 = new Color(0, 0, 102);
	public Color	COLOR_1 = new Color(51, 86, 135);
	public Color	COLOR_2 = new Color(77, 153, 182);
	public Color	COLOR_3 = new Color(214, 206, 73);
	public Color	COLOR_4 = Color.white;
	public Color	COLOR_5 = Color.black;
	public Color	COLOR_6 = Color.gray;
	public Color	COLOR_7 = Color.lightGray;
	public Color	COLOR_8 = new Color(214, 214, 214);
	public Color	COLOR_9 = new Color(0, 150, 0);
	public Color	COLOR_10 = new Color(190, 0, 0);
	public Color	COLOR_11 = new Color(28, 31, 151);
	public Color	COLOR_12 = new Color(255, 255, 255);
	public Color	COLOR_13 = new Color(238, 238, 238);
	public Color	COLOR_14 = new Color(94, 00, 00);
	public Color	COLOR_15 = new Color(255, 255, 239);
	public Color	COLOR_16 = new Color(255, 255, 150);

	public final Font	FONT_PLAIN = new Font("Arial", Font.PLAIN, 12);
	public final Font	FONT_BOLD = new Font("Arial", Font.BOLD, 12);
	public final Font	FONT_BOLD_BIG = new Font("Arial", Font.BOLD, 16);
	public final Font	FONT_COURIER = new Font("Courier", Font.PLAIN, 12);
	public static final String	THEME_BLUE = "blue";
	public static final String	THEME_GRAY = "gray";
	
	public static void initialize(String theme)
	{
		mGUI = new GUILayout(theme);
	}
	
	private GUILayout(String theme)
	{
		mTheme = theme;
		loadTheme();
	}

	public static GUILayout getInstance()
	{
		if (mGUI == null)
			initialize(null);

		return mGUI;
	}
	
	private void loadTheme()
	{
		// A null theme falls back to blue; any other name than blue, gray or an unknown one alike,
		// gets the second palette.
		if (mTheme == null)
			mTheme = THEME_BLUE;
	
		if (mTheme.equals(THEME_BLUE))
		{
			COLOR_0 = new Color(0, 0, 102);
			COLOR_1 = new Color(0, 63, 125);
			COLOR_2 = new Color(0, 120,140);
			COLOR_3 = new Color(183, 183, 0);
			COLOR_4 = Color.white;
			COLOR_5 = Color.black;
		}
		else
		{
			COLOR_0 = new Color(0, 60, 0);
			COLOR_1 = new Color(0, 125, 0);
			COLOR_2 = new Color(92, 186, 135); 
			COLOR_3 = new Color(223 ,112 ,0);
			COLOR_4 = Color.white;
			COLOR_5 = Color.black;
		}

		// When run from the constructor no observer can be registered yet, so that first notice
		// reaches nobody.
		setChanged();
		notifyObservers();
	}

	/**
	 * setTheme(null) does not throw: equals gives false, loadTheme restores blue and observers are
	 * notified again.
	 */
	public void setTheme(String theme)
	{
		if (! this.mTheme.equals(theme))
		{
			this.mTheme = theme;
			loadTheme();
		}
	}
}
