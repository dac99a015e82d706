/*
 * Property diagnostic with its done and expiry dates held as text.
 */
package app.model;

public final class Diagnostic {
    /**
     * Choices offered for type, with "Autre" as the catch-all last entry.
     */
    public static final String[] TYPE_OPTIONS = {"DPE", "Amiante", "Plomb (CREP)", "Électricité", "Gaz", "ERP (risques)", "Termites", "Autre"};
    public long id;
    public long bienId;
    public String type = "";
    public String dateReal = "";
    public String dateExpiration = "";
    public String reference = "";
    public String organisation = "";
    public String notes = "";
}
