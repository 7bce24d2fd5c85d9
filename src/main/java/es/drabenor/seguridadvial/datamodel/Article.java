/*
 * Holds an article's title, link and raw timestamp, and turns the timestamp into a Spanish
 * long-form date when it is read.
 */
package es.drabenor.seguridadvial.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Article {
	private String title = null;
	private String url = null;
	private String date = null;

	/**
	 * Strips every T and Z from the stored text and writes the result back, then parses it with
	 * the joined pattern yyyy-MM-ddHH:mm:ss. Input shaped yyyy-MM-ddTHH:mm:ssZ with day 07 and
	 * month 05 yields "7 de mayo de " plus the year. A parse failure prints the trace and returns
	 * an empty string.
	 */
	public String getDate() {
		Calendar cal = Calendar.getInstance();
		date = date.replace("T", "").replace("Z", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		String toReturn = "";
		try {
			Date d = sdf.parse(date);
			cal.setTime(d);
			String mMonth = getMonthString(cal);
			toReturn = cal.get(Calendar.DAY_OF_MONTH) + " de " + mMonth + " de "
					+ cal.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Calendar months are zero-based constants, so the switch matches them by name; any other
	 * value yields an empty string.
	 */
	private String getMonthString(Calendar cal) {
		String ret = "";
		int month = cal.get(Calendar.MONTH);
		switch (month) {
		case Calendar.JANUARY:
			ret = "enero";
			break;
		case Calendar.FEBRUARY:
			ret = "febrero";
			break;
		case Calendar.MARCH:
			ret = "marzo";
			break;
		case Calendar.APRIL:
			ret = "abril";
			break;
		case Calendar.MAY:
			ret = "mayo";
			break;
		case Calendar.JUNE:
			ret = "junio";
			break;
		case Calendar.JULY:
			ret = "julio";
			break;
		case Calendar.AUGUST:
			ret = "agosto";
			break;
		case Calendar.SEPTEMBER:
			ret = "septiembre";
			break;
		case Calendar.OCTOBER:
			ret = "octubre";
			break;
		case Calendar.NOVEMBER:
			ret = "noviembre";
			break;
		case Calendar.DECEMBER:
			ret = "diciembre";
			break;

		default:
			break;
		}
		return ret;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
