/*
 * Maps a playback position in milliseconds to slide index 0-4 by fixed second ranges; -1 means
 * past 477 s or negative.
 */
package com.quavibex.kubermantra;

public class Utility {
	
	
	public static int GiveMeCurrentSlide(int curprogress)
	{
		int currentSlide=-1;
		// Truncating division keeps 183999 ms at 183 s, so slide 1.
		int time_in_seconds = curprogress / 1000;
		
				if( time_in_seconds >= 0 &&  time_in_seconds <= 92)
					currentSlide=0;
				else if( time_in_seconds > 92 &&  time_in_seconds <= 183)
					currentSlide=1;
				else if( time_in_seconds > 183 &&  time_in_seconds <= 272)
					currentSlide=2;
				else if( time_in_seconds > 272 &&  time_in_seconds <=  360)
					currentSlide=3;
				else if( time_in_seconds > 360 &&  time_in_seconds <= 477)
					currentSlide=4;
				
				return currentSlide;
	}

}
