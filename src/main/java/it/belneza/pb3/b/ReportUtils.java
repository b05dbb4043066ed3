/*
 * Picks one report from a list for a given fuel: either the newest, or the best for a service
 * group among those newer than a cut-off date. Both methods return null for a null or empty list
 * or when no report matches.
 */
package it.belneza.pb3.b;

import it.belneza.pb3.data.OpeningPeriod;
import it.belneza.pb3.data.Report;
import it.belneza.pb3.data.TipoBenzina;

import java.util.List;

public class ReportUtils {

	public static Report latestReportForFuel(List<Report> reports, TipoBenzina fuel) {
		
		Report result = null;
		
		if (reports != null && reports.size() != 0) {
	        
			for(Report r : reports) {
		        if (r.fuel == fuel) {
		        	// The strict comparison keeps the earlier report in list order on equal dates; a
		        	// report without a date counts as the oldest.
		        	if (result == null || (r.date != null && (result.date == null || result.date.compareTo(r.date) < 0))) {
		        		result = r;
		        	}
		        }
			}	        
		}

		return result;
	}
	
	public static Report bestReportForService(List<Report> reports, TipoBenzina fuel, String service, String reportCutDate, OpeningPeriod period) {
		
		Report result = null;
		
		if (fuel != null && reports != null && reports.size() != 0) {
	        
			for(Report r : reports) {
		        if (r.fuel == fuel && r.service.isSameGroup(service)) {
		        	// Dates compare as strings, so only reports sorting strictly after
		        	// reportCutDate pass; a null cut-off or an undated report always passes.
		        	if (reportCutDate == null || r.date == null || r.date.compareTo(reportCutDate) > 0) {
			        	if (result == null) {
		        			result = r;
		        		} else {
		        			// Among candidates the better one by isBetterThan for the period is
		        			// kept; on no preference the earlier one in list order stays.
		        			if (r.isBetterThan(result, period)) {
		        				result = r;
		        			}
		        		}
		        	}
		        }
			}	        
		}
		
		return result;
	}
	
}
