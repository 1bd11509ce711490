package com.mellelix.nysummerjobs;

import android.util.Log;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
    XmlParser.java - is the main class responsible for parsing XML that we get from an outside site (Indeed.com) to be usable by our app. 
*/

public class XmlParser
{
 
	/*
		parseJobXmlResponse:
		
		The job object fills out most of the variables very easily.  Indeed.com makes it easy to see what the XML file will look like
		beforehand, so we can structure our code accordingly (the parser keeps track of where we are in the parsed document - it's
		a massive tree - and what nodeName and node value we're currently looking at.) using some if/elif statements.
		Returns null if the document can't be parsed.
	*/
	
	public jobResultObj parseJobXmlResponse(String xmlStr, int numResultsPerPage)
    {
    	jobResultObj res = new jobResultObj();
    	Vector<JobResult> listJobs = new Vector<JobResult>();

    	// create a default document builder
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	try
    	{
    		// refuse DOCTYPE declarations where the parser supports it
    		try
    		{
    			// If the parser does not support this feature, the exception is ignored and
    			// parsing continues with DOCTYPE declarations allowed.
    			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		}
    		catch (ParserConfigurationException ignored)
    		{
    		}

    		// create an instance of builder
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document doc = db.parse(new InputSource(new StringReader(xmlStr)));
        	Element docEle = doc.getDocumentElement();

    		NodeList  infoRootNode = docEle.getElementsByTagName("rq");
    		if(infoRootNode.getLength() != 0)
    		{

				NodeList  infoNodes = infoRootNode.item(0).getChildNodes();
    			for(int j = 0; j < infoNodes.getLength(); j++)
    			{
    				Node thisElement = infoNodes.item(j);
    				Node firstChild = thisElement.getFirstChild();
    				if ("tv".equalsIgnoreCase(thisElement.getNodeName()))
    				{
    					// An empty tv element has no first child, so this throws and the whole
    					// parse returns null.
    					res.numResults = Integer.parseInt(firstChild.getNodeValue());
    				}
    				else if ("si".equalsIgnoreCase(thisElement.getNodeName()))
    				{
    					// si is the offset of the first result, so it becomes a 1-based page: si
    					// 20 with 10 per page gives page 3. A numResultsPerPage of 0 throws, and
    					// the method then returns null.
    					res.currPage = (Integer.parseInt(firstChild.getNodeValue()) / numResultsPerPage) + 1;
    				}
    			}
    		}
    		else
    		{
	    		// With no rq element, the defaults are returned: 0 results, page 1 and jobResults
	    		// null.
	    		return res;
    		}
    		
    		NodeList  resultNodes = docEle.getElementsByTagName("rs");
    		if(resultNodes.getLength() != 0)
    		{
    			// The child list also holds whitespace text nodes between jobs. They have no
    			// children, so they build a JobResult with no title, which is dropped below.
    			NodeList  jobsList = resultNodes.item(0).getChildNodes();
    			
    			Log.e("XmlParser", "Nodes found: " + Integer.toString(jobsList.getLength()));
    			for (int j = 0; j < jobsList.getLength(); j++)
    			{
    	    		JobResult result = new JobResult();
    	    		Node thisJob = jobsList.item(j);
    	            NodeList attrsList = thisJob.getChildNodes();
    	            for(int i = 0; i < attrsList.getLength(); i++)
    	            {
    	            	
    	            	Node node = attrsList.item(i);
    	            	Node firstChild = node.getFirstChild();
    	            	
    	            	if ("src".equalsIgnoreCase(node.getNodeName()))
    	            	{
    	            		// A src or loc element without one of these attributes throws here,
    	            		// and the whole response is discarded as null.
    	            		result.url = node.getAttributes().getNamedItem("url").getNodeValue();
    	            	}
    	            	else if ("loc".equalsIgnoreCase(node.getNodeName()))
    	            	{
    	            		result.fullLocation = node.getTextContent();
    	            		result.city = node.getAttributes().getNamedItem("cty").getNodeValue();
    	            		result.state = node.getAttributes().getNamedItem("st").getNodeValue();
    	            		result.zipcode = node.getAttributes().getNamedItem("postal").getNodeValue();
    	            		result.county = node.getAttributes().getNamedItem("county").getNodeValue();
    	            		result.country = node.getAttributes().getNamedItem("country").getNodeValue();
    	            	}
    	            	// text fields are only read when the node has a child
    	            	if (firstChild != null)
    	            	{
    	            		
		            		if ("jt".equalsIgnoreCase(node.getNodeName()))
	    	            	{
	    	            		result.jobtitle = firstChild.getNodeValue();
	    	            	}
		            		else if ("cn".equalsIgnoreCase(node.getNodeName()))
	    	            	{
	    	            		result.companyname = firstChild.getNodeValue();
	    	            	}
		            		else if ("ty".equalsIgnoreCase(node.getNodeName()))
	    	            	{
	    	            		result.jobtype = firstChild.getNodeValue();
	    	            	}
		            		else if ("dp".equalsIgnoreCase(node.getNodeName()))
	    	            	{
	    	            		result.dateposted = firstChild.getNodeValue();
	    	            	}
		            		else if ("e".equalsIgnoreCase(node.getNodeName()))
	    	            	{
	    	            		result.exerpt = firstChild.getNodeValue();
	    	            	}
    	            		
    	            	}
    	            }
    	                    	
    	            // Only entries with a title are kept, and this also filters out the text
    	            // nodes.
    	            if (result.jobtitle != null)
    	            {
    	            	listJobs.add(result);
                	}

    	            
    			}
    			// This stays null when the document has no rs element.
    			res.jobResults = listJobs;
    		}
    		
    		return res;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		// Callers get null for any parse, number or attribute failure, and an empty result
    		// only when rq is absent.
    		return null;
    	}

    	
    }

}
