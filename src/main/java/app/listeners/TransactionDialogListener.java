/*
 * Acts on the entry picked in an action menu: items holds the menu labels, and the clicked index
 * selects one of them. Kind 0 works on a bank transaction in BanqueActivity: link it to an unpaid
 * rent call, mark it ignored or pending, undo a match, show its details, or ask to delete it. Any
 * other kind works on a tenant document in DocumentsLocataireActivity: view, edit, email, send an
 * insurance reminder, or ask to delete it. The action is chosen by label text, so the labels must
 * match these literals exactly, and an unmatched label falls to deletion.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.R;

import app.model.BankTransaction;
import app.model.DocumentRecord;
import app.model.Lease;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.ShareHelper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import app.text.TextJoiner;

/**
 * Action de l'item sélectionné dans un menu d'actions.
 */
public final class TransactionDialogListener
		implements DialogInterface.OnClickListener {

	/**
	 * 0 selects the bank branch and every other value the document branch; host and target must be
	 * of the types each branch casts to.
	 */
	public final int kind;
	public final app.ui.BaseActivity host;
	/**
	 * Menu labels in display order, indexed by the position passed to onClick.
	 */
	public final ArrayList items;
	public final Object target;

	public TransactionDialogListener(app.ui.BaseActivity activity, ArrayList arrayList, Object obj, int i) {
		this.kind = i;
		this.host = activity;
		this.items = arrayList;
		this.target = obj;
	}

	// Implémentation de DialogInterface.OnClickListener.onClick
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		int kind = this.kind;
		ArrayList arrayList = this.items;
		Object obj = this.target;
		app.ui.BaseActivity host = this.host;
		if (kind != 0) {
			DocumentsLocataireActivity activity = (DocumentsLocataireActivity) host;
			DocumentRecord documentLocataire = (DocumentRecord) obj;
			// The label text, not its position, decides the action, so reordering the menu is
			// harmless but a renamed label reaches the delete branch.
			String str = (String) arrayList.get(i);
			// Fallback MIME type used when the file name gives no guess.
			String defaultType = "*/*";
			if ("Voir".equals(str)) {
				try {
					File file = new File(documentLocataire.filePath);
					if (!file.exists()) {
						Toast.makeText(activity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
					} else {
						// A content URI through the app's FileProvider authority lets another app
						// read this private file.
						Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
						Intent intent = new Intent("android.intent.action.VIEW");
						// The type is guessed from the extension alone; an unknown extension
						// returns null and the fallback is used.
						String contentTypeFor = URLConnection.guessContentTypeFromName(file.getName());
						intent.setDataAndType(uri, contentTypeFor != null ? contentTypeFor : defaultType);
						// The read grant travels with the intent, so the chosen viewer can open
						// the URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(Intent.createChooser(intent, "Voir le document"));
					}
				} catch (Exception unused) {
					// Any exception, such as a path outside the provider's roots or no app to open
					// it, shows this same message.
					Toast.makeText(activity, "Ouverture impossible", Toast.LENGTH_SHORT).show();
				}
			} else if ("Modifier".equals(str)) {
				activity.showDocumentDialog(documentLocataire);
			} else if ("Envoyer par email".equals(str)) {
				try {
					File file2 = new File(documentLocataire.filePath);
					if (!file2.exists()) {
						Toast.makeText(activity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
					} else {
						Uri uri2 = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file2);
						String contentTypeFor2 = URLConnection.guessContentTypeFromName(file2.getName());
						Intent intent2 = new Intent("android.intent.action.SEND");
						intent2.setType(contentTypeFor2 != null ? contentTypeFor2 : defaultType);
						// The document title becomes the mail subject and the file goes as the
						// attached stream.
						intent2.putExtra("android.intent.extra.SUBJECT", documentLocataire.title);
						intent2.putExtra("android.intent.extra.STREAM", uri2);
						intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(Intent.createChooser(intent2, "Envoyer le document"));
					}
				} catch (Exception e2) {
					Toast.makeText(activity, "Erreur : " + e2.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (str.startsWith("\u2709\ufe0f")) {
				// Relance du locataire pour l'attestation d'assurance
				Tenant tenant = activity.getSelectedTenant();
				// With no selected tenant, nothing happens and no message is shown.
				if (tenant != null) {
					String email = tenant.email;
					// A null or empty email stops here with a prompt to fill in the tenant record.
					if (email != null && !email.isEmpty()) {
						StringBuilder builder = new StringBuilder("Bonjour ").append(tenant.firstName)
								.append(",\n\nVotre attestation d'assurance habitation arrive \u00e0 expiration le ");
						// The body is built from the greeting builder, the expiry date in French
						// form (or a placeholder when it is empty) and the closing paragraph.
						String body = TextJoiner.join(documentLocataire.expiryDate.isEmpty() ? "(date inconnue)" : FormatUtils.toFrenchDate(documentLocataire.expiryDate),
								".\n\nMerci de me transmettre votre nouvelle attestation d'assurance habitation couvrant le logement lou\u00e9, conform\u00e9ment \u00e0 vos obligations de locataire (article 7 de la loi du 6 juillet 1989).\n\nCordialement.",
								builder);
						ShareHelper.composeEmail(activity, tenant.email, "Assurance habitation \u2014 attestation \u00e0 transmettre", body);
					} else {
						Toast.makeText(activity, "Email du locataire manquant (renseignez-le dans sa fiche)", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// Unmatched labels land here; deletion runs only if the confirm button is pressed,
				// through DialogActionListener with code 5.
				new AlertDialog.Builder(activity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogActionListener(activity, documentLocataire, 5)).setNegativeButton("Annuler", null).show();
			}
		} else {
			BanqueActivity banqueActivity = (BanqueActivity) host;
			BankTransaction transactionBancaire = (BankTransaction) obj;
			String str3 = (String) arrayList.get(i);
			if (str3.equals("Lier \u00e0 une quittance")) {
				// Only unpaid rent calls are offered; with none, a toast replaces the link dialog.
				ArrayList unpaidRentCalls = banqueActivity.database.listUnpaidQuittances();
				if (unpaidRentCalls.isEmpty()) {
					Toast.makeText(banqueActivity, "Aucun loyer impay\u00e9", Toast.LENGTH_SHORT).show();
				} else {
					View inflate = LayoutInflater.from(banqueActivity).inflate(R.layout.dialog_lier, null);
					TextView textView = (TextView) inflate.findViewById(R.id.tvInfo);
					Spinner spinner = (Spinner) inflate.findViewById(R.id.spQuittances);
					// The header shows date, category and amount so the user can compare the
					// transaction against the rent calls listed below.
					textView.setText(FormatUtils.toFrenchDate(transactionBancaire.date) + "  \u2022  " + transactionBancaire.category + "  \u2022  " + FormatUtils.formatEuro(transactionBancaire.amount));
					ArrayList arrayList2 = new ArrayList();
					Tenant tenant = null;
					Iterator it = unpaidRentCalls.iterator();
					while (it.hasNext()) {
						RentCall citationLoyer = (RentCall) it.next();
						Lease baux = banqueActivity.database.findBail(citationLoyer.leaseId);
						if (baux != null) {
							tenant = banqueActivity.database.findLocataire(baux.tenantId);
						}
						// Each row shows tenant, period and remaining balance. Rows are added in
						// the same order as unpaidRentCalls, and both the list and the spinner go
						// to ConfirmDialogListener together.
						arrayList2.add((tenant == null ? "?" : tenant.getDisplayName()) + " - " + citationLoyer.getPeriodLabel() + " (reste " + FormatUtils.formatEuro(citationLoyer.getBalance()) + ")");
						// Reset after each row, so a rent call whose lease is missing shows "?"
						// instead of the previous tenant's name.
						tenant = null;
					}
					spinner.setAdapter(new ArrayAdapter(banqueActivity, android.R.layout.simple_spinner_dropdown_item, arrayList2));
					new AlertDialog.Builder(banqueActivity).setTitle("Lier \u00e0 une quittance").setView(inflate).setPositiveButton("Lier", new ConfirmDialogListener(banqueActivity, unpaidRentCalls, spinner, transactionBancaire, 0)).setNegativeButton("Annuler", null).show();
				}
			} else if (str3.equals("Marquer comme ignor\u00e9e")) {
				// Stored status strings; "ignoree" and "non_rapprochee" must match the values
				// compared in the details view below.
				transactionBancaire.reconciliationStatus = "ignoree";
				banqueActivity.database.updateTransaction(transactionBancaire);
				banqueActivity.refreshList();
			} else if (str3.equals("Marquer \u00e0 rapprocher")) {
				transactionBancaire.reconciliationStatus = "non_rapprochee";
				banqueActivity.database.updateTransaction(transactionBancaire);
				banqueActivity.refreshList();
			} else if (str3.equals("Annuler le rapprochement")) {
				// The linked rent call gives back what applyMatch added to it.
				RentCall linked = banqueActivity.database.findQuittance(transactionBancaire.matchedId);
				// A missing rent call is skipped, yet the transaction is still unlinked below.
				if (linked != null) {
					// Subtracts the transaction amount, floored at zero. For example, paid 500
					// minus a 300 transaction leaves 200, marked "partiel"; paid 250 minus a 300
					// transaction leaves 0, marked "impaye".
					linked.paidAmount = Math.max(0.0, linked.paidAmount - transactionBancaire.amount);
					// The 0.005 margin counts rounding leftovers under half a cent as nothing
					// paid.
					linked.status = linked.paidAmount > 0.005 ? "partiel" : "impaye";
					banqueActivity.database.updateQuittance(linked);
				}
				transactionBancaire.reconciliationStatus = "non_rapprochee";
				// -1 marks the transaction as having no linked rent call.
				transactionBancaire.matchedId = -1L;
				banqueActivity.database.updateTransaction(transactionBancaire);
				banqueActivity.refreshList();
			} else if (str3.equals("D\u00e9tails")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(banqueActivity).setTitle("Transaction");
				StringBuilder details = new StringBuilder("Date : ");
				details.append(FormatUtils.toFrenchDate(transactionBancaire.date));
				details.append("\nValeur : ");
				details.append(FormatUtils.toFrenchDate(transactionBancaire.label));
				details.append("\nLibell\u00e9 : ");
				details.append(transactionBancaire.category);
				details.append("\nMontant : ");
				FormatUtils.appendEuro(transactionBancaire.amount, details, "\nStatut : ");
				// Any status other than "rapprochee" or "ignoree", including null, is shown as
				// pending.
				builder.setMessage(details.append("rapprochee".equals(transactionBancaire.reconciliationStatus) ? "Rapproch\u00e9e"
						: "ignoree".equals(transactionBancaire.reconciliationStatus) ? "Ignor\u00e9e" : "\u00c0 rapprocher").toString())
						.setPositiveButton("Fermer", null).show();
			} else {
				// Deletion is left to ItemActionDialogListener with code 0, and runs only if the
				// confirm button is pressed.
				new AlertDialog.Builder(banqueActivity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new ItemActionDialogListener(banqueActivity, transactionBancaire, 0)).setNegativeButton("Annuler", null).show();
			}
		}
	}
}
