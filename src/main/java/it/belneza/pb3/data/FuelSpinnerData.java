/*
 * Pairs a display label with a fuel type for a spinner entry.
 */
package it.belneza.pb3.data;

public class FuelSpinnerData {
    String spinnerText;
    TipoBenzina value;

    public FuelSpinnerData(String spinnerText, TipoBenzina value){
        this.spinnerText = spinnerText;
        this.value = value;
    }

    public String getSpinnerText() {
        return spinnerText;
    }

    public TipoBenzina getValue() {
        return value;
    }

    /**
     * Returns only the label, so a list that renders items through toString shows the text rather
     * than the enum.
     */
    @Override
    public String toString() {
        return spinnerText;
    }
}
