package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Ouverture et partage de PDF et d'emails via des Intents Android. Les fichiers sont exposés en
 * lecture aux autres applications par un FileProvider.
 */
public final class ShareHelper {

    /**
     * Résout l'application qui gère un intent mailto: et y adresse directement l'intent (setPackage).
     * Si la résolution tombe sur le sélecteur du système, ouvre un sélecteur. Si aucune application
     * mail n'est installée, affiche un message.
     */
    public static void startEmailIntent(Context context, Intent intent, String chooserTitle) {
        // A mailto: probe with no address resolves the default mail handler. Any exception while
        // resolving is treated as having no mail app.
        ActivityInfo resolved = null;
        try {
            Intent probe = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(probe, 0);
            if (resolveInfo != null) resolved = resolveInfo.activityInfo;
        } catch (Exception ignored) {}
        // With no handler, this returns after the toast without throwing. A caller's
        // ActivityNotFoundException catch therefore only runs if startActivity below throws.
        if (resolved == null || resolved.packageName == null) {
            Toast.makeText(context, "Aucune application email installée sur ce téléphone", Toast.LENGTH_LONG).show();
            return;
        }
        String resolvedName = resolved.name == null ? "" : resolved.name;
        // These class names mean the system resolver or chooser answered, so there is no single
        // default. The intent is left unpinned and the user picks the app.
        if (resolvedName.contains("ResolverActivity") || resolvedName.contains("ChooserActivity")) {
            context.startActivity(Intent.createChooser(intent, chooserTitle));
        } else {
            // Pinning the package keeps the ACTION_SEND from sharePdfByEmail from being offered to
            // every app that accepts a PDF. If that package cannot handle the intent,
            // startActivity throws ActivityNotFoundException back to the caller.
            intent.setPackage(resolved.packageName);
            context.startActivity(intent);
        }
    }

    /**
     * Static helpers only; this class is never instantiated.
     */
    private ShareHelper() {
    }

    /** Ouvre le PDF dans un lecteur (ACTION_VIEW) ; affiche l'erreur en cas d'échec. */
    public static void openPdf(Context context, File pdf) {
        try {
            // The authority must match the FileProvider declared for this package. getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, and the
            // catch shows that as a toast.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", pdf);
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(uri, "application/pdf");
            // This lets the chosen viewer read the content URI; without it the viewer cannot open
            // the file.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(view, "Ouvrir le PDF"));
        } catch (Exception e) {
            Toast.makeText(context, "Impossible d'ouvrir le PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Rédige un email avec un sujet et un corps pré-remplis vers un destinataire donné.
     *  `mailto:` pour cibler uniquement des applications email. */
    public static void composeEmail(Context context, String toEmail, String subject, String body) {
        try {
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"));
            // A null or empty address leaves the recipient blank for the user to fill in.
            if (toEmail != null && !toEmail.isEmpty()) {
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
            }
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, body);
            startEmailIntent(context, email, "Envoyer par email");
        } catch (ActivityNotFoundException noMail) {
            // Pas d'application email : on copie le message dans le presse-papiers pour que
            // l'utilisateur le colle lui-même dans la messagerie de son choix.
            try {
                // This path is only reached when the startActivity inside startEmailIntent throws.
                // The copy is best-effort, and the toast shows even if copying fails.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("relance", subject + "\n\n" + body));
                }
            } catch (Exception ignored) {}
            Toast.makeText(context, "Aucune application email : message copié, collez-le dans votre messagerie", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "Erreur email : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Partage par email : PDF joint au message ; false si l'envoi a échoué.
     *  Même résolution de l'application mail que `composeEmail`. */
    public static boolean sharePdfByEmail(Context context, String toEmail, String subject, String body, File pdf) {
        try {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", pdf);
            // ACTION_SEND with a PDF type carries the attachment in EXTRA_STREAM. Here an
            // ActivityNotFoundException only reaches the generic error toast, with no clipboard
            // copy.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("application/pdf");
            if (toEmail != null && !toEmail.isEmpty()) {
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
            }
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, body);
            email.putExtra(Intent.EXTRA_STREAM, uri);
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startEmailIntent(context, email, "Envoyer par email");
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "Erreur email : " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static void sharePdf(Context context, File pdf) {
        try {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", pdf);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/pdf");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any app accepting a PDF is offered; there is no mail-app resolution here.
            context.startActivity(Intent.createChooser(send, "Partager"));
        } catch (Exception e) {
            Toast.makeText(context, "Erreur partage : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Dialogue de suggestion : invite l'utilisateur à écrire à l'adresse de contact. */
    public static void showSuggestionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Une idée pour Bailliko ?")
                .setMessage("Une idée pour améliorer Bailliko ? Écrivez-nous à contact@editeur.example — chaque suggestion est étudiée avec attention. Merci de nous aider à progresser !")
                .setPositiveButton("Écrire", (d, w) -> {
                    // The address is set in the mailto URI itself. A chooser is always shown, and
                    // on failure the toast gives the address so the user can write by hand.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:contact@editeur.example"));
                    email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion - Bailliko");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        activity.startActivity(Intent.createChooser(email, "Envoyer par email"));
                    } catch (Exception e) {
                        Toast.makeText(activity, "Aucune application email : contact@editeur.example",
                                Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Fermer", null)
                .show();
    }
}
