package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

public final class TextInputCallback implements EtatLieuxActivity.TextCallback {

    public final int kind;
    public final EtatLieuxActivity activity;

    public TextInputCallback(EtatLieuxActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(String value) {
        // Kind 0 writes the living room comment, and any other kind the general observations. The value must be non-null.
        switch (kind) {
            case 0:
                activity.currentEdl.livingRoomComment = value.trim();
                break;
            default:
                activity.currentEdl.generalObservations = value.trim();
                break;
        }
    }
}
