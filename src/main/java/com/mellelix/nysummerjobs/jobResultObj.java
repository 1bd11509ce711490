/*
 * Carries parsed job listings, the total result count and the one-based current page.
 */
package com.mellelix.nysummerjobs;

import java.util.Vector;

public class jobResultObj {
	/**
	 * Stays null unless the response contains an rs element.
	 */
	public Vector<JobResult> jobResults;
	public int numResults;
	public int currPage;
	
	public jobResultObj()
	{
		numResults = 0;
		currPage = 1;
	}
}
