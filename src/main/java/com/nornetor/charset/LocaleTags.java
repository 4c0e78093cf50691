package com.nornetor.charset;

import com.nornetor.d.text.StringUtils;
import com.nornetor.engine.naming.FourCc;

/**
 * Handles operations using locale "tags."  A tag is a 2-letter language
 *  ID, optionally followed by a dash or underscore and a 2-letter
 *  country ID.
 *
 * Language and country IDs must be lower and upper case letters respectively.
 * 
 * Ex: "en-US".
 */
public class LocaleTags
{
	// LANGUAGE STATIC
	public static String languageOf( String localeTag )
	{
		// Any length other than 2 keeps the first two characters; a string shorter than 2 throws.
		return (localeTag.length() != 2) ? localeTag.substring( 0, 2 ) : localeTag;
	}
	
	public static String countryOf( String localeTag )
	{
		// Only 5-character tags carry a country, at index 3 and 4 past the separator.
		return (localeTag.length() != 5) ? null : localeTag.substring( 3, 5 );
	}
	
	/**
	 * Loosely checks if a string may be a valid locale tag.
	 */
	public static boolean isLocaleTag( String s )
	{
		boolean result		= false;
		int		length		= s.length();
		
		// The length is checked first, so charAt(2) below cannot go out of range.
		if( length == 2 )
		{
			result = isLanguageCode( s );
		}
		else if( length == 5 )
		{
			char c = s.charAt( 2 );
			
			if( c == '-' || c == '_' )
			{
				result = isLanguageCode( s.substring( 0, 2 ) );
				if( result ) result = isCountryCode( s.substring( 3, 5 ) );
			}
		}
		
		return result;
	}
	
	/**
	 * Indicates whether a string is a validly-formatted 2 letter language
	 *  code.
	 */
	public static final boolean isLanguageCode( String s )
	{
		if( s.length() != 2 )
		{
			return false;
		}
		
		// Character.isLowerCase also accepts non-ASCII lower case letters, so this check is loose.
		return
			Character.isLowerCase( s.charAt( 0 ) ) &&
			Character.isLowerCase( s.charAt( 1 ) );
	}
	
	public static final boolean isCountryCode( String s )
	{
		if( s.length() != 2 )
		{
			return false;
		}
		
		return
			Character.isUpperCase( s.charAt( 0 ) ) &&
			Character.isUpperCase( s.charAt( 1 ) );
	}
	
	/**
	 * Gets the 2-letter uppercase country code at the start or end
	 *  of a string, or null if unable.
	 */
	public static final String regionOf( String localeTag )
	{
		int length = localeTag.length();
		if( length < 2 )
		{
			return null;
		}
		
		// "US-en" gives "US" here; a 2-character string that is not all upper case falls through
		// and checks the same two characters again, giving null.
		if(
			Character.isUpperCase( localeTag.charAt( 0 ) ) &&
			Character.isUpperCase( localeTag.charAt( 1 ) ) )
		{
			//
			// Country first.
			//
			return
				(length != 2) ? localeTag.substring( 0, 2 ) : localeTag;
		}
		else
		{
			//
			// Country last.
			//
			int start = length - 2;
			
			if(
				Character.isUpperCase( localeTag.charAt( start ) ) &&
				Character.isUpperCase( localeTag.charAt( length - 1 ) ) )
			{				
				// "en_US" gives "US".
				return
					localeTag.substring( start );
			}
		}
		
		return null;
	}
	
	/**
	 * Generates a new locale tag from two tags.  If each tag
	 *  contains more information than the 2-letter codes,
	 *  that is discarded.
	 * 
	 *  If the tags have erroneous data, we return null
	 *  rather than raising.
	 */
	public static final String localeFrom( String lang, String country )
	{
		if( isLanguageCode( lang ) )
		{
			// The country argument may be a whole tag: ("fr", "en-CA") gives "fr-CA".
			country = regionOf( country );
			if( country != null )
			{
				return joinLocale( lang, country );
			}
		}
		
		return null;
	}
	
	public static final String localeOrDefault( String lang, String country )
	{
		String result = localeFrom( lang, country );
		return (result != null) ? result : "en";
	}
	
	/**
	 * Joins a language and an optional country with a dash.
	 */
	public static final String joinLocale( String lang, String country )
	{
		if( country == null )
		{
			return lang;
		}
		else
		{
			return lang + '-' + country;
		}
	}
	
	/**
	 * Computes a hash for a particular locale. N.B. This hash
	 *  is not equivalent to the hash for String.
	 */
	public static int localeHash( String localeTag )
	{
		int hashValue;
		int tagLength = localeTag.length();
		// The separator is dropped, so "en-US" and "en_US" hash the same.
		if( tagLength == 5 )
		{
			hashValue =
				FourCc.packFourCc( languageOf( localeTag ) + countryOf( localeTag ) );
		}
		else if( tagLength == 2 )
		{
			hashValue =
				FourCc.packFourCc( languageOf( localeTag ) + "__" );
		}
		else
		{
			// All other lengths collide on this value, so localeFromHash cannot recover them.
			hashValue = 589505315; // Shared by all other tags.
		}
		
		return hashValue;
	}
	
	/**
	 * Reverses a localeHash hash
	 */
	public static String localeFromHash( int hash )
	{
		String s = FourCc.unpackFourCc( hash );
		
		String language	= s.substring( 0, 2 );
		String country	= s.substring( 2, 4 );
		
		// "__" marks a tag without a country code.
		if( !country.equals( "__" ) )
		{
			// Always rebuilt with a dash, whatever separator the hashed tag used.
			return joinLocale( language, country );
		}
		
		return language;
	}
	
	// PUBLIC METHODS
	public static String[] splitTags( String tag )
	{
		return StringUtils.split( tag, ' ', false );
	}
	
	/**
	 * Gets the most specific of the matching tags, or null if none match.
	 */
	public final static String firstMatch( String[] tags, String tag )
	{
		String[] result = matchingTags( tags, tag );
		return (result == null || result.length == 0) ? null : result[0];
	}
	
	/**
	 * Gets the next more general tag: the language for a longer tag,
	 *  "" for a bare language and null after that.
	 */
	public final static String firstTag( String tag )
	{
		// The chain runs "en-US" then "en" then "" then null, so an "" entry in the tags acts as a
		// catch-all match.
		int length = tag.length();
		if( length > 2 )
		{
			return tag.substring( 0, 2 );
		}
		if( length == 2 )
		{
			return "";
		}
		
		// The default case.  Fail.
		return null;
	}
	
	/**
	 * Computes the list of tags that are reasonable matches for a
	 *  locale, most specific first, or null if none match.
	 */
	public final static String[] matchingTags( String[] tags, String tag )
	{
		int				matchCount	= 0;
		// firstTag yields at most three tags before null (full tag, language, ""), so three slots
		// always suffice.
		String[] 		results 	= new String[3];
		
		for( ; tag != null; tag = firstTag( tag ) )
		{
			if( StringUtils.indexOf( tags, tag ) != -1 )
			{
				results[matchCount++] = tag;
			}
		}
		
		if( matchCount == 0 )
		{
			results = null;
		}
		else if( matchCount != results.length )
		{
			String[] newResults = new String[matchCount];
			System.arraycopy( results, 0, newResults, 0, matchCount );
			results = newResults;
		}
		
		return results;
	}
}
