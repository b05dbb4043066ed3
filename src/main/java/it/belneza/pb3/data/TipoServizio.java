package it.belneza.pb3.data;

import it.belneza.widgets.R;

/**
 * Lists the service types: closed self-service, open self-service, attended and unknown. Each has
 * a one-char code, a name string resource and a group number. The two self-service kinds share
 * group 0, and attended and unknown share group 1. toString writes the two-letter codes that
 * FromString reads back, so the codes round-trip through the reports table.
 */
public enum TipoServizio {
    SELF_CHIUSO	('c', R.string.service_notturno, 0),
    SELF_APERTO		('a', R.string.service_ss, 0),
    SERVITO		('s', R.string.service_cs, 1),
    UNKNOWN			('u', R.string.service_sconosciuto, 1);

    private final int name;
    private final char serviceID;
    private final int group;

    TipoServizio( char id, int name, int group )
    {
        this.serviceID = id;
        this.name = name;
        this.group = group;
    }

    public char Filter()
    {
        return serviceID;
    }

    public int resourceStringID()
    {
        return name;
    }

    public static TipoServizio FromChar( char id )
    {
        if (id == 's') return SERVITO;
        if (id == 'a') return SELF_APERTO;
        // 'i' is also accepted as closed self-service. Any other char, including 'u', gives
        // UNKNOWN.
        if (id == 'c' || id == 'i') return SELF_CHIUSO;

        return UNKNOWN;
    }

    /**
     * code must be non-null. Matching ignores case, and unmatched codes give UNKNOWN.
     */
    public static TipoServizio FromString( String code ) {
        if (code.equalsIgnoreCase("cs"))
            return SERVITO;
        if (code.equalsIgnoreCase("ss"))
            return SELF_APERTO;
        if (code.equalsIgnoreCase("no"))
            return SELF_CHIUSO;

        return UNKNOWN;
    }

    /**
     * UNKNOWN matches any code, and "cheap" matches every type. Other codes match only their own
     * type, and code must be non-null unless this is UNKNOWN.
     */
    public boolean is( String code )
    {
        if (this == UNKNOWN)
            return true;

        if (		code.equalsIgnoreCase("SS") && this == SELF_APERTO
                ||	code.equalsIgnoreCase("CS") && this == SERVITO
                ||	code.equalsIgnoreCase("NO") && this == SELF_CHIUSO
                ||	code.equalsIgnoreCase("cheap")	)
            return true;
        return false;
    }

    /**
     * Every type except closed self-service counts as daily, so Daily and Nightly are exact
     * opposites.
     */
    public boolean Daily() {
        return this != SELF_CHIUSO;
    }

    public boolean Nightly() {
        return this == SELF_CHIUSO;
    }

    /**
     * Compares group numbers, e.g. SELF_CHIUSO is similar to SELF_APERTO but not to SERVITO.
     */
    public boolean isSimilar( TipoServizio q ){
        return group == q.group;
    }

    /**
     * Looser than is: "ss" accepts both self-service kinds, and a null or empty code accepts
     * everything.
     */
    public boolean isSameGroup( String code ){
        if ( code == null || code.length() == 0 )
            return true;
        // UNKNOWN vale sempre

        if ( code.equalsIgnoreCase( "ss" ) && ( this == SELF_CHIUSO || this == SELF_APERTO ) )
            return true;

        if ( code.equalsIgnoreCase( "cs" ) && this == SERVITO )
            return true;

        if ( code.equalsIgnoreCase( "cheap" ) )
            return true;

        if ( this == UNKNOWN )
            return true;

        return false;
    }

    @Override
    public String toString()
    {
        final String out;
        switch (this)
        {
            case SELF_APERTO:
                out = "SS";
                break;
            case SELF_CHIUSO:
                out = "NO";
                break;
            case SERVITO:
                out = "CS";
                break;
            default:
                out = "??";
        }

        return out;
    }
}
