/*
 * Holds one shared ResourceBundle of display strings for a language and country. initialize builds
 * a new instance, falling back to LANG_ENGLISH and COUNTRY_US when either value is null.
 * getInstance builds one lazily from the last locale, and setLocale reloads the bundle and
 * notifies observers. getString falls back to a placeholder text instead of returning null.
 */
package lorvivex.utils;

import lorvivex.data.AppConstants;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.ResourceBundle;

/**
 * Class that loads the language specific resource strings.
 * 
 * Usage: AppResources.getInstance().getString( "topic1" );
 */
public class AppResources extends Observable implements AppConstants {

	/**
	 * Static, so the constructor and setLocale overwrite them and getInstance reuses the most
	 * recent locale.
	 */
	private static String mLanguage = null;
	private static String mCountry = null;
	private static AppResources mResources = null;
	/**
	 * The two-argument initialize never clears this, so a prefix set once applies to every later
	 * load.
	 */
	private static String mPrefix = null;
	private ResourceBundle mResourceBundle = null;

	public static AppResources initialize(String language, String country) throws AppDataException {
		if (language != null && country != null) {
			// Replaces the shared instance, so observers registered on the previous one are not
			// carried over.
			mResources = new AppResources(language, country);
		} else {
			mResources = new AppResources(LANG_ENGLISH, COUNTRY_US);
		}

		return mResources;
	}

	public static AppResources initialize(String language, String country, String prefix) throws AppDataException {
		mPrefix = prefix;
		return initialize(language, country);
	}

	public static AppResources getInstance() {
		if (mResources == null) {
			try {
				initialize(mLanguage, mCountry);
			} catch (AppDataException dae) {
				// Prints the failure and returns null, since mResources was never assigned.
				System.out.println("Resources not initialized\n" + dae.getUserMsg());
			}
		}

		return mResources;
	}

	/**
	 * Create a language specific resource object.
	 */
	private AppResources(String language, String country) throws AppDataException {
		// Set before loading, so a failed load still changes the stored locale.
		mLanguage = language;
		mCountry = country;

		loadResources();
	}

	private void loadResources() throws AppDataException {


		Locale locale = new Locale(mLanguage, mCountry);
		if (locale == null) {
			throw new AppDataException("Locale not initialized", "Error loading display strings");
		}

		try {
			String key = LANG_FILE_PREFIX;
			if (mPrefix != null) {
				// With prefix "abc" the base name becomes "abc_" followed by LANG_FILE_PREFIX.
				key = mPrefix + "_" + LANG_FILE_PREFIX;
			}
			mResourceBundle = ResourceBundle.getBundle(key, locale);
		} catch (MissingResourceException e) {
			throw new AppDataException("Resource file not found", e.toString(), e);
		}

		// Observable notifies only after setChanged; during construction no observers exist, so
		// only reloads from setLocale reach them.
		setChanged();
		notifyObservers();
	}

	private static class ResClassLoader extends ClassLoader {
		ResClassLoader(ClassLoader loader) {
			super(loader);
		}
	};

	public void setLocale(String newLanguage, String newCountry) throws AppDataException {
		if (newLanguage == null || newCountry == null) {
			throw new IllegalArgumentException("setLocale called with null value for language and/or country");
		} else if (!mLanguage.equals(newLanguage) || !mCountry.equals(newCountry)) {
			mLanguage = newLanguage;
			mCountry = newCountry;
			loadResources();
		}
	}

	public String getString(String key) {

		if (key == null) {
			throw new IllegalArgumentException("getString called with null value for key");
		}
		String ret = null;

		try {
			if (mResourceBundle != null) {
				ret = mResourceBundle.getString(key);
			}
		} catch (MissingResourceException e) {
			ret = null;
		} catch (java.lang.ClassCastException e) {
			ret = null;
		}

		if (ret == null) {
			// For key "title" this yields "title: " followed by TEXT_UNDEFINED.
			ret = key + ": " + TEXT_UNDEFINED;
		}

		return ret;
	}

	public String getLanguage() {
		return mLanguage;
	}
	
	public String getCountry() {
		return mCountry;
	}
}
