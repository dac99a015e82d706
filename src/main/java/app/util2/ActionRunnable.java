package app.util2;

import android.widget.EditText;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.EtatLieuxActivity;

import app.remote.DownloadCallback;

/**
 * Runnable partagé par plusieurs écrans ; {@code kind} choisit l'action :
 *   kind == 0 → fin d'import bancaire (ferme le dialogue, insère le résultat)
 *   kind == 1 → transmet une chaîne au callback
 *   sinon     → saisie vocale dans un champ de l'état des lieux
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionRunnable(Object target, int kind, Object argument) {
        this.target   = target;
        this.kind     = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        // target and argument must have the types listed for each kind, otherwise the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                BanqueActivity.ImportProgress progress = (BanqueActivity.ImportProgress) target;
                BankStatementParser.ParseResult result = (BankStatementParser.ParseResult) argument;
                progress.dialog.dismiss();
                // Called on the target ImportProgress's activity with the " (PDF)" suffix, once
                // its dialog has been closed.
                progress.activity.insertImported(result, " (PDF)");
                break;
            case 1:
                ((DownloadCallback) target).onDownloaded((String) argument);
                break;
            // Any kind other than 0 or 1 is treated as voice input.
            default:
                EtatLieuxActivity activity = (EtatLieuxActivity) target;
                EditText field = (EditText) argument;
                activity.startDictation(field);
        }
    }
}
