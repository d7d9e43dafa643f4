package ac1b.ac2d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the "MYPREFS_PRIVATE" preferences. Errors are stored in sLoginStatus rather than
 * thrown, and the getters fall back to defaults.
 */
class prefs {
	private SharedPreferences _prefs = null;
	private SharedPreferences.Editor _editor = null;
	
	/*
	 * Sets up for using preferences
	 */ 
	
	public prefs(Context c) 
	{
		try {
			_prefs = c.getSharedPreferences("MYPREFS_PRIVATE", Context.MODE_PRIVATE);
			// A single editor lasts for the object's lifetime. setDrId changes are held in it and
			// persist only when save() commits.
			_editor = _prefs.edit();
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return;
		}
	}
	
	/*
	 * Gets Dr ID
	 */ 
	
	public String getDrId()
	{
		if (_prefs == null) return "";
		
		try {
			return _prefs.getString("drId", "");
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return "";
		}
	}
	
	/*
	 * Sets Dr ID
	 */

	public void setDrId(String s)
	{
		if (_editor == null) return;
		try {
			_editor.putString("drId", s);
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return;
		}
	}
	
	/*
	 * Get Range Filter
	 */

	public int getRange()
	{
		// Defaults to 25 when prefs are absent, the key is missing (parsing "" fails), or the
		// value is not a number. For example, "10" gives 10 and "abc" gives 25.
		int iRet = 25;
		if (_prefs == null) return iRet;
		
		try {
			// Get range filter, falls back to the default if not a number
			return Integer.parseInt(_prefs.getString("Range", ""));
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return 25;
		}
	}
	
	/*
	 * Get Road Distance Flag
	 */

	public boolean getRangeRoad()
	{
		if (_prefs == null) return false;
		
		try {
			// Road distance is on when the flag is "T"
			return ((_prefs.getString("Road", "")).compareTo("T") == 0);
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return false;
		}
	}
	
	/*
	 * Saves the prefs.
	 */ 

	public void save()
	{
		if (_editor == null) return;
		
		try {
			// commit writes synchronously; its boolean result is ignored.
			_editor.commit();
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return;
		}
	}
}
