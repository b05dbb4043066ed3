/*
 * Lists the six fuel types. Each carries a one-letter code used in database filters, a name string
 * and a drawable resource, a lowercase name returned by toString, a unit, a display order and
 * whether self-service exists for it. FromChar and FromString turn stored codes back into
 * constants and fall back to Benzina on null, empty or unmatched input. GetAllFuels and
 * GetMissingFuels work over the full set of six.
 */
package it.belneza.pb3.data;

import it.belneza.widgets.R;

import java.util.Arrays;
import java.util.List;

public enum TipoBenzina {
	   	
	Benzina 			('b', R.string.fuel_benzina, 		R.drawable.benzina, 	"benzina",	"€/l", 1, true ),
	Diesel				('d', R.string.fuel_diesel, 		R.drawable.diesel,  	"diesel", 	"€/l", 0, true ),
	BenzinaSpeciale		('c', R.string.fuel_benzina_speciale, 	R.drawable.benzinasp,  	"benzinasp","€/l", 5, true ),
    DieselSpeciale		('e', R.string.fuel_diesel_speciale,	R.drawable.dieselsp,  	"dieselsp", "€/l", 4, true),
	GPL 				('g', R.string.fuel_gpl, 			R.drawable.gpl,  		"gpl", 		"€/l", 2, false),
	Metano 				('m', R.string.fuel_metano, 		R.drawable.metano, 		"metano", 	"€/kg", 3, false)
	;

	/**
	 * Stored in Report rows as a one-character string via charId.
	 */
	private final char fuelID;
    private final String fuel;
	private final int friendlyName;
    private int drawableID;
    
    /**
     * Display order used by compare; Diesel (0) sorts before Benzina (1).
     */
    public final int ordine;
    public final String unita; // unità di misura
    public final boolean hasSelf;

	private TipoBenzina(char id, int name, int drawable, String fuel, String unita, int ord, boolean selfservice)
	{
        this.fuelID = id;
        this.friendlyName = name;
		this.drawableID = drawable;
		this.fuel = fuel;
		this.unita = unita;
		this.ordine = ord;
		this.hasSelf = selfservice;
	}

	public int resourceDrawableID() 
	{
		return drawableID;
	}
	
	/**
	 * Matches the letter ignoring case, so "D" and "d" both give Diesel.
	 */
	public static TipoBenzina FromChar( String id ) {
        if ( id == null || id.length() == 0 ) return Benzina;

        if ( id.equalsIgnoreCase("b")) return Benzina;
        if ( id.equalsIgnoreCase("d")) return Diesel;
        if ( id.equalsIgnoreCase("c")) return  BenzinaSpeciale;
        if ( id.equalsIgnoreCase("e")) return DieselSpeciale;
        if ( id.equalsIgnoreCase("g")) return GPL;
        if ( id.equalsIgnoreCase("m")) return Metano;

        return Benzina;
    }

    /**
     * Matches case-sensitively: "Diesel" is not matched and falls back to Benzina.
     */
    public static TipoBenzina FromString( String fuel ) {
        if ( fuel == null || fuel.length() == 0 ) return Benzina;
        if ( fuel.equals("benzina"))    return Benzina;
        if ( fuel.equals("diesel"))     return Diesel;
        if ( fuel.equals("benzinasp"))  return BenzinaSpeciale;
        if ( fuel.equals("dieselsp"))   return DieselSpeciale;
        if ( fuel.equals("gpl"))        return GPL;
        return (fuel.equals("metano")) ? Metano : Benzina;
    }

	/**
	 * Returned in a fixed order that differs from declaration order, and in a new array on every
	 * call.
	 */
	public static TipoBenzina[] GetAllFuels()
	{
		return new TipoBenzina[] { Benzina, Diesel, GPL, Metano, BenzinaSpeciale, DieselSpeciale };
	}

    /**
     * present must hold distinct fuels. Example: {Diesel, GPL} sizes the array 4 and fills it with
     * Benzina, BenzinaSpeciale, DieselSpeciale, Metano. A duplicate shrinks the array below the
     * number of missing fuels, and the write then throws ArrayIndexOutOfBoundsException.
     */
    public static TipoBenzina[] GetMissingFuels( TipoBenzina[] present )
    {
        TipoBenzina[] missing = new TipoBenzina[ GetAllFuels().length - present.length ];
        List<TipoBenzina> current = Arrays.asList( present );
        int n = 0;
        if (!current.contains(Benzina)) missing[n++] = Benzina;
        if (!current.contains(BenzinaSpeciale)) missing[n++] = BenzinaSpeciale;
        if (!current.contains(Diesel)) missing[n++] = Diesel;
        if (!current.contains(DieselSpeciale)) missing[n++] = DieselSpeciale;
        if (!current.contains(GPL)) missing[n++] = GPL;
        if (!current.contains(Metano)) missing[n++] = Metano;

        return missing;
    }
	
	@Override
	public String toString() 
	{
		return fuel;
	}

	public char Filter() 
	{
		return fuelID;
	}
	
	public String charId(){
		return String.valueOf(fuelID);
	}

	public int resourceStringID() { return friendlyName; }

    /**
     * Ascending by ordine. The difference fits in an int because the orders run from 0 to 5.
     */
    static int compare( TipoBenzina l, TipoBenzina r ) {
        return l.ordine - r.ordine;
    }

}
