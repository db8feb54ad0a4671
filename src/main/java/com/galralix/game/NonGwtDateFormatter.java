/*
 * Converts between Date and text with one shared SimpleDateFormat using a two-digit-year,
 * hyphen-separated pattern, and returns null for null input in both directions.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatter that uses java.text.* classes which are not supported in GWT.
 */
public class NonGwtDateFormatter implements DateFormatter {
	
	private static SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH-mm-ss");
	
	@Override
	public String formatDate(Date date) {
		return date == null ? null : format.format(date);
	}

	@Override
	public Date parseDate(String string) {
		Date date = null;
		if (string == null) {
			date =  null;
		} else {
			try {
				date =  format.parse(string);
			} catch (ParseException e) {
				// On a ParseException the error is logged through the libGDX application logger
				// and null is returned.
				Gdx.app.error("com.galralix.game", "Parse exception for this string: " + string, e);
			}
		}
		return date;
	}
	

}
