/*
 * A bank reconciliation screen that lists bank transactions stored in the "transactions" table and
 * imports statement files. A PDF is parsed by an ImportTask on a background thread while a
 * blocking dialog is shown; other files are parsed inline by BankStatementParser. Parsed rows are
 * stored by insertImported. autoReconcile then scores each positive, unreconciled transaction
 * against unpaid rent receipts, and applyMatch marks both sides as paid and matched. refreshList
 * reloads the whole table, replaces the list the adapter reads, and recomputes the summary line;
 * each change path ends with it. Clicks are routed to listener objects that carry an action code
 * and this activity.
 */
package com.elrara.bailliko;

import app.model.BankTransaction;
import app.model.Lease;
import app.model.RentCall;
import app.model.Tenant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;

import app.util2.BankStatementParser;
import app.util2.FormatUtils;
import app.util2.ImportTask;
import app.util2.StatementParser;
import app.util2.ThemeHelper;

import java.io.InputStream;
import java.util.ArrayList;

import app.listeners.ActionClickListener;
import app.listeners.BanqueDialogClickListener;
import app.listeners.ItemActionListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.ViewActionClickListener;

import app.db.BailDatabase;

public class BanqueActivity extends BaseActivity {

    public static final int INITIAL_STATE;

    /**
     * onActivityResult ignores any result that does not carry this request code.
     */
    private static final int REQUEST_PDF_IMPORT = 1001;

    /**
     * The transactions list is null until the first refreshList, which is why getCount checks for
     * null.
     */
    public BailDatabase database;
    public ArrayList<BankTransaction> transactions;
    public BaseAdapter adapter;
    public TextView statsView;

    static {
        INITIAL_STATE = 0;
    }

    /** Écran et fenêtre d'attente d'un import PDF, fermée à la fin de l'analyse. */
    public static final class ImportProgress {
        public final BanqueActivity activity;
        public final AlertDialog dialog;

        public ImportProgress(BanqueActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_banque);
        setTitle("Rapprochement bancaire");

        database = new BailDatabase(this);
        statsView = findViewById(R.id.tvStats);

        ListView listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            // The null check covers layout passes that run before refreshList has assigned the
            // list.
            @Override public int getCount() { return transactions == null ? 0 : transactions.size(); }
            @Override public Object getItem(int i) { return transactions.get(i); }
            // The database id is used as the item id, so click handlers receive a stable row id
            // rather than a position.
            @Override public long getItemId(int i) { return transactions.get(i).transactionId; }
            @Override public View getView(int i, View convertView, ViewGroup parent) {
                // Recycles convertView when one is given and inflates a row only otherwise.
                View v = convertView == null
                    ? LayoutInflater.from(BanqueActivity.this).inflate(R.layout.item_transaction, parent, false)
                    : convertView;
                BankTransaction tx = transactions.get(i);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(FormatUtils.toFrenchDate(tx.date) + "  -  " + tx.category);
                // Any status other than "rapprochee" or "ignoree", including null or
                // "non_rapprochee", is shown as still to reconcile.
                String statut = "rapprochee".equals(tx.reconciliationStatus) ? "Rapprochée"
                    : "ignoree".equals(tx.reconciliationStatus) ? "Ignorée" : "À rapprocher";
                // For matched rows, the code follows receipt to lease to tenant and appends the
                // tenant and period. A missing tenant leaves the name empty before the " - ".
                // These are database queries for each row rendered.
                if ("rapprochee".equals(tx.reconciliationStatus) && tx.matchedId > 0) {
                    RentCall q = database.findQuittance(tx.matchedId);
                    if (q != null) {
                        Lease bail = database.findBail(q.leaseId);
                        Tenant loc = bail == null ? null : database.findLocataire(bail.tenantId);
                        String quoi = (loc == null ? "" : loc.getDisplayName()) + " - " + q.getPeriodLabel();
                        statut += " : " + quoi;
                    }
                }
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(statut);
                TextView montant = v.findViewById(R.id.tvMontant);
                // Zero counts as a credit, so it is shown with a "+" and in green. Negative
                // amounts get no added sign here.
                montant.setText((tx.amount >= 0 ? "+" : "") + FormatUtils.formatEuro(tx.amount));
                montant.setTextColor(tx.amount >= 0 ? 0xFF2E7D32 : 0xFFC62828);
                ((TextView) v.findViewById(R.id.tvStatut)).setText(
                    "rapprochee".equals(tx.reconciliationStatus) ? "✓" :
                    "ignoree".equals(tx.reconciliationStatus) ? "-" : "?");
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemActionListener(1, this));

