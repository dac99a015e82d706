package app.util2;

import android.widget.Toast;

import com.elrara.bailliko.BanqueActivity.ImportProgress;

/** Ferme la fenêtre de progression et affiche l'erreur de lecture du PDF. */
public final class ToastErrorTask implements Runnable {
    public final ImportProgress holder;
    public final String message;

    public ToastErrorTask(ImportProgress holder, String message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void run() {
        // The progress dialog is dismissed first, so the error toast is not left behind an open
        // dialog.
        holder.dialog.dismiss();
        Toast.makeText(holder.activity, "PDF illisible : " + message, Toast.LENGTH_LONG).show();
    }
}
