/*
 * Holds a current and a previous average value for one fuel type.
 */
package it.belneza.pb3.data;

public class Average {
    public double current;
    public double previous;
    public TipoBenzina fuel;
}