        ((Button) findViewById(R.id.btnImport)).setOnClickListener(new ScreenActionClickListener(0, this));
        findViewById(R.id.btnRapprocher).setOnClickListener(new ActionClickListener(1, this));
        findViewById(R.id.btnEffacer).setOnClickListener(new ViewActionClickListener(2, this));

        refreshList();
    }

    // === Import d'un releve bancaire (PDF ou fichier texte) ===

    @SuppressWarnings("deprecation")

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful import result that carries an Intent is handled.
        if (requestCode != REQUEST_PDF_IMPORT || resultCode != RESULT_OK || data == null) return;
        Uri uri = data.getData();
        try {
            // Un PDF est analyse en arriere-plan ; les autres fichiers
            // sont lus directement ici
            if (isPdfUri(uri)) {
                // Petite fenetre non annulable pendant l'analyse
                AlertDialog progress = new AlertDialog.Builder(this)
                    .setMessage("Analyse du relevé PDF en cours…")
                    .setCancelable(false)
                    .show();
                // Le texte affiche par « Voir le texte lu » remplace
                // toujours celui de l'import precedent
                StatementParser.lastSummary = "";
                // Both static fields are cleared before the worker thread starts, so the "Voir le
                // texte lu" button shows only this import's text.
                StatementParser.lastText = "";
                // The method returns at once; the dialog stays open until the import task ends it.
                new Thread(new ImportTask(this, uri, new ImportProgress(this, progress), 0)).start();
                return;
            }
            // A non-PDF file is parsed on the UI thread. try-with-resources closes the stream, and
            // any failure ends in the error toast.
            BankStatementParser.ParseResult result;
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                result = BankStatementParser.parseStatement(is);
            }
            // An empty suffix is what insertImported uses to choose the plain-file error message.
            insertImported(result, "");
        } catch (Exception e) {
            Toast.makeText(this, "Erreur d'import : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** true si l'uri pointe vers un fichier PDF : vérifie d'abord l'en-tête
     *  binaire (%PDF-) — le type MIME n'est pas toujours fiable
     *  selon l'application émettrice — et en dernier recours le MIME
     *  reçu ou l'extension du nom du fichier. */
    public final boolean isPdfUri(Uri uri) {
        // Reads up to 5 bytes in a loop, because read may return fewer than requested. A file
        // shorter than 5 bytes fails the signature test.
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in != null) {
                byte[] sig = new byte[5];
                int n = 0;
                int r;
                while (n < sig.length && (r = in.read(sig, n, sig.length - n)) > 0) n += r;
                in.close();
                if (n == sig.length && sig[0] == '%' && sig[1] == 'P' && sig[2] == 'D'
                    && sig[3] == 'F' && sig[4] == '-') return true;
            }
        } catch (Exception ignored) {
        }
        // The fallbacks run only when the signature check did not match: first the provider's MIME
        // type, then a case-insensitive ".pdf" display name.
        try {
            if ("application/pdf".equals(getContentResolver().getType(uri))) return true;
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) {
                            String name = c.getString(idx);
                            if (name != null && name.toLowerCase().endsWith(".pdf")) return true;
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Enregistre les transactions lues, lance le rapprochement auto si
    // l'option est active, affiche le resume (et une boite d'erreur
    // explicite si rien n'a ete reconnu).
    public final void insertImported(BankStatementParser.ParseResult result, String suffix) {
        // Rows arrive as Objects and are cast to BankTransaction. The date goes to date_op, label
        // to date_valeur, and category to libelle.
        for (Object row : result.rows) {
            BankTransaction tx = (BankTransaction) row;
            ContentValues values = new ContentValues();
            values.put("date_op", tx.date);
            values.put("date_valeur", tx.label);
            values.put("libelle", tx.category);
            values.put("montant", Double.valueOf(tx.amount));
            values.put("statut", tx.reconciliationStatus);
            values.put("quittance_id", Long.valueOf(tx.matchedId));
            values.put("notes", tx.notes);
            // Each row is a separate insert with no enclosing database transaction, so a failure
            // part way through keeps the rows already written.
            database.getWritableDatabase().insert("transactions", null, values);
        }
        // Auto-reconciliation is on when the preference is absent. It is skipped when nothing was
        // imported, and otherwise scans every pending transaction in the table, not only the new
        // ones.
        if (getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("rappro_auto", true)
            && !result.rows.isEmpty()) {
            int auto = autoReconcile();
            refreshList();
            if (auto > 0) {
                Toast.makeText(this, auto + " transaction(s) rapprochée(s) automatiquement", Toast.LENGTH_LONG).show();
            }
        }
        // Refreshes unconditionally, so the new rows also appear when auto-reconciliation is off.
        refreshList();
        // For example, 12 rows with 3 skipped and an empty suffix give "12 transaction(s)
        // importée(s) (3 ligne(s) ignorée(s))".
        Toast.makeText(this, result.rows.size() + " transaction(s) importée(s)" + suffix
            + (result.skipped > 0 ? " (" + result.skipped + " ligne(s) ignorée(s))" : ""),
            Toast.LENGTH_LONG).show();
        if (result.rows.isEmpty()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this)
                .setTitle("Format non reconnu");
            String message;
            // A non-empty suffix marks the PDF path, which adds a button to view the extracted
            // text.
            if (!suffix.isEmpty()) {
                message = "PDF analysé (" + StatementParser.lastSummary + ") mais aucune opération reconnue.\n\n"
                    + "Vérifiez qu'il s'agit d'un vrai relevé d'opérations (pas un RIB ni un récapitulatif),"
                    + " avec dates et montants visibles sur chaque ligne.";
                ab.setNeutralButton("Voir le texte lu", new BanqueDialogClickListener(this, 0));
            } else {
                message = "Aucune opération trouvée : chaque ligne doit comporter une date chiffrée"
                    + " (JJ/MM/AAAA), un libellé et un montant.";
            }
            ab.setMessage(message)
                .setPositiveButton("OK", null)
                .show();
        }
    }

    // === Rapprochement ===
    // Associe automatiquement transaction <-> quittance selon montant,
    // nom du locataire et période

    public final int autoReconcile() {
        // Unpaid receipts are loaded once, and each matched receipt is removed from the list, so a
        // receipt takes at most one transaction per run. Pending transactions come oldest first,
        // so earlier payments claim receipts first.
        ArrayList<RentCall> unpaid = database.listUnpaidQuittances();
        ArrayList<BankTransaction> pending = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase()
            .query("transactions", null, "statut=?", new String[]{"non_rapprochee"}, null, null, "date_op ASC");
        while (cursor.moveToNext()) {
            pending.add(BailDatabase.transactionFromCursor(cursor));
        }
        cursor.close();
        int matched = 0;
        for (BankTransaction tx : pending) {
            // Debits and zero amounts are never matched.
            if (tx.amount <= 0) continue;
            String label = FormatUtils.normalizeForSearch(tx.category);
            int txMonth, txYear;
            // Month and year are read by position from a date laid out as YYYY-MM-DD. If parsing
            // fails, both become 0.
            try { txMonth = Integer.parseInt(tx.date.substring(5, 7)); txYear = Integer.parseInt(tx.date.substring(0, 4)); }
            catch (Exception ignored) { txMonth = 0; txYear = 0; }
            RentCall best = null;
            int bestScore = 0;
            for (RentCall q : unpaid) {
                // The amount must equal the receipt's remaining balance to within one cent.
                if (Math.abs(q.getBalance() - tx.amount) > 0.01) continue;
                int score = 3; // montant exact = signal fort
                Lease bail = database.findBail(q.leaseId);
                Tenant loc = bail == null ? null : database.findLocataire(bail.tenantId);
                if (loc != null) {
                    String n1 = FormatUtils.normalizeForSearch(loc.lastName);
                    String n2 = FormatUtils.normalizeForSearch(loc.firstName);
                    // A last name found in the label adds 3; otherwise a first name adds 2. Names
                    // of two characters or fewer never count.
                    if (!n1.isEmpty() && n1.length() > 2 && label.contains(n1)) score += 3;
                    else if (!n2.isEmpty() && n2.length() > 2 && label.contains(n2)) score += 2;
                }
                // A receipt for the same month and year as the transaction adds 1.
                if (q.month == txMonth && q.year == txYear) score += 1;
                // The comparison is strict, so on a tie the receipt that comes first in the unpaid
                // list wins.
                if (score > bestScore) { bestScore = score; best = q; }
            }
            // The threshold is 4, so an exact amount alone (3) is not enough. Amount plus period
            // gives 4 and matches; amount, last name and period give 7.
            if (best != null && bestScore >= 4) {
                applyMatch(best, tx);
                unpaid.remove(best);
                matched++;
            }
        }
        return matched;
    }

    public final void applyMatch(RentCall q, BankTransaction tx) {
        // The paid amount is capped at the total. For example, total 650, already paid 0 and a
        // transfer of 650 give paid 650 and status "paye"; anything more than half a cent short is
        // "partiel".
        q.paidAmount = Math.min(q.totalAmount, q.paidAmount + tx.amount);
        q.status = q.paidAmount >= q.totalAmount - 0.005 ? "paye" : "partiel";
        if (q.isPaid()) q.paidAmount = q.totalAmount; // tolère un écart d'un centime
        q.paymentDate = tx.date;
        // "Virement" is filled in only when no payment method is set.
        if (q.paymentMethod == null || q.paymentMethod.isEmpty()) q.paymentMethod = "Virement";
        // The receipt is saved before the transaction is marked as matched to it.
        database.updateQuittance(q);
        tx.reconciliationStatus = "rapprochee";
        tx.matchedId = q.id;
        database.updateTransaction(tx);
    }

    public final void refreshList() {
        ArrayList<BankTransaction> list = new ArrayList<>();
        // The whole table is reloaded each time, newest date first, with id breaking ties.
        Cursor cursor = database.getReadableDatabase()
            .query("transactions", null, null, null, null, null, "date_op DESC, id DESC");
        while (cursor.moveToNext()) {
            list.add(BailDatabase.transactionFromCursor(cursor));
        }
        cursor.close();
        // The field is replaced before notifying, so the adapter reads the new list on its next
        // pass.
        transactions = list;
        adapter.notifyDataSetChanged();
        int rappro = 0;
        int ignorees = 0;
        for (BankTransaction t : transactions) {
            if ("rapprochee".equals(t.reconciliationStatus)) rappro++;
            else if ("ignoree".equals(t.reconciliationStatus)) ignorees++;
        }
        // The count still to process excludes reconciled and ignored rows. For example, 10 rows
        // with 6 reconciled and 1 ignored show 3 still to process.
        statsView.setText(transactions.size() + " transaction(s)  •  " + rappro + " rapprochée(s)  •  "
            + (transactions.size() - rappro - ignorees) + " à traiter");
    }
}
