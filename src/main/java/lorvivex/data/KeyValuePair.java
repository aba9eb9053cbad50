/*
 * Holds one key string and its value in public, mutable fields.
 */
package lorvivex.data;

public class KeyValuePair
{
	public String	mKey = null;
	public String	mValue = null;
	
	public KeyValuePair(String key, String val)
	{
		mKey = key;
		mValue = val;
	}
}
