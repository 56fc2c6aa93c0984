/*
 * Splits a millisecond count into clock fields, as a zero-padded minutes:seconds string or an
 * hours/minutes/seconds holder, casting to int before dividing so fractional milliseconds drop.
 */
package com.lib.houselib;

public class CTime {
	public int _hrs;
	public int _mins;
	public int _secs;
	
	public CTime( int hrs , int mins , int secs )
	{
		_hrs = hrs;
		_mins = mins;
		_secs = secs;
	}
	
	public static String GiveMe_MM_SS( float Milliseconds)
	{
		// Minutes are not wrapped at 60: 3725000 ms gives 3725 s, then "62:05".
		int secs = (int)Milliseconds / 1000;
		int minutes = secs / 60;
		secs = secs % 60;
		return String.format("%02d", minutes) + ":" + String.format("%02d", secs);
	}
	
	public static CTime GiveMe_Hrs_Mins_Secs( float MilliSeconds)
	{
		int seconds = (int) MilliSeconds / 1000;

        // calculating the minutes
        int minutes = seconds / 60;
        seconds = seconds % 60;

        //calculating the hours
        int hours = minutes / 60;
        minutes = minutes % 60;
        
        return new CTime( hours, minutes , seconds);
	}
	
}
