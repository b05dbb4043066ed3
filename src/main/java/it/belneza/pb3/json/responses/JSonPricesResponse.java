package it.belneza.pb3.json.responses;

import it.belneza.pb3.data.Report;

import java.util.List;

/**
 * Adds the report count and list to the shared status fields.
 */
public class JSonPricesResponse extends JSonGenericResponse {
	// total number of retieved reports
	public int count;
	
	// retieved reports
	public List<Report> reports;
}
