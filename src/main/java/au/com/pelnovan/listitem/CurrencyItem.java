/*
 * Holds one currency row; setSelected has a text overload so a stored flag can be loaded without
 * converting it first.
 */
package au.com.pelnovan.listitem;

/**
 * A currency of the converter: code, name, symbol, flag image and whether the user shows it.
 * A new item without a code stands for the "add" tile.
 */
public class CurrencyItem {

    private String countryCurrencyCode;
    private String countryCurrencyName;
    private String countryCurrencySymbol;
    private String countryFlagUrl;
    /**
     * False by default, so a new item, the add tile included, counts as not shown.
     */
    private boolean selected;

    public String getCountryCurrencyCode() {
        return countryCurrencyCode;
    }

    public void setCountryCurrencyCode(String countryCurrencyCode) {
        this.countryCurrencyCode = countryCurrencyCode;
    }

    public String getCountryCurrencyName() {
        return countryCurrencyName;
    }

    public void setCountryCurrencyName(String countryCurrencyName) {
        this.countryCurrencyName = countryCurrencyName;
    }

    public String getCountryCurrencySymbol() {
        return countryCurrencySymbol;
    }

    public void setCountryCurrencySymbol(String countryCurrencySymbol) {
        this.countryCurrencySymbol = countryCurrencySymbol;
    }

    public String getCountryFlagUrl() {
        return countryFlagUrl;
    }

    public void setCountryFlagUrl(String countryFlagUrl) {
        this.countryFlagUrl = countryFlagUrl;
    }

    /**
     * Named getSelected rather than isSelected; it returns the flag set by either setter.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes the stored flag, "1" for selected.
     */
    public void setSelected(String selected) {
        // Only the exact text "1" gives true; "0", " 1", "true" and null all give false, and null
        // does not throw because the literal is the receiver.
        this.selected = "1".equals(selected);
    }
}
