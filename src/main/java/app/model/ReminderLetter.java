package app.model;

public final class ReminderLetter {
    public int level = 1;
    public long id;
    public long rentCallId;
    public String sentDate = "";
    public String channel = "Email";
    public String subject = "";
    public String message = "";

    /**
     * Any level other than 1 or 2, including 0 or a negative level, gets the "Mise en demeure"
     * label.
     */
    public String getLevelLabel() {
        if (level == 1) return "Rappel amical";
        if (level == 2) return "Relance formelle";
        return "Mise en demeure";
    }
    /** Subject used when the letter has none, by level, in the wording of the generated reminders. */
    public String defaultSubject() {
        if (level == 1) return "Rappel : loyer";
        if (level == 2) return "Relance : loyer impayé";
        return "Mise en demeure : loyer impayé";
    }
}
