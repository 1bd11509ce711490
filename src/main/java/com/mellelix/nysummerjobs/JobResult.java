/*
 * Holds one job listing as public string fields; toString shows only the title, and getLocation
 * joins company, city, state and zip.
 */
package com.mellelix.nysummerjobs;

public class JobResult {
	public String zipcode;
	 public String city;
	 public String county;
	 public String fullLocation;
	 public String jobtitle;
	 public String companyname;
	 public String jobtype;
	 public String dateposted;
	 public String state;
	 public String country;
	 public String url;
	 public String exerpt;

	  @Override
	  public String toString() {
		  StringBuilder sb = new StringBuilder();
		  sb.append("JobResult:");
		  if (jobtitle != null) {
		   sb.append("-" + jobtitle);
		  }
		  return sb.toString();
	  }
	  
	  public String getLocation(){

		  // A null field appears as the text null in the result.
		  return companyname + ", " + city + ", " + state + " " + zipcode;
	  }

}
