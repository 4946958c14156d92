/*
 * Pairs an option's order code with its description; toString gives "  code -- description" with
 * two leading spaces, the form the install screen shows in its option row.
 */
package britevan.gui;

public class InstallableOption {
    private String description;
    private String orderCode;

    public InstallableOption(String orderCode, String description) {
        this.description = description;
        this.orderCode = orderCode;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String toString() {
        return "  " + orderCode + " -- " + description;
    }

}
