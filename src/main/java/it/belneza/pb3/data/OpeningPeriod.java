package it.belneza.pb3.data;

// use for reports
    public enum OpeningPeriod {
        /**
         * IGNORE makes Report.isBetterThan skip the day/night service preference.
         */
        ISOPEN, ISCLOSED, IGNORE;
    }
