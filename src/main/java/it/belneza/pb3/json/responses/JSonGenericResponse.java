package it.belneza.pb3.json.responses;

/**
 * Shared fields of every response; status stays OK until overwritten.
 */
public class JSonGenericResponse {
	// error message
	public String error;
	
	// response status, defaults to OK
	public String status = "OK";
}
