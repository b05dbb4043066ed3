/*
 * Robolectric unit tests of the fuel-price data model, with no widgets or services involved. They
 * cover report ordering and the isBetterThan checks, and ReportUtils picking the best report by
 * fuel, service group, cut date and opening period. They also cover age texts, parsing of fuel and
 * service codes, station state, fuel and service lists, station sort orders, and distance and
 * coordinate text. The report and station helpers build plain objects with public fields set
 * directly, and each test relies only on them.
 */
package it.belneza.pb3.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import it.belneza.pb3.b.ReportUtils;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * The constructor takes station, fuel and service; price and date are then set directly, and a
	 * null date is allowed.
	 */
	static Report report(int station, TipoBenzina fuel, TipoServizio service, double price, String date) {
		Report r = new Report(station, fuel, service);
		r.price = price;
		r.date = date;
		return r;
	}

	/**
	 * A positive bestPrice attaches a served Diesel report as the station's best; 0 leaves it
	 * null, the "unknown price" case for the comparators.
	 */
	static Stazione station(int id, String status, double bestPrice) {
		Stazione s = new Stazione();
		s.id = id;
		s.status = status;
		s.bestPrice = bestPrice > 0 ? report(id, TipoBenzina.Diesel, TipoServizio.SERVITO, bestPrice, "2026-12-01") : null;
		return s;
	}

	@Test
	public void reportsOrderByPriceOrByDateForStationZero() {
		Report cheap = report(1, TipoBenzina.Diesel, TipoServizio.SERVITO, 1.60, "2026-12-10");
		Report dear = report(2, TipoBenzina.Diesel, TipoServizio.SERVITO, 1.70, "2026-12-01");
		// These checks expect a station-0 report to come first even when dearer (1.90 against
		// 1.60), or when equal in price and date.
		Report older = report(0, TipoBenzina.Diesel, TipoServizio.SERVITO, 1.90, "2026-12-01");
		assertTrue(cheap.compareTo(dear) < 0);
		assertTrue(older.compareTo(cheap) < 0);
		assertTrue(report(0, TipoBenzina.Diesel, TipoServizio.SERVITO, 1.70, "2026-12-01").compareTo(dear) < 0);
		// Null sorts after a report (1), and two nulls tie (0).
		assertEquals(1, Report.compare(null, cheap));
		assertEquals(0, Report.compare(null, null));
		// The other constructor takes price before service; 1.60 must still sort before its 1.65.
		assertTrue(cheap.compareTo(new Report(5, TipoBenzina.Diesel, 1.65, TipoServizio.SERVITO, "2026-12-01")) < 0);

		Report night = report(3, TipoBenzina.Diesel, TipoServizio.SELF_CHIUSO, 1.50, "2026-12-10");
		// The night-self report at 1.50 must lose to the served 1.70 under ISOPEN, but win under
		// ISCLOSED or IGNORE.
		assertFalse(night.isBetterThan(dear, OpeningPeriod.ISOPEN));
		assertTrue(night.isBetterThan(dear, OpeningPeriod.ISCLOSED));
		assertTrue(night.isBetterThan(dear, OpeningPeriod.IGNORE));
		// With a service given, SERVITO favours the served report and SELF_APERTO favours the
		// night-self one.
		assertTrue(dear.isBetterThan(night, TipoServizio.SERVITO));
		assertTrue(night.isBetterThan(dear, TipoServizio.SELF_APERTO));
		assertFalse(dear.isBetterThan(night, TipoServizio.SELF_APERTO));
	}

	@Test
	public void bestAndLatestReportFollowFuelServiceCutDateAndPeriod() {
		Report selfOld = report(1, TipoBenzina.Benzina, TipoServizio.SELF_APERTO, 1.70, "2026-12-01 08:00:00");
		Report served = report(1, TipoBenzina.Benzina, TipoServizio.SERVITO, 1.90, "2026-12-10 08:00:00");
		Report night = report(1, TipoBenzina.Benzina, TipoServizio.SELF_CHIUSO, 1.60, "2026-12-10 08:00:00");
		Report diesel = report(1, TipoBenzina.Diesel, TipoServizio.SELF_APERTO, 1.50, "2026-12-11 08:00:00");
		List<Report> reports = Arrays.asList(selfOld, served, night, diesel);

		// IGNORE picks the cheapest Benzina, night at 1.60, while the Diesel at 1.50 never counts.
		// ISOPEN passes over the night report and picks selfOld at 1.70.
		assertSame(night, ReportUtils.bestReportForService(reports, TipoBenzina.Benzina, null, null, OpeningPeriod.IGNORE));
		assertSame(selfOld, ReportUtils.bestReportForService(reports, TipoBenzina.Benzina, null, null, OpeningPeriod.ISOPEN));
		// "cs" limits the choice to the served report. "ss" with a cut date drops selfOld, which
		// predates it, and keeps night, which is in the ss group.
		assertSame(served, ReportUtils.bestReportForService(reports, TipoBenzina.Benzina, "cs", null, OpeningPeriod.IGNORE));
		assertSame(night, ReportUtils.bestReportForService(reports, TipoBenzina.Benzina, "ss", "2026-12-05", OpeningPeriod.ISOPEN));
		// An absent fuel and a null fuel both give null.
		assertNull(ReportUtils.bestReportForService(reports, TipoBenzina.GPL, null, null, OpeningPeriod.IGNORE));
		assertNull(ReportUtils.bestReportForService(reports, null, null, null, OpeningPeriod.IGNORE));

		assertSame(served, ReportUtils.latestReportForFuel(reports, TipoBenzina.Benzina));
		Report undated = report(1, TipoBenzina.Benzina, TipoServizio.SERVITO, 1.80, null);
		// Reports without a date are passed over, so the dated served report is still the latest.
		assertSame(served, ReportUtils.latestReportForFuel(Arrays.asList(undated, selfOld, served, undated), TipoBenzina.Benzina));
		assertNull(ReportUtils.latestReportForFuel(new ArrayList<Report>(), TipoBenzina.Benzina));
	}

	@Test
	public void reportAgeText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Each age also has a minute added. 0 hours reads "meno di 1 ora fa", 24 hours is still
		// counted in hours, 30 hours reads "1 gg fa", and 800 hours is past the 30-day cap.
		long[] agesInHours = { 0, 1, 5, 24, 30, 72, 800 };
		String[] texts = { "meno di 1 ora fa", "1 ora fa", "5 ore fa", "24 ore fa", "1 gg fa", "3 gg fa", "oltre 30 gg fa" };
		for (int i = 0; i < agesInHours.length; i++) {
			Report r = report(1, TipoBenzina.Diesel, TipoServizio.SERVITO, 1, format.format(new Date(now - agesInHours[i] * 3600000L - 60000)));
			assertEquals(texts[i], r.getRelativeTimeSpanAgo());
		}
	}

	@Test
	public void fuelAndServiceCodes() {
		assertSame(TipoBenzina.DieselSpeciale, TipoBenzina.FromChar("E"));
		// An unknown code falls back to Benzina, and FromString is case-sensitive: "Diesel" also
		// gives Benzina.
		assertSame(TipoBenzina.Benzina, TipoBenzina.FromChar("x"));
		assertSame(TipoBenzina.Metano, TipoBenzina.FromString("metano"));
		assertSame(TipoBenzina.Benzina, TipoBenzina.FromString("Diesel"));
		// Returns the fuels absent from the argument, in fuel order; here 4 of the 6.
		assertArrayEquals(new TipoBenzina[] { TipoBenzina.Benzina, TipoBenzina.BenzinaSpeciale, TipoBenzina.DieselSpeciale, TipoBenzina.Metano },
				TipoBenzina.GetMissingFuels(new TipoBenzina[] { TipoBenzina.GPL, TipoBenzina.Diesel }));

		assertSame(TipoServizio.SELF_CHIUSO, TipoServizio.FromString("no"));
		assertSame(TipoServizio.SELF_CHIUSO, TipoServizio.FromChar('i'));
		assertSame(TipoServizio.UNKNOWN, TipoServizio.FromString(TipoServizio.UNKNOWN.toString()));
		assertTrue(TipoServizio.SELF_CHIUSO.isSameGroup("ss"));
		// SELF_CHIUSO shares the ss group without being ss itself; SERVITO is outside that group,
		// and UNKNOWN matches any.
		assertFalse(TipoServizio.SELF_CHIUSO.is("ss"));
		assertFalse(TipoServizio.SERVITO.isSameGroup("ss"));
		assertTrue(TipoServizio.UNKNOWN.isSameGroup("ss"));
		assertTrue(TipoServizio.SERVITO.isSimilar(TipoServizio.UNKNOWN));
	}

	@Test
	public void stationStateFuelsAndServicesText() {
		assertEquals(Stazione.StatoDistributore.TEMP_CHIUSO, station(1, "TC", 0).Stato());
		Stazione striking = station(2, "AP", 0);
		striking.strike = 1;
		assertEquals(Stazione.StatoDistributore.SCIOPERO, striking.Stato());
		striking.strike = 0;
		// The test expects SCIOPERO to remain after strike is set back to 0.
		assertEquals(Stazione.StatoDistributore.SCIOPERO, striking.Stato());
		// A null status counts as open.
		assertTrue(station(3, null, 0).isOpen());

		Stazione s = new Stazione();
		s.setFuels("cbdx");
		s.services = "sic";
		// The four codes yield three fuels, and the string form lists them sorted by name, unlike
		// this array.
		assertArrayEquals(new TipoBenzina[] { TipoBenzina.Diesel, TipoBenzina.Benzina, TipoBenzina.BenzinaSpeciale }, s.SupportedFuels());
		assertEquals("benzina, benzinasp, diesel", s.servedFuelsString());
		assertEquals("Servito, Self notturno", s.servicesListAsString(RuntimeEnvironment.getApplication().getResources()));
		assertEquals("sc", s.UpdatableServices());
	}

	@Test
	public void stationComparators() {
		Stazione closed = station(1, "DC", 1.40);
		Stazione dear = station(2, "AP", 1.80);
		Stazione cheap = station(3, "AP", 1.60);
		Stazione unknown = station(4, "AP", 0);
		List<Stazione> list = new ArrayList<Stazione>(Arrays.asList(closed, unknown, dear, cheap));
		// Open stations go by price ascending with unknown price after them. The closed station at
		// 1.40 goes last despite being cheapest.
		list.sort(Stazione.CompareByBestReport(null));
		assertEquals(Arrays.asList(cheap, dear, unknown, closed), list);

		dear.setFavourite(true);
		// The favourite must come first even though it is dearer than cheap.
		list.sort(Stazione.CompareByBestReportFavouriteBest());
		assertEquals(Arrays.asList(dear, cheap, unknown, closed), list);

		dear.co = cheap.co = "ip";
		closed.co = unknown.co = "agip";
		dear.name = "b";
		cheap.name = "A";
		closed.name = unknown.name = "";
		list.sort(Stazione.CompareByName());
		// Only the last two positions are checked: the ip stations must end in name order, "A"
		// before "b".
		assertEquals(Arrays.asList(cheap, dear), list.subList(2, 4));
	}

	@Test
	public void distances() {
		Stazione s = new Stazione();
		s.lat = 45.0;
		s.lng = 9.0;
		Location here = new Location("test");
		here.setLatitude(45.0042);
		here.setLongitude(9.0);
		// 0.0042 degrees of latitude is about 467 m, expected as "460 m"; 0.02 degrees, about 2.2
		// km, switches to kilometres.
		assertEquals("460 m", s.distanceFromString(here));
		here.setLatitude(45.02);
		assertEquals("2.2 km", s.distanceFromString(here));
		// With no location the text is "-".
		assertEquals("-", s.distanceFromString(null));
		assertEquals("45.000000,9.000000", s.Coordinate());
	}
}
