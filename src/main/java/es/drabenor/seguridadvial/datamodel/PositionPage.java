/*
 * Converts between absolute marker indexes and page/position pairs, with 12 markers per page.
 */
package es.drabenor.seguridadvial.datamodel;

public class PositionPage {


	public static final int MARKERS_PER_PAGE = 12;
	
	
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	
	/**
	 * Absolute 27 gives page 27/12 = 2 and position 27%12 = 3, and relativeToAbs gives back 2*12+3
	 * = 27.
	 */
	public static PositionPage absToRelative(int pos) {
		PositionPage pp = new PositionPage();
		pp.page = pos / MARKERS_PER_PAGE;
		pp.position = pos % MARKERS_PER_PAGE;

		return pp;
	}

	public static int relativeToAbs(PositionPage pp) {
		return pp.page * MARKERS_PER_PAGE + pp.position;
	}

	public static int firstAbsPosInPage(int page) {
		return MARKERS_PER_PAGE * page;
	}

	/**
	 * Page 2, for example, spans absolute indexes 24 through 35.
	 */
	public static int lastAbsPosInPage(int page) {
		return firstAbsPosInPage(page) + MARKERS_PER_PAGE - 1;
	}
}
