/*
 * Fetches fuel price data from a remote JSON API and turns it into lists of Average and Report
 * objects. Each public fetch builds a URL from BASE_URL plus device query parameters and sends it
 * as an HTTP POST through executePost. openStream hands back the body stream only for a 200 reply.
 * The body is then walked token by token with a Jackson streaming parser, which expects a single
 * top-level key named after the API call. Failures are printed and turned into a null result
 * instead of being thrown, so callers must treat null as "no data".
 */
package it.belneza.pb3.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.belneza.pb3.data.Average;
import it.belneza.pb3.data.Report;
import it.belneza.pb3.data.TipoBenzina;
import it.belneza.pb3.data.TipoServizio;
import it.belneza.pb3.json.responses.JSonPricesResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class PriceJsonLoader {
	private static String LOG_TAG = "PBGestori";
	public static int MODE_CURRENT = 1;
	public static int MODE_PREVIOUS = 2;
	public static int MODE_NONE = 0;

	/**
	 * Returns the open body stream for a 200 reply, or null for any other status, a null response
	 * or an exception. The caller owns the returned stream and must close it. Bodies of non-200
	 * replies are closed here so the connection is released.
	 */
	static InputStream openStream(String url) {
		InputStream result = null;
		try {
			Response response = executePost(url);
			if (response != null) {
				try {
					int status = response.code();
					if (status != 200) {
						Log.w(LOG_TAG, "Error " + status + " for URL " + url);
						response.body().close();
					} else {
						result = response.body().byteStream();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns one Average per fuel type, or null when the request fails, when the top-level key is
	 * not pb_get_prices_average, or when status is not "ok". Expected shape:
	 * {"pb_get_prices_average": {"status": "ok", "averages": {...}}}.
	 */
	public static List<Average> fetchAverages(Context context) {

		List<Average> result = null;
		try {
			String url = buildAveragesUrl(context);
			InputStream source = openStream(url);
			if (source == null) {
				return result;
			}
			try {
				InputStreamReader sr = new InputStreamReader(source);
				JsonFactory jsonFactory = new JsonFactory();
				JsonParser jp = jsonFactory.createParser(sr);
				// Moves onto the outer START_OBJECT so that the loop below reads field names at
				// the top level.
				jp.nextToken();

				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String name = jp.getCurrentName();
					// Advances to the field's value, which leaves the parser on the nested
					// object's START_OBJECT.
					jp.nextToken(); 

					if ("pb_get_prices_average".equals(name)) {
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							String fieldname = jp.getCurrentName();
							jp.nextToken();
							if ("status".equals(fieldname)) {
								// Compared case-sensitively here, unlike the status check in
								// loadPricesFromUrl, so "OK" ends the call with null.
								if (!"ok".equals(jp.getText())) {
									jp.close();
									return null;
								}
							} else if ("averages".equals(fieldname)) {
								result = readAverages(jp);
							}
						}
					} else { 
						jp.close();
						return null;
					}
				}
				jp.close();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (source != null) {
					try {
						source.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks for up to 1000 prices of one station from offset 0 with no token. The result is
	 * whatever loadPricesFromUrl returns: a list, an empty list or null.
	 */
	public static List<Report> fetchPrices(Context context, int stationid) {
		String url = buildPricesUrl(context, null, stationid, 1000, 0);
		return loadPricesFromUrl(context,url);
	}


	/**
	 * Returns the parsed reports when status equals OK in any letter case, and an empty list for
	 * the exact error "No report found.". Every other outcome returns null, including network and
	 * parse failures, so the empty list lets callers tell "nothing new" apart from a failure.
	 */
	private static List<Report> loadPricesFromUrl(Context context, String url) {
		InputStream source = null;

		try {
			source = openStream(url);
			List<Report> result = null;
			if (source == null) {
				Log.v("PB3_JSON", "Source = null");
				return result;
			}
			try {
				BufferedReader sr = new BufferedReader(new InputStreamReader(source));
				JsonFactory jsonFactory = new JsonFactory();
				JsonParser jp = jsonFactory.createParser(sr);
				jp.nextToken();
				JSonPricesResponse reportsMeta = readPricesResponse(jp, "pb_get_prices");
				jp.close();
				if ((reportsMeta != null) && ("OK".equalsIgnoreCase(reportsMeta.status))) {
					Log.v("PB3_JSON", String.format("Read %d prices",reportsMeta.reports.size()));
					return reportsMeta.reports;
				}
                else if ((reportsMeta != null) &&
                        ("error".equalsIgnoreCase(reportsMeta.status)) &&
                                ("No report found.".equalsIgnoreCase(reportsMeta.error))
                ){
                    Log.v("PB3_JSON", "no new station");
                    return new ArrayList<Report>();
                }
				Log.v("PB3_JSON", "return null");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (source != null) {
					try {
						source.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses {keyname: {status, count, error, prices: {price: [ {...}, ... ]}}}. Returns null if
	 * the top-level key differs from keyname, if prices holds any key other than price, if a
	 * report fails to parse, or on a parse error. Unrecognised fields are passed over with a
	 * single nextToken, so they must hold scalar values for the loop to stay aligned.
	 */
	private static JSonPricesResponse readPricesResponse(JsonParser jp, String keyname) {
		JSonPricesResponse result = new JSonPricesResponse();

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String key = jp.getCurrentName();
				jp.nextToken(); 

				if (keyname.equals(key)) {
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String fieldname = jp.getCurrentName();
						jp.nextToken();
						if ("status".equals(fieldname)) {
							result.status = jp.getText();
						} else if ("count".equals(fieldname)) {
							result.count = jp.getIntValue();
						} else if ("error".equals(fieldname)) {
							result.error = jp.getText();
						} else if ("prices".equals(fieldname)) {
							result.reports = new LinkedList<Report>();
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								String pricesKey = jp.getCurrentName(); 
								if (!"price".equals(pricesKey)) {
									jp.close();
									return null;
								}
								// Steps onto the array's START_ARRAY, so each pass of the inner
								// loop begins on a report's START_OBJECT.
								jp.nextToken(); 
								while (jp.nextToken() != JsonToken.END_ARRAY) {
									// readReport consumes tokens up to the report's END_OBJECT,
									// which leaves the parser ready for the next array element.
									Report report = readReport(jp, 0);
									if (report == null)
										return null;
									result.reports.add(report);
								}
							}
						}
					}
				} else { 
					jp.close();
					return null;
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Reads one report object, starting just after its START_OBJECT and stopping on its
	 * END_OBJECT. Unknown field names are logged and their value token is skipped. Returns null on
	 * a parse or I/O error.
	 */
	private static Report readReport(JsonParser jp, int stationid) {
		String fieldname;
		Report result = new Report(stationid);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				fieldname = jp.getCurrentName();
				jp.nextToken(); 

				if ("price".equals(fieldname)) {
					result.price = jp.getDoubleValue();
				} else if ("station".equals(fieldname)) {
					result.stationID = jp.getIntValue();
				} else if ("date".equals(fieldname)) {
					result.date = jp.getText();
				} else if ("service".equals(fieldname)) {
					result.service = TipoServizio.FromString(jp.getText());
				} else if ("fuel".equals(fieldname)) {
					result.fuel = TipoBenzina.FromString(jp.getText());
				} else if ("certified".equals(fieldname)) {
					// Narrowed to a byte, so only small integer flags survive unchanged: 1 stays
					// 1, but 300 becomes 44.
					result.certified = (byte) jp.getIntValue();
				} else {
					Log.v("PB3_JSON", "Unknown report fieldname: " + fieldname);
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * previous=1 asks for the earlier averages alongside the latest ones, and readAverages reads
	 * them from the previous array.
	 */
	private static String buildAveragesUrl(Context context) {
		StringBuilder u = new StringBuilder(BASE_URL)
				.append("?do=pb_get_prices_average&previous=1")
				.append("&output=json&")
				.append(buildQueryParams(context));
		return u.toString();
	}

	
	/**
	 * Read once when the class loads. Setting the pb3.api.url system property before then points
	 * every request at another host; otherwise the built-in default is used.
	 */
	static String BASE_URL = System.getProperty("pb3.api.url", "https://api3.service.example/");

	/**
	 * Example: limit 1000, offset 0 and station 42 yield
	 * BASE_URL?do=pb_get_prices&output=json&<device params>&limit=1000&offset=0&ids=42. The token
	 * is appended only when it is non-empty.
	 */
	private static String buildPricesUrl(Context context, String token,
			int stationId, int limit, int offset) {
		StringBuilder u = new StringBuilder(BASE_URL).append(
				"?do=pb_get_prices").append("&output=json&")
				.append(buildQueryParams(context)).append("&limit=")
				.append(limit).append("&offset=").append(offset).append("&ids=")
				.append(stationId);
		if (!TextUtils.isEmpty(token)) {
			u.append("&token=").append(token);
		}
		return u.toString();
	}
	/**
	 * Builds the device part of every query: os, appname, sdk, the URL-encoded model, udid and the
	 * app version. The udid comes from ANDROID_ID, becomes "emulatore" when null, and becomes
	 * "Unknown" if the lookup throws. Only the model is encoded; the other values are sent as they
	 * are. Returns the literal "Error" if UTF-8 encoding is unavailable.
	 */
	private static String buildQueryParams(Context context) {
		String str;
		String appname = "androidfuel";
		String udid;

		try {
			udid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// fall back to a locally stored id for this ANDROID_ID value
			if ("9774d56d682e549c".equals(udid)) {
				udid = getOrCreateUuid(context);
			}
			if (udid == null)
				udid = "emulatore";
		} catch (Exception e) {
			udid = "Unknown";
		}
		try {
			str = "os=android&appname=" + appname + "&sdk="
					+ Build.VERSION.SDK_INT + "&platform="
					+ URLEncoder.encode(Build.MODEL, "UTF-8") + "&udid=" + udid
					+ "&appversion=" + getAppVersion(context);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "Error";
		}
		return str;
	}

	/**
	 * Returns the id stored under "uuid" in the default shared preferences. On first use it
	 * creates one from the last 17 characters of a random UUID, which is the substring from index
	 * 19 of the 36-character form. commit() writes synchronously, so later calls get the same
	 * value.
	 */
	private static String getOrCreateUuid(Context context) {
		String uuid;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		uuid = preferences.getString("uuid", "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString().substring(19);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("uuid", uuid);
			editor.commit();
		}
		return uuid;
	}

	/**
	 * Returns the versionName of this app's own package, or an empty string if the package is not
	 * found. A null versionName would appear as "null" in the query string.
	 */
	private static String getAppVersion(Context context) {
		String ver = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getApplicationContext()
					.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException exp) {
		}
		return ver;
	}

	
	
	/**
	 * Merges the last and previous arrays into one Average per fuel type. Whichever array mentions
	 * a fuel first creates its entry, and the other array only fills in its own field. Example:
	 * last [{fuel: A, price: 1.8}] and previous [{fuel: A, price: 1.7}] give one Average with
	 * current 1.8 and previous 1.7. The output order follows HashMap iteration, not the JSON
	 * order.
	 */
	private static List<Average> readAverages(JsonParser jp) {
		HashMap<TipoBenzina, Average> result = new HashMap<>();
		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String key = jp.getCurrentName();
				jp.nextToken();

				if ("last".equals(key)) { 
					while (jp.nextToken() != JsonToken.END_ARRAY) {
						Average p = new Average();
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							String fieldname = jp.getCurrentName();
							jp.nextToken(); 
							if ("price".equals(fieldname)) {
								p.current = jp.getDoubleValue();
							} else if ("fuel".equals(fieldname)) { 
								p.fuel = TipoBenzina.FromString(jp.getValueAsString());
							}
						}
						// A fuel that appears twice in the same array keeps the later price.
						if (result.containsKey(p.fuel)) {
							result.get(p.fuel).current = p.current;
						} else {
							result.put(p.fuel, p);
						}
					}
				} else if ("previous".equals(key)) { 
					while (jp.nextToken() != JsonToken.END_ARRAY) {
						Average p = new Average();
						while (jp.nextToken() != JsonToken.END_OBJECT) {
							String fieldname = jp.getCurrentName();
							jp.nextToken(); 
							if ("price".equals(fieldname)) {
								p.previous = jp.getDoubleValue();
							} else if ("fuel".equals(fieldname)) {
								p.fuel = TipoBenzina.FromString(jp.getValueAsString());
							}
						}
						if (result.containsKey(p.fuel)) {
							result.get(p.fuel).previous = p.previous;
						} else {
							result.put(p.fuel, p);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new ArrayList<Average>(result.values());
	}

	/**
	 * Sends a POST with no body, restricted to HTTP/1.1, with JSON Accept and Content-Type
	 * headers. A new client is created for each request. Returns null if the call throws an
	 * IOException.
	 */
	private static Response executePost(String url) {
		Response response = null;
		OkHttpClient client = new OkHttpClient();
		client.setProtocols(Arrays.asList(new Protocol[] {  Protocol.HTTP_1_1 }));
		try {
			Request r = new Request.Builder().url(url).post(null).header("Accept", "application/json")
					.header("Content-Type", "application/json").build();
			
			response = client.newCall(r).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

}
