/*
 * Keeps a rental-management data set in one SQLite file and maps its rows to and from the
 * app.model classes. onCreate builds the whole schema on a new install, and onUpgrade adds tables
 * and columns step by step, keyed on the stored version. The public query, insert, update and
 * delete methods open the database through getReadableDatabase or getWritableDatabase and hand
 * cursors to the static fromCursor mappers or take ContentValues from the static Values builders.
 * Those mappers read columns either by position, which depends on table column order, or by name
 * with empty or zero fallbacks. exportJson dumps the tables, and deleteAllData and the restore
 * preparation run on the same helper, so the upgrade blocks must stay safe to re-run.
 */
package app.db;

import app.model.Bailleur;
import app.model.BankTransaction;
import app.model.Contact;
import app.model.Depense;
import app.model.Diagnostic;
import app.model.Document;
import app.model.Document2;
import app.model.DocumentProspect;
import app.model.DocumentRecord;
import app.model.EdlDetail;
import app.model.EtatLieux;
import app.model.Expense;
import app.model.Garant;
import app.model.InsurancePolicy;
import app.model.Invoice;
import app.model.Lease;
import app.model.LeaseDetails;
import app.model.MeterReading;
import app.model.Memo;
import app.model.Occupant;
import app.model.Party;
import app.model.Property;
import app.model.Prospect;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.RentPayment;
import app.model.RentRevision;
import app.model.Tenant;
import app.model.UtilityBill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.FormatUtils;

/**
 * All persistent state lives in the SQLite file; the helper holds no mutable fields of its own, so
 * one instance can serve every caller that shares its Context.
 */
public final class BailDatabase extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares DB_VERSION with the version stored in the file: a lower stored
     * version triggers onUpgrade with that value as o. A new upgrade block guarded by o<33 would
     * run on existing installs only once this constant is raised to 33. A new install runs
     * onCreate instead.
     */
    private static final String DB_NAME = "bailliko.db"; private static final int DB_VERSION = 32;
    /**
     * The null factory selects the default cursors. The file is not opened here; onCreate or
     * onUpgrade run on the first getReadableDatabase or getWritableDatabase call.
     */
    public BailDatabase(Context c) { super(c, DB_NAME, null, DB_VERSION); }
    /**
     * Runs once, on an empty file, and creates the final schema directly without going through
     * onUpgrade. The column order written here fixes the positions that the fromCursor mappers
     * read with getLong(0), readStringAt(c,1) and so on. A new column must therefore go at the end
     * of its table, in the same place the matching ALTER TABLE in onUpgrade would append it.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        // bienFromCursor reads positions 0 to 20 in this order. The upgrade blocks append archive,
        // id_fiscal, regime, sci_nom, annonce_titre, annonce_texte, prix_acquisition,
        // valeur_venale and date_acquisition in this same sequence, so an upgraded table lines up
        // with a newly created one.
        db.execSQL("CREATE TABLE biens(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,type TEXT,adresse TEXT,cp TEXT,ville TEXT,surface REAL,nb_pieces INTEGER,loyer_base REAL,charges_base REAL,depot_garantie REAL,description TEXT,archive INTEGER DEFAULT 0,id_fiscal TEXT DEFAULT '',regime TEXT DEFAULT 'PRIVE',sci_nom TEXT DEFAULT '',annonce_titre TEXT DEFAULT '',annonce_texte TEXT DEFAULT '',prix_acquisition REAL DEFAULT 0,valeur_venale REAL DEFAULT 0,date_acquisition TEXT DEFAULT '')");
        // archive and then civilite are appended by the o<12 and o<28 blocks in the same order,
        // which is why locataireFromCursor reads civilite at position 7 only when the cursor has
        // more than seven columns.
        db.execSQL("CREATE TABLE locataires(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,prenom TEXT,email TEXT,telephone TEXT,adresse TEXT,archive INTEGER DEFAULT 0,civilite TEXT DEFAULT '')");
        // bailFromCursor reads all 17 columns by position. statut and archive drive sumActiveRent
        // and listActiveBaux, which keep rows whose statut is 'actif' and whose archive is 0 or
        // NULL.
        db.execSQL("CREATE TABLE baux(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,locataire_id INTEGER,type_bail TEXT,date_debut TEXT,date_fin TEXT,loyer_mensuel REAL,charges_mensuelles REAL,depot_garantie REAL,jour_paiement INTEGER,trim_ref INTEGER,annee_ref INTEGER,irl_ref REAL,date_derniere_revision TEXT,statut TEXT,notes TEXT,archive INTEGER DEFAULT 0)");
        // The last five columns, elec_hc to energie, are appended by the o<9 block.
        // etatLieuxFromCursor reads positions 14 to 18 only when the cursor has more than 18
        // columns.
        db.execSQL("CREATE TABLE etats_lieux(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,type TEXT,date_etat TEXT,releve_eau TEXT,releve_elec TEXT,releve_gaz TEXT,sejour TEXT,cuisine TEXT,chambres TEXT,sdb TEXT,wc TEXT,exterieur TEXT,observations TEXT,elec_hc TEXT,num_elec TEXT,eau_chaude TEXT,num_gaz TEXT,energie TEXT)");
        // No unique constraint exists here. saveEdlDetail treats (edl_id, piece, element) as the
        // key, so duplicate triples can exist if rows are inserted by other paths. nombre and
        // revetement sit at 7 and 8 after the o<10 block.
        db.execSQL("CREATE TABLE edl_details(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,piece TEXT,element TEXT,etat TEXT,fonctionnement TEXT,descriptif TEXT,nombre TEXT,revetement TEXT)");
        db.execSQL("CREATE TABLE pieces_perso(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,nom TEXT,modele TEXT)");
        // The unpaid queries test statut against 'paye' and compute the balance as total minus
        // montant_paye. date_envoi at position 13 is appended by the o<27 block.
        db.execSQL("CREATE TABLE quittances(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,annee INTEGER,mois INTEGER,loyer REAL,charges REAL,total REAL,date_emission TEXT,date_paiement TEXT,statut TEXT,montant_paye REAL,mode_paiement TEXT,notes TEXT,date_envoi TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE relances(id INTEGER PRIMARY KEY AUTOINCREMENT,quittance_id INTEGER,niveau INTEGER,date_envoi TEXT,moyen TEXT,objet TEXT,message TEXT)");
        db.execSQL("CREATE TABLE transactions(id INTEGER PRIMARY KEY AUTOINCREMENT,date_op TEXT,date_valeur TEXT,libelle TEXT,montant REAL,statut TEXT,quittance_id INTEGER,notes TEXT)");
        db.execSQL("CREATE TABLE documents(id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,ref_id INTEGER,titre TEXT,chemin TEXT,date_creation TEXT)");
        // irl_custom has an id column at position 0, so listIrlCustom reads annee, trimestre and
        // valeur at positions 1 to 3.
        db.execSQL("CREATE TABLE irl_custom(id INTEGER PRIMARY KEY AUTOINCREMENT,annee INTEGER,trimestre INTEGER,valeur REAL)");
        // The composite key (annee, trimestre) allows one value per quarter. replaceIrlOfficial
        // inserts with CONFLICT_REPLACE, so a repeated quarter in its input keeps the last value
        // given.
        db.execSQL("CREATE TABLE irl_official(annee INTEGER NOT NULL,trimestre INTEGER NOT NULL,valeur REAL NOT NULL,PRIMARY KEY(annee,trimestre))");
        db.execSQL("CREATE TABLE depenses(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,date TEXT,categorie TEXT,libelle TEXT,montant REAL,prestataire TEXT,mode_paiement TEXT,notes TEXT,justificatif TEXT DEFAULT '')");
        // The UNIQUE constraint on nom is what lets insertPrestataire and the o<16 backfill ignore
        // duplicate names instead of failing.
        db.execSQL("CREATE TABLE prestataires(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE)");
        db.execSQL("CREATE TABLE photos_edl(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,piece TEXT,chemin TEXT,date_ajout TEXT)");
        // depotGarantieFromCursor reads date_versement at position 8. The o<15 block appends it
        // there on upgraded files.
        db.execSQL("CREATE TABLE depots_garantie(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,montant_initial REAL,montant_restitue REAL,retenues REAL,motif TEXT,date_restitution TEXT,notes TEXT,date_versement TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE regularisations(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,annee INTEGER,provisions REAL,charges_reelles REAL,date_regul TEXT,notes TEXT)");
        // jour_prelevement has no default in a new schema, while the o<6 upgrade adds it with
        // DEFAULT 1. empruntValues writes it explicitly on each insert or update, so the default
        // only matters for rows written by other paths.
        db.execSQL("CREATE TABLE emprunts(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,nom TEXT,montant REAL,taux_annuel REAL,duree_mois INTEGER,date_debut TEXT,assurance_mensuelle REAL,notes TEXT,jour_prelevement INTEGER)");
        db.execSQL("CREATE TABLE bailleurs(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,adresse TEXT,email TEXT,telephone TEXT,siret TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE indivision(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,bailleur_id INTEGER,quote_part REAL)");
        db.execSQL("CREATE TABLE inventaire(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,piece TEXT,designation TEXT,quantite INTEGER,valeur REAL,etat TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE photos_inventaire(id INTEGER PRIMARY KEY AUTOINCREMENT,inventaire_id INTEGER,chemin TEXT,date_ajout TEXT)");
        db.execSQL("CREATE TABLE documents_locataire(id INTEGER PRIMARY KEY AUTOINCREMENT,locataire_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE documents_bien(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE prospects(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,prenom TEXT,email TEXT,telephone TEXT,bien_id INTEGER,budget_max REAL,date_contact TEXT,statut TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE documents_prospect(id INTEGER PRIMARY KEY AUTOINCREMENT,prospect_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");
        // listGarants reads the columns up to type_garant by position and the rest by name,
        // because upgraded tables may hold ref_contrat, type_engagement and duree_engagement in a
        // different order.
        db.execSQL("CREATE TABLE garants(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,nom TEXT,adresse TEXT,email TEXT,telephone TEXT,type_garant TEXT,ref_contrat TEXT DEFAULT '',montant_max REAL,notes TEXT,type_engagement TEXT,duree_engagement TEXT)");
        // bail_id UNIQUE allows one contract row per lease; a second insert for the same lease
        // fails. findContrat reads every column by name, so column order does not matter for this
        // table.
        db.execSQL("CREATE TABLE contrat(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER UNIQUE," + "type_contrat TEXT,b_nom TEXT,b_qualite TEXT,b_denomination TEXT,b_sci TEXT,b_adresse TEXT,b_email TEXT,b_tel TEXT," + "mandataire TEXT,m_nom TEXT,m_denomination TEXT,m_adresse TEXT,m_activite TEXT,m_carte TEXT," + "garant_nom TEXT,locataires TEXT," + "log_adresse TEXT,log_id_fiscal TEXT,log_habitat TEXT,log_propriete TEXT,log_periode TEXT,log_surface REAL," + "log_nb_pieces INTEGER,log_autres TEXT,log_equipements TEXT," + "log_chauffage TEXT,log_chauffage_prec TEXT,log_ecs TEXT,log_ecs_prec TEXT," + "destination TEXT,servitude_rp TEXT,acc_cave TEXT,acc_parking TEXT,acc_garage TEXT,acc_autres TEXT," + "communs TEXT,communs_autres TEXT,tic TEXT,dpe_classe TEXT," + "date_effet TEXT,duree_texte TEXT,duree_mois INTEGER,motif_duree TEXT," + "loyer REAL,zt_decret TEXT,loyer_ref REAL,loyer_ref_maj REAL,complement TEXT,dernier_loyer TEXT," + "revision_date TEXT,revision_irl TEXT," + "charges_mode TEXT,charges REAL,charges_rev_forfait TEXT,contrib_montant REAL,contrib_justif TEXT," + "ass_coloc TEXT,ass_coloc_an REAL,ass_coloc_mois REAL," + "pay_periodicite TEXT,pay_terme TEXT,pay_date TEXT,pay_lieu TEXT,renouveau TEXT,dpe_depenses TEXT," + "travaux_a TEXT,travaux_b TEXT,travaux_c TEXT,depot REAL," + "hono_agence TEXT,hono_plaf_visite REAL,hono_plaf_edl REAL,hono_b_visite REAL,hono_b_edl REAL,hono_b_autres TEXT,hono_l_visite REAL,hono_l_edl REAL," + "conditions TEXT,annexes TEXT,lieu_sig TEXT,date_sig TEXT,garantie TEXT DEFAULT '')");
        // fait holds 0 or 1. listRappels sorts on it before the date, so open reminders (0) come
        // before completed ones.
        db.execSQL("CREATE TABLE rappels(id INTEGER PRIMARY KEY AUTOINCREMENT,titre TEXT,date_rappel TEXT,notes TEXT,fait INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE checklist(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,phase TEXT,item TEXT,fait INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE compteurs(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,type TEXT,date_releve TEXT,index_val REAL,notes TEXT)");
        db.execSQL("CREATE TABLE diagnostics(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,type TEXT,date_realisation TEXT,date_expiration TEXT,reference TEXT,organisme TEXT,notes TEXT)");
        db.execSQL("CREATE TABLE conges(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,sens TEXT,motif TEXT,date_notification TEXT,preavis_mois INTEGER,date_effet TEXT,notes TEXT)");
    }
    /**
     * Each block runs when the stored version o is below its threshold, in ascending order. An
     * upgrade from 20, for example, runs the o<21 through o<32 blocks in sequence. n is not read.
     * Every block tolerates a re-run: CREATE TABLE IF NOT EXISTS does nothing when the table
     * exists, and each ALTER TABLE ADD COLUMN, which throws when the column is already there, sits
     * in its own try whose exception is dropped. prepareRestore relies on this by calling
     * onUpgrade with o=0 on a current schema.
     */
    @Override public void onUpgrade(SQLiteDatabase db,int o,int n){
        // depenses is created here with justificatif already present. On files that pass through
        // this block, the o<17 ALTER later throws inside its try and is ignored.
        if(o<2){db.execSQL("CREATE TABLE IF NOT EXISTS depenses(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,date TEXT,categorie TEXT,libelle TEXT,montant REAL,prestataire TEXT,mode_paiement TEXT,notes TEXT,justificatif TEXT DEFAULT '')");db.execSQL("CREATE TABLE IF NOT EXISTS photos_edl(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,piece TEXT,chemin TEXT,date_ajout TEXT)");}
        // depots_garantie is created without date_versement; the o<15 block appends it as the
        // ninth column, where depotGarantieFromCursor expects it.
        if(o<3){db.execSQL("CREATE TABLE IF NOT EXISTS depots_garantie(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,montant_initial REAL,montant_restitue REAL,retenues REAL,motif TEXT,date_restitution TEXT,notes TEXT)");db.execSQL("CREATE TABLE IF NOT EXISTS regularisations(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,annee INTEGER,provisions REAL,charges_reelles REAL,date_regul TEXT,notes TEXT)");}
        // These three statements have no try, but IF NOT EXISTS keeps them from failing on a
        // re-run. emprunts here lacks jour_prelevement, which the o<6 block appends at position 9.
        if(o<4){db.execSQL("CREATE TABLE IF NOT EXISTS emprunts(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,nom TEXT,montant REAL,taux_annuel REAL,duree_mois INTEGER,date_debut TEXT,assurance_mensuelle REAL,notes TEXT)");db.execSQL("CREATE TABLE IF NOT EXISTS bailleurs(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,adresse TEXT,email TEXT,telephone TEXT,siret TEXT,notes TEXT)");db.execSQL("CREATE TABLE IF NOT EXISTS indivision(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,bailleur_id INTEGER,quote_part REAL)");}
        if(o<5){db.execSQL("CREATE TABLE IF NOT EXISTS inventaire(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,piece TEXT,designation TEXT,quantite INTEGER,valeur REAL,etat TEXT,notes TEXT)");}
        // The ALTER is wrapped because on a table created by onCreate the column already exists;
        // the CREATE after it still runs either way.
        if(o<6){try{db.execSQL("ALTER TABLE emprunts ADD COLUMN jour_prelevement INTEGER DEFAULT 1");}catch(Exception e){}db.execSQL("CREATE TABLE IF NOT EXISTS photos_inventaire(id INTEGER PRIMARY KEY AUTOINCREMENT,inventaire_id INTEGER,chemin TEXT,date_ajout TEXT)");}
        // garants is created with every column, so on this path the later o<8 and o<31 ALTERs
        // throw inside their tries and leave the table unchanged.
        if(o<7){db.execSQL("CREATE TABLE IF NOT EXISTS documents_locataire(id INTEGER PRIMARY KEY AUTOINCREMENT,locataire_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");db.execSQL("CREATE TABLE IF NOT EXISTS garants(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,nom TEXT,adresse TEXT,email TEXT,telephone TEXT,type_garant TEXT,ref_contrat TEXT DEFAULT '',montant_max REAL,notes TEXT,type_engagement TEXT,duree_engagement TEXT)");}
        // These defaults match the values listGarants substitutes for empty strings, so rows from
        // before and after the upgrade read the same way.
        if(o<8){try{db.execSQL("ALTER TABLE garants ADD COLUMN type_engagement TEXT DEFAULT 'Caution solidaire'");}catch(Exception e){}try{db.execSQL("ALTER TABLE garants ADD COLUMN duree_engagement TEXT DEFAULT 'Durée indéterminée'");}catch(Exception e){}}
        // The five etats_lieux columns are appended in the order etatLieuxFromCursor reads them at
        // 14 to 18. Each statement has its own try, so one existing column does not stop the rest.
        // edl_details is created here without nombre and revetement.
        if(o<9){try{db.execSQL("ALTER TABLE etats_lieux ADD COLUMN elec_hc TEXT");}catch(Exception e){}try{db.execSQL("ALTER TABLE etats_lieux ADD COLUMN num_elec TEXT");}catch(Exception e){}try{db.execSQL("ALTER TABLE etats_lieux ADD COLUMN eau_chaude TEXT");}catch(Exception e){}try{db.execSQL("ALTER TABLE etats_lieux ADD COLUMN num_gaz TEXT");}catch(Exception e){}try{db.execSQL("ALTER TABLE etats_lieux ADD COLUMN energie TEXT");}catch(Exception e){}try{db.execSQL("CREATE TABLE IF NOT EXISTS edl_details(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,piece TEXT,element TEXT,etat TEXT,fonctionnement TEXT,descriptif TEXT)");}catch(Exception e){}}
        // Besides adding the two columns, this block rewrites stored element labels to the current
        // wording so that saveEdlDetail, which matches on the exact element text, updates these
        // rows instead of adding new ones. The vasque labels change only in the rooms 'Salle de
        // bain' and 'WC'.
        if(o<10){try{db.execSQL("ALTER TABLE edl_details ADD COLUMN nombre TEXT");}catch(Exception e){}try{db.execSQL("ALTER TABLE edl_details ADD COLUMN revetement TEXT");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Mur' WHERE element='Murs'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Porte, Huisseries' WHERE element='Porte et huisseries'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Vigik / Badge immeuble' WHERE element='Vigik / Badge'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Robinetterie vasque' WHERE piece IN ('Salle de bain','WC') AND element='Robinetterie'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Évacuation vasque' WHERE piece IN ('Salle de bain','WC') AND element='Évacuation'");}catch(Exception e){}}
        // The kitchen label rewrites apply only where piece is 'Cuisine'. The same statements are
        // repeated by the method near the end of the class so they can be applied outside an
        // upgrade.
        if(o<11){try{db.execSQL("CREATE TABLE IF NOT EXISTS pieces_perso(id INTEGER PRIMARY KEY AUTOINCREMENT,edl_id INTEGER,nom TEXT,modele TEXT)");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Plaque de cuisson (gaz, induction...)' WHERE piece='Cuisine' AND element='Cuisson'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Four (gaz, électrique...)' WHERE piece='Cuisine' AND element='Four'");}catch(Exception e){}try{db.execSQL("UPDATE edl_details SET element='Placard de cuisine aménagée' WHERE piece='Cuisine' AND element='Placard / Rangement'");}catch(Exception e){}}
        // Rows present before this block get archive 0 from the default. The queries also wrap
        // archive in IFNULL(archive,0) so a NULL value counts as not archived.
        if(o<12){try{db.execSQL("ALTER TABLE biens ADD COLUMN archive INTEGER DEFAULT 0");}catch(Exception e){}try{db.execSQL("ALTER TABLE locataires ADD COLUMN archive INTEGER DEFAULT 0");}catch(Exception e){}try{db.execSQL("ALTER TABLE baux ADD COLUMN archive INTEGER DEFAULT 0");}catch(Exception e){}}
        // The column list must stay identical to the one in onCreate, because findContrat and
        // contratValues use the same names. garantie is already in it, so the o<30 ALTER is a
        // no-op on this path.
        if(o<13){try{db.execSQL("CREATE TABLE IF NOT EXISTS contrat(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER UNIQUE,"+"type_contrat TEXT,b_nom TEXT,b_qualite TEXT,b_denomination TEXT,b_sci TEXT,b_adresse TEXT,b_email TEXT,b_tel TEXT,"+"mandataire TEXT,m_nom TEXT,m_denomination TEXT,m_adresse TEXT,m_activite TEXT,m_carte TEXT,"+"garant_nom TEXT,locataires TEXT,"+"log_adresse TEXT,log_id_fiscal TEXT,log_habitat TEXT,log_propriete TEXT,log_periode TEXT,log_surface REAL,"+"log_nb_pieces INTEGER,log_autres TEXT,log_equipements TEXT,"+"log_chauffage TEXT,log_chauffage_prec TEXT,log_ecs TEXT,log_ecs_prec TEXT,"+"destination TEXT,servitude_rp TEXT,acc_cave TEXT,acc_parking TEXT,acc_garage TEXT,acc_autres TEXT,"+"communs TEXT,communs_autres TEXT,tic TEXT,dpe_classe TEXT,"+"date_effet TEXT,duree_texte TEXT,duree_mois INTEGER,motif_duree TEXT,"+"loyer REAL,zt_decret TEXT,loyer_ref REAL,loyer_ref_maj REAL,complement TEXT,dernier_loyer TEXT,"+"revision_date TEXT,revision_irl TEXT,"+"charges_mode TEXT,charges REAL,charges_rev_forfait TEXT,contrib_montant REAL,contrib_justif TEXT,"+"ass_coloc TEXT,ass_coloc_an REAL,ass_coloc_mois REAL,"+"pay_periodicite TEXT,pay_terme TEXT,pay_date TEXT,pay_lieu TEXT,renouveau TEXT,dpe_depenses TEXT,"+"travaux_a TEXT,travaux_b TEXT,travaux_c TEXT,depot REAL,"+"hono_agence TEXT,hono_plaf_visite REAL,hono_plaf_edl REAL,hono_b_visite REAL,hono_b_edl REAL,hono_b_autres TEXT,hono_l_visite REAL,hono_l_edl REAL,"+"conditions TEXT,annexes TEXT,lieu_sig TEXT,date_sig TEXT,garantie TEXT DEFAULT '')");}catch(Exception e){}}
        if(o<14){try{db.execSQL("ALTER TABLE biens ADD COLUMN id_fiscal TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<15){try{db.execSQL("ALTER TABLE depots_garantie ADD COLUMN date_versement TEXT DEFAULT ''");}catch(Exception e){}}
        // The backfill copies each distinct non-blank prestataire from depenses. Names are copied
        // as stored, without the trimming insertPrestataire applies. INSERT OR IGNORE skips any
        // name already in the table because of the UNIQUE constraint on nom.
        if(o<16){try{db.execSQL("CREATE TABLE IF NOT EXISTS prestataires(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT UNIQUE)");}catch(Exception e){}try{db.execSQL("INSERT OR IGNORE INTO prestataires(nom) SELECT DISTINCT prestataire FROM depenses WHERE prestataire IS NOT NULL AND TRIM(prestataire)<>''");}catch(Exception e){}}
        if(o<17){try{db.execSQL("ALTER TABLE depenses ADD COLUMN justificatif TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<18){try{db.execSQL("CREATE TABLE IF NOT EXISTS documents_bien(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");}catch(Exception e){}}
        if(o<19){try{db.execSQL("CREATE TABLE IF NOT EXISTS prospects(id INTEGER PRIMARY KEY AUTOINCREMENT,nom TEXT,prenom TEXT,email TEXT,telephone TEXT,bien_id INTEGER,budget_max REAL,date_contact TEXT,statut TEXT,notes TEXT)");}catch(Exception e){}}
        if(o<20){try{db.execSQL("CREATE TABLE IF NOT EXISTS documents_prospect(id INTEGER PRIMARY KEY AUTOINCREMENT,prospect_id INTEGER,categorie TEXT,titre TEXT,chemin TEXT,date_ajout TEXT,date_expiration TEXT,notes TEXT)");}catch(Exception e){}}
        // regime defaults to 'PRIVE', the same value bienFromCursor uses when the column is absent
        // from the cursor.
        if(o<21){try{db.execSQL("ALTER TABLE biens ADD COLUMN regime TEXT DEFAULT 'PRIVE'");}catch(Exception e){}try{db.execSQL("ALTER TABLE biens ADD COLUMN sci_nom TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<22){try{db.execSQL("ALTER TABLE biens ADD COLUMN annonce_titre TEXT DEFAULT ''");}catch(Exception e){}try{db.execSQL("ALTER TABLE biens ADD COLUMN annonce_texte TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<23){try{db.execSQL("CREATE TABLE IF NOT EXISTS conges(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,sens TEXT,motif TEXT,date_notification TEXT,preavis_mois INTEGER,date_effet TEXT,notes TEXT)");}catch(Exception e){}}
        if(o<24){try{db.execSQL("CREATE TABLE IF NOT EXISTS diagnostics(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,type TEXT,date_realisation TEXT,date_expiration TEXT,reference TEXT,organisme TEXT,notes TEXT)");}catch(Exception e){}}
        // The zero and empty defaults match what bienFromCursor substitutes when these three
        // columns are missing.
        if(o<25){try{db.execSQL("ALTER TABLE biens ADD COLUMN prix_acquisition REAL DEFAULT 0");}catch(Exception e){}try{db.execSQL("ALTER TABLE biens ADD COLUMN valeur_venale REAL DEFAULT 0");}catch(Exception e){}try{db.execSQL("ALTER TABLE biens ADD COLUMN date_acquisition TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<26){try{db.execSQL("CREATE TABLE IF NOT EXISTS rappels(id INTEGER PRIMARY KEY AUTOINCREMENT,titre TEXT,date_rappel TEXT,notes TEXT,fait INTEGER DEFAULT 0)");}catch(Exception e){}}
        if(o<27){try{db.execSQL("ALTER TABLE quittances ADD COLUMN date_envoi TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<28){try{db.execSQL("ALTER TABLE locataires ADD COLUMN civilite TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<29){try{db.execSQL("CREATE TABLE IF NOT EXISTS checklist(id INTEGER PRIMARY KEY AUTOINCREMENT,bail_id INTEGER,phase TEXT,item TEXT,fait INTEGER DEFAULT 0)");}catch(Exception e){}try{db.execSQL("CREATE TABLE IF NOT EXISTS compteurs(id INTEGER PRIMARY KEY AUTOINCREMENT,bien_id INTEGER,type TEXT,date_releve TEXT,index_val REAL,notes TEXT)");}catch(Exception e){}}
        if(o<30){try{db.execSQL("ALTER TABLE contrat ADD COLUMN garantie TEXT DEFAULT ''");}catch(Exception e){}}
        if(o<31){try{db.execSQL("ALTER TABLE garants ADD COLUMN ref_contrat TEXT DEFAULT ''");}catch(Exception e){}}
        // This block has no try; IF NOT EXISTS is what keeps it safe when prepareRestore re-runs
        // all blocks.
        if(o<32){db.execSQL("CREATE TABLE IF NOT EXISTS irl_official(annee INTEGER NOT NULL,trimestre INTEGER NOT NULL,valeur REAL NOT NULL,PRIMARY KEY(annee,trimestre))");}
    }
    /**
     * Overwrites every column bienValues produces for the row whose id equals propertyId. When no
     * row matches, update changes nothing and the count it returns is dropped.
     */
    public void updateBien(Property b){getWritableDatabase().update("biens",bienValues(b),"id=?",new String[]{String.valueOf(b.propertyId)});}
    /**
     * The raw ArrayList is returned as ArrayList<Property>. The null projection selects all
     * columns in table order, which bienFromCursor needs for its positional reads. The cursor is
     * closed after the loop.
     */
    public ArrayList<Property> listBiens(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("biens",null,null,null,null,null,"nom ASC");while(c.moveToNext())r.add(bienFromCursor(c));c.close();return r;}
    /**
     * Returns null when no row has the id.
     */
    public Property findBien(long id){Cursor c=getReadableDatabase().query("biens",null,"id=?",new String[]{String.valueOf(id)},null,null,null);Property b=c.moveToFirst()?bienFromCursor(c):null;c.close();return b;}
    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The column set is written
     * out again in updateLocataire, so both lists must be changed together.
     */
    public long insertLocataire(Tenant l){ContentValues v=new ContentValues();v.put("nom",l.lastName);v.put("prenom",l.firstName);v.put("email",l.email);v.put("telephone",l.phone);v.put("adresse",l.address);v.put("civilite",l.civility);v.put("archive",l.archive);return getWritableDatabase().insert("locataires",null,v);}
    /**
     * Writes the same seven columns as insertLocataire, keyed by l.id.
     */
    public void updateLocataire(Tenant l){ContentValues v=new ContentValues();v.put("nom",l.lastName);v.put("prenom",l.firstName);v.put("email",l.email);v.put("telephone",l.phone);v.put("adresse",l.address);v.put("civilite",l.civility);v.put("archive",l.archive);getWritableDatabase().update("locataires",v,"id=?",new String[]{String.valueOf(l.id)});}
    /**
     * Sorted by last name, then first name, using SQLite's default binary text comparison.
     */
    public ArrayList<Tenant> listLocataires(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("locataires",null,null,null,null,null,"nom ASC, prenom ASC");while(c.moveToNext())r.add(locataireFromCursor(c));c.close();return r;}
    public Tenant findLocataire(long id){Cursor c=getReadableDatabase().query("locataires",null,"id=?",new String[]{String.valueOf(id)},null,null,null);Tenant l=c.moveToFirst()?locataireFromCursor(c):null;c.close();return l;}
    /**
     * Overwrites all sixteen non-id columns from bailValues.
     */
    public void updateBail(Lease b){getWritableDatabase().update("baux",bailValues(b),"id=?",new String[]{String.valueOf(b.id)});}
    /**
     * date_debut is text, so the DESC sort is by string order. That is chronological only for a
     * fixed-width format such as yyyy-MM-dd.
     */
    public ArrayList<Lease> listBaux(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("baux",null,null,null,null,null,"date_debut DESC");while(c.moveToNext())r.add(bailFromCursor(c));c.close();return r;}
    public Lease findBail(long id){Cursor c=getReadableDatabase().query("baux",null,"id=?",new String[]{String.valueOf(id)},null,null,null);Lease b=c.moveToFirst()?bailFromCursor(c):null;c.close();return b;}
    /**
     * Same mapping and ordering as listBaux, restricted to one property.
     */
    public ArrayList<Lease> listBauxByBien(long bienId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("baux",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"date_debut DESC");while(c.moveToNext())r.add(bailFromCursor(c));c.close();return r;}
    /**
     * Same mapping and ordering as listBaux, restricted to one tenant.
     */
    public ArrayList<Lease> listBauxByLocataire(long locId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("baux",null,"locataire_id=?",new String[]{String.valueOf(locId)},null,null,"date_debut DESC");while(c.moveToNext())r.add(bailFromCursor(c));c.close();return r;}
    /**
     * Overwrites all non-id columns from quittanceValues, including date_envoi.
     */
    public void updateQuittance(RentCall q){getWritableDatabase().update("quittances",quittanceValues(q),"id=?",new String[]{String.valueOf(q.id)});}
    public RentCall findQuittance(long id){Cursor c=getReadableDatabase().query("quittances",null,"id=?",new String[]{String.valueOf(id)},null,null,null);RentCall q=c.moveToFirst()?quittanceFromCursor(c):null;c.close();return q;}
    /**
     * Returns the first matching row, or null. When several receipts share a lease, month and
     * year, the order among them is not specified by the query.
     */
    public RentCall findQuittanceByMonth(long bailId,int mois,int annee){Cursor c=getReadableDatabase().query("quittances",null,"bail_id=? AND mois=? AND annee=?",new String[]{String.valueOf(bailId),String.valueOf(mois),String.valueOf(annee)},null,null,null);RentCall q=c.moveToFirst()?quittanceFromCursor(c):null;c.close();return q;}
    /**
     * The WHERE clause starts at "1=1" so each filter can append " AND ..." with a placeholder. A
     * month outside 1 to 12, a year of 0 or less, or a status of "tous" disables that filter. For
     * example, mois=3, annee=0 and statut "paye" give "1=1 AND mois=? AND statut=?" with arguments
     * ["3","paye"]. Newest year and month come first, with id breaking ties.
     */
    public ArrayList<RentCall> listQuittancesFiltered(int mois,int annee,String statut){ArrayList r=new ArrayList<>();StringBuilder w=new StringBuilder("1=1");ArrayList a=new ArrayList<>();if(mois>=1&&mois<=12){w.append(" AND mois=?");a.add(String.valueOf(mois));}if(annee>0){w.append(" AND annee=?");a.add(String.valueOf(annee));}if(!"tous".equals(statut)){w.append(" AND statut=?");a.add(statut);}Cursor c=getReadableDatabase().query("quittances",null,w.toString(),(String[])a.toArray(new String[0]),null,null,"annee DESC, mois DESC, id DESC");while(c.moveToNext())r.add(quittanceFromCursor(c));c.close();return r;}
    /**
     * Each row becomes a double[] {annee, trimestre, valeur} read from positions 1 to 3; the id at
     * position 0 is skipped. The integers are widened to double.
     */
    public ArrayList<double[]> listIrlCustom(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("irl_custom",null,null,null,null,null,"annee DESC, trimestre DESC");while(c.moveToNext())r.add(new double[]{c.getInt(1),c.getInt(2),c.getDouble(3)});c.close();return r;}
    /**
     * Uses an explicit projection, so the positions 0 to 2 do not depend on table layout.
     */
    public ArrayList<double[]> listIrlOfficial(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("irl_official",new String[]{"annee","trimestre","valeur"},null,null,null,null,"annee DESC, trimestre DESC");while(c.moveToNext())r.add(new double[]{c.getInt(0),c.getInt(1),c.getDouble(2)});c.close();return r;}
    /**
     * Inside one transaction, all stored rows are deleted and the list is written back. A row is
     * skipped when it is null, shorter than three, has a year below 2002, a quarter outside 1 to
     * 4, or a value of 0 or less; {y, 5, 130.0}, for instance, is dropped for its quarter. Year
     * and quarter are truncated to int. If any step throws, including a cast of a non-double[]
     * element, setTransactionSuccessful is never reached and endTransaction rolls back, leaving
     * the previous rows in place.
     */
    public void replaceIrlOfficial(ArrayList rows){SQLiteDatabase db=getWritableDatabase();db.beginTransaction();try{db.delete("irl_official",null,null);for(Object o:rows){double[] v=(double[])o;if(v==null||v.length<3||v[0]<2002||v[1]<1||v[1]>4||v[2]<=0)continue;ContentValues values=new ContentValues();values.put("annee",(int)v[0]);values.put("trimestre",(int)v[1]);values.put("valeur",v[2]);db.insertWithOnConflict("irl_official",null,values,SQLiteDatabase.CONFLICT_REPLACE);}db.setTransactionSuccessful();}finally{db.endTransaction();}}
    /**
     * Null or blank names are ignored, and the name is trimmed before storing. An existing name is
     * skipped through CONFLICT_IGNORE and the UNIQUE column, so calling this for every saved
     * expense is harmless.
     */
    public void insertPrestataire(String nom){if(nom==null||nom.trim().isEmpty())return;ContentValues v=new ContentValues();v.put("nom",nom.trim());getWritableDatabase().insertWithOnConflict("prestataires",null,v,SQLiteDatabase.CONFLICT_IGNORE);}
    /**
     * COLLATE NOCASE sorts ignoring ASCII case, so "b" and "B" sort together.
     */
    public ArrayList<String> listPrestataires(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("prestataires",new String[]{"nom"},null,null,null,null,"nom COLLATE NOCASE");while(c.moveToNext())r.add(c.getString(0));c.close();return r;}
    /**
     * Filters are built the same way as listQuittancesFiltered. bienId of 0 or less means all
     * properties, annee of 0 or less means all years, and a null or "toutes" category means all
     * categories. The year is matched against the first four characters of the date text. Columns
     * 0 to 9 are read by position.
     */
    public ArrayList<Depense> listDepenses(int annee,long bienId,String categorie){ArrayList r=new ArrayList<>();StringBuilder w=new StringBuilder("1=1");ArrayList a=new ArrayList<>();if(bienId>0){w.append(" AND bien_id=?");a.add(String.valueOf(bienId));}if(annee>0){w.append(" AND substr(date,1,4)=?");a.add(String.valueOf(annee));}if(categorie!=null&&!"toutes".equals(categorie)){w.append(" AND categorie=?");a.add(categorie);}Cursor c=getReadableDatabase().query("depenses",null,w.toString(),(String[])a.toArray(new String[0]),null,null,"date DESC, id DESC");while(c.moveToNext()){Depense d=new Depense();d.id=c.getLong(0);d.bienId=c.getLong(1);d.date=readStringAt(c,2);d.category=readStringAt(c,3);d.label=readStringAt(c,4);d.amount=c.getDouble(5);d.provider=readStringAt(c,6);d.paymentMode=readStringAt(c,7);d.notes=readStringAt(c,8);d.justificatif=readStringAt(c,9);r.add(d);}c.close();return r;}
    /**
     * SUM over no matching rows yields NULL, and Cursor.getDouble returns 0.0 for NULL, so an
     * empty selection gives 0. The filters match listDepenses except that there is no category
     * filter.
     */
    public double sumDepenses(int annee,long bienId){ArrayList a=new ArrayList<>();String sql="SELECT SUM(montant) FROM depenses WHERE 1=1";if(bienId>0){sql+=" AND bien_id=?";a.add(String.valueOf(bienId));}if(annee>0){sql+=" AND substr(date,1,4)=?";a.add(String.valueOf(annee));}Cursor c=getReadableDatabase().rawQuery(sql,(String[])a.toArray(new String[0]));double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Ordered by date_etat text, oldest first under a fixed-width date format.
     */
    public ArrayList<EtatLieux> listEtatsLieux(long bailId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("etats_lieux",null,"bail_id=?",new String[]{String.valueOf(bailId)},null,null,"date_etat ASC");while(c.moveToNext())r.add(etatLieuxFromCursor(c));c.close();return r;}
    /**
     * keyCount and material are read only when the cursor has more than eight columns, that is
     * when nombre and revetement exist. Otherwise they keep the EdlDetail defaults.
     */
    public ArrayList<EdlDetail> listEdlDetails(long edlId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("edl_details",null,"edl_id=?",new String[]{String.valueOf(edlId)},null,null,"id");while(c.moveToNext()){EdlDetail d=new EdlDetail();d.id=c.getLong(0);d.edlId=c.getLong(1);d.room=readStringAt(c,2);d.element=readStringAt(c,3);d.state=readStringAt(c,4);d.functioning=readStringAt(c,5);d.description=readStringAt(c,6);if(c.getColumnCount()>8){d.keyCount=readStringAt(c,7);d.material=readStringAt(c,8);}r.add(d);}c.close();return r;}
    /**
     * Acts as an upsert keyed on (edl_id, piece, element). It updates first and inserts only when
     * no row changed. d.id is assigned only on insert, and every row matching the triple is
     * overwritten. A change to d.element or d.room therefore creates a new row instead of moving
     * the old one.
     */
    public void saveEdlDetail(EdlDetail d){SQLiteDatabase db=getWritableDatabase();ContentValues v=new ContentValues();v.put("edl_id",d.edlId);v.put("piece",d.room);v.put("element",d.element);v.put("etat",d.state);v.put("fonctionnement",d.functioning);v.put("descriptif",d.description);v.put("nombre",d.keyCount);v.put("revetement",d.material);int rows=db.update("edl_details",v,"edl_id=? AND piece=? AND element=?",new String[]{String.valueOf(d.edlId),d.room,d.element});if(rows<=0)d.id=db.insert("edl_details",null,v);}
    /**
     * Reads the custom rooms of one inspection into Expense objects: id, edl_id, nom and modele by
     * position, in insertion order.
     */
    public ArrayList<Expense> listPiecesPerso(long edlId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("pieces_perso",null,"edl_id=?",new String[]{String.valueOf(edlId)},null,null,"id");while(c.moveToNext()){Expense e=new Expense();e.id=c.getLong(0);e.edlId=c.getLong(1);e.name=readStringAt(c,2);e.model=readStringAt(c,3);r.add(e);}c.close();return r;}
    /**
     * Removes photos, detail lines and custom rooms before the inspection row itself. The four
     * deletes are not wrapped in a transaction, so each takes effect on its own.
     */
    public void deleteEtatLieuxCascade(long edlId){SQLiteDatabase db=getWritableDatabase();db.delete("photos_edl","edl_id=?",new String[]{String.valueOf(edlId)});db.delete("edl_details","edl_id=?",new String[]{String.valueOf(edlId)});db.delete("pieces_perso","edl_id=?",new String[]{String.valueOf(edlId)});db.delete("etats_lieux","id=?",new String[]{String.valueOf(edlId)});}
    /**
     * The three deletes using "edl_id IN (SELECT id FROM etats_lieux WHERE bail_id=?)" must run
     * before etats_lieux is cleared. Once the inspection rows are gone, the subquery finds nothing
     * and those child rows would remain. The lease row itself is deleted last.
     */
    public void deleteBailCascade(long bailId){SQLiteDatabase db=getWritableDatabase();db.delete("quittances","bail_id=?",new String[]{String.valueOf(bailId)});db.delete("depots_garantie","bail_id=?",new String[]{String.valueOf(bailId)});db.delete("regularisations","bail_id=?",new String[]{String.valueOf(bailId)});db.delete("contrat","bail_id=?",new String[]{String.valueOf(bailId)});db.delete("photos_edl","edl_id IN (SELECT id FROM etats_lieux WHERE bail_id=?)",new String[]{String.valueOf(bailId)});db.delete("edl_details","edl_id IN (SELECT id FROM etats_lieux WHERE bail_id=?)",new String[]{String.valueOf(bailId)});db.delete("pieces_perso","edl_id IN (SELECT id FROM etats_lieux WHERE bail_id=?)",new String[]{String.valueOf(bailId)});db.delete("etats_lieux","bail_id=?",new String[]{String.valueOf(bailId)});db.delete("baux","id=?",new String[]{String.valueOf(bailId)});}
    /**
     * Runs every upgrade block on the open database, so each table and column a backup may hold
     * exists before its rows are restored. Nothing is deleted.
     */
    public void prepareRestore(){onUpgrade(getWritableDatabase(),0,DB_VERSION);}
    /**
     * Reads each user table name from sqlite_master, leaving out android_metadata and
     * sqlite_sequence, and deletes all rows from each one. Tables and columns stay. Because
     * sqlite_sequence is kept, AUTOINCREMENT ids continue from their previous highest values
     * rather than restarting at 1.
     */
    public void deleteAllData(){SQLiteDatabase db=getWritableDatabase();Cursor t=db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')",null);while(t.moveToNext())db.delete(t.getString(0),null,null);t.close();}
    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertRelance(ReminderLetter r){ContentValues v=new ContentValues();v.put("quittance_id",r.rentCallId);v.put("niveau",r.level);v.put("date_envoi",r.sentDate);v.put("moyen",r.channel);v.put("objet",r.subject);v.put("message",r.message);return getWritableDatabase().insert("relances",null,v);}
    /**
     * Writes date to date_op, label to date_valeur and category to libelle. transactionFromCursor
     * reads positions 1 to 3 back into the same three fields, so a save and reload keeps each
     * value in the field it came from.
     */
    public void updateTransaction(BankTransaction t){ContentValues v=new ContentValues();v.put("date_op",t.date);v.put("date_valeur",t.label);v.put("libelle",t.category);v.put("montant",t.amount);v.put("statut",t.reconciliationStatus);v.put("quittance_id",t.matchedId);v.put("notes",t.notes);getWritableDatabase().update("transactions",v,"id=?",new String[]{String.valueOf(t.transactionId)});}
    /**
     * The id of the inserted row is not returned.
     */
    public void insertDocument(Document d){ContentValues v=new ContentValues();v.put("type",d.type);v.put("ref_id",d.refId);v.put("titre",d.title);v.put("chemin",d.path);v.put("date_creation",d.createdDate);getWritableDatabase().insert("documents",null,v);}
    /**
     * Each photo row becomes a Contact with id, edl_id, room, path and added date, read by
     * position in insertion order.
     */
    public ArrayList<Contact> listPhotosEdl(long edlId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("photos_edl",null,"edl_id=?",new String[]{String.valueOf(edlId)},null,null,"id ASC");while(c.moveToNext()){Contact p=new Contact();p.id=c.getLong(0);p.edlId=c.getLong(1);p.room=readStringAt(c,2);p.path=readStringAt(c,3);p.addedDate=readStringAt(c,4);r.add(p);}c.close();return r;}
    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertDepotGarantie(RentPayment d){return getWritableDatabase().insert("depots_garantie",null,depotGarantieValues(d));}
    public void updateDepotGarantie(RentPayment d){getWritableDatabase().update("depots_garantie",depotGarantieValues(d),"id=?",new String[]{String.valueOf(d.id)});}
    /**
     * Returns the first deposit row for the lease, or null. With several rows for one lease, which
     * row comes first is not specified by the query.
     */
    public RentPayment findDepotGarantie(long bailId){Cursor c=getReadableDatabase().query("depots_garantie",null,"bail_id=?",new String[]{String.valueOf(bailId)},null,null,null);RentPayment d=c.moveToFirst()?depotGarantieFromCursor(c):null;c.close();return d;}
    public ArrayList<RentPayment> listDepotsGarantie(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("depots_garantie",null,null,null,null,null,"bail_id");while(c.moveToNext())r.add(depotGarantieFromCursor(c));c.close();return r;}
    /**
     * bienId of 0 or less lists the loans of all properties; both branches sort by name.
     */
    public ArrayList<Invoice> listEmprunts(long bienId){ArrayList r=new ArrayList<>();Cursor c;if(bienId>0)c=getReadableDatabase().query("emprunts",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"nom ASC");else c=getReadableDatabase().query("emprunts",null,null,null,null,null,"nom ASC");while(c.moveToNext())r.add(empruntFromCursor(c));c.close();return r;}
    /**
     * The column-to-field mapping here is written out again in findBailleur, so both must change
     * together.
     */
    public ArrayList<Bailleur> listBailleurs(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("bailleurs",null,null,null,null,null,"nom ASC");while(c.moveToNext()){Bailleur b=new Bailleur();b.id=c.getLong(0);b.name=readStringAt(c,1);b.address=readStringAt(c,2);b.email=readStringAt(c,3);b.phone=readStringAt(c,4);b.siret=readStringAt(c,5);b.notes=readStringAt(c,6);r.add(b);}c.close();return r;}
    /**
     * Returns null when no landlord has the id; otherwise it maps the same seven positions as
     * listBailleurs.
     */
    public Bailleur findBailleur(long id){Cursor c=getReadableDatabase().query("bailleurs",null,"id=?",new String[]{String.valueOf(id)},null,null,null);Bailleur b=null;if(c.moveToFirst()){b=new Bailleur();b.id=c.getLong(0);b.name=readStringAt(c,1);b.address=readStringAt(c,2);b.email=readStringAt(c,3);b.phone=readStringAt(c,4);b.siret=readStringAt(c,5);b.notes=readStringAt(c,6);}c.close();return b;}
    /**
     * The shares of one property, one row per landlord entry, in insertion order.
     */
    public ArrayList<RentRevision> listIndivisionByBien(long bienId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("indivision",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"id ASC");while(c.moveToNext())r.add(indivisionFromCursor(c));c.close();return r;}
    /**
     * The shares one landlord holds across properties, in insertion order.
     */
    public ArrayList<RentRevision> listIndivisionByBailleur(long bailleurId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("indivision",null,"bailleur_id=?",new String[]{String.valueOf(bailleurId)},null,null,"id ASC");while(c.moveToNext())r.add(indivisionFromCursor(c));c.close();return r;}
    /**
     * bienId of 0 or less lists the inventory of all properties, sorted by room and then
     * designation.
     */
    public ArrayList<InsurancePolicy> listInventaire(long bienId){ArrayList r=new ArrayList<>();Cursor c;if(bienId>0)c=getReadableDatabase().query("inventaire",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"piece ASC, designation ASC");else c=getReadableDatabase().query("inventaire",null,null,null,null,null,"piece ASC, designation ASC");while(c.moveToNext()){InsurancePolicy i=new InsurancePolicy();i.id=c.getLong(0);i.propertyId=c.getLong(1);i.room=readStringAt(c,2);i.designation=readStringAt(c,3);i.quantity=c.getInt(4);i.value=c.getDouble(5);i.condition=readStringAt(c,6);i.notes=readStringAt(c,7);r.add(i);}c.close();return r;}
    /**
     * Photos attached to one inventory line, oldest first.
     */
    public ArrayList<Memo> listPhotosInventaire(long invId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("photos_inventaire",null,"inventaire_id=?",new String[]{String.valueOf(invId)},null,null,"id ASC");while(c.moveToNext()){Memo m=new Memo();m.id=c.getLong(0);m.itemId=c.getLong(1);m.path=readStringAt(c,2);m.addedDate=readStringAt(c,3);r.add(m);}c.close();return r;}
    /**
     * Grouped by category, newest id first within each category.
     */
    public ArrayList<DocumentRecord> listDocumentsLocataire(long locataireId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("documents_locataire",null,"locataire_id=?",new String[]{String.valueOf(locataireId)},null,null,"categorie ASC, id DESC");while(c.moveToNext())r.add(documentLocataireFromCursor(c));c.close();return r;}
    /**
     * Picks the home-insurance document with the greatest expiry text. SQLite sorts NULL below any
     * value, so under DESC an undated document is returned only when none has a date. Returns null
     * when the tenant has none.
     */
    public DocumentRecord findAssuranceHabitation(long locataireId){Cursor c=getReadableDatabase().query("documents_locataire",null,"locataire_id=? AND categorie=?",new String[]{String.valueOf(locataireId),"Assurance habitation"},null,null,"date_expiration DESC");DocumentRecord d=c.moveToFirst()?documentLocataireFromCursor(c):null;c.close();return d;}
    /**
     * Same layout as documents_locataire, read by position into Document2.
     */
    public ArrayList<Document2> listDocumentsBien(long bienId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("documents_bien",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"categorie ASC, id DESC");while(c.moveToNext()){Document2 d=new Document2();d.id=c.getLong(0);d.bienId=c.getLong(1);d.category=readStringAt(c,2);d.title=readStringAt(c,3);d.filePath=readStringAt(c,4);d.addedDate=readStringAt(c,5);d.expiryDate=readStringAt(c,6);d.notes=readStringAt(c,7);r.add(d);}c.close();return r;}
    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertDocumentBien(Document2 d){return getWritableDatabase().insert("documents_bien",null,documentBienValues(d));}
    public void updateDocumentBien(Document2 d){getWritableDatabase().update("documents_bien",documentBienValues(d),"id=?",new String[]{String.valueOf(d.id)});}
    /**
     * Most recent contact date first, with id breaking ties. budget_max and bien_id read as 0 when
     * NULL.
     */
    public ArrayList<Prospect> listProspects(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("prospects",null,null,null,null,null,"date_contact DESC, id DESC");while(c.moveToNext()){Prospect p=new Prospect();p.id=c.getLong(0);p.lastName=readStringAt(c,1);p.firstName=readStringAt(c,2);p.email=readStringAt(c,3);p.phone=readStringAt(c,4);p.propertyId=c.getLong(5);p.budget=c.getDouble(6);p.createdAt=readStringAt(c,7);p.status=readStringAt(c,8);p.notes=readStringAt(c,9);r.add(p);}c.close();return r;}
    /**
     * Grouped by category, newest id first within each category.
     */
    public ArrayList<DocumentProspect> listDocumentsProspect(long prospectId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("documents_prospect",null,"prospect_id=?",new String[]{String.valueOf(prospectId)},null,null,"categorie ASC, id DESC");while(c.moveToNext()){DocumentProspect d=new DocumentProspect();d.id=c.getLong(0);d.prospectId=c.getLong(1);d.category=readStringAt(c,2);d.label=readStringAt(c,3);d.filePath=readStringAt(c,4);d.addedDate=readStringAt(c,5);d.expirationDate=readStringAt(c,6);d.notes=readStringAt(c,7);r.add(d);}c.close();return r;}
    // Columns after type_garant are read by name, since their position depends on how the table was created.
    public ArrayList<Garant> listGarants(long bailId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("garants",null,"bail_id=?",new String[]{String.valueOf(bailId)},null,null,"nom ASC");while(c.moveToNext()){Garant g=new Garant();g.id=c.getLong(0);g.bailId=c.getLong(1);g.name=readStringAt(c,2);g.address=readStringAt(c,3);g.email=readStringAt(c,4);g.phone=readStringAt(c,5);g.personType=readStringAt(c,6);g.maxAmount=readDoubleOrZero(c,"montant_max");g.notes=readStringOrEmpty(c,"notes");int ref=c.getColumnIndex("ref_contrat");g.reference=ref<0?"":readStringAt(c,ref);g.engagementType=readStringOrEmpty(c,"type_engagement");g.durationType=readStringOrEmpty(c,"duree_engagement");if(g.engagementType.isEmpty())g.engagementType="Caution solidaire";if(g.durationType.isEmpty())g.durationType="Durée indéterminée";r.add(g);}c.close();return r;}
    /**
     * Every column is read by name, so a missing column yields "" or 0 instead of failing. The row
     * id goes into startDate and bail_id into endDate; contratValues writes endDate back as
     * bail_id, so those two fields must stay paired. An empty type_contrat becomes "vide". Returns
     * null when the lease has no contract row.
     */
    public LeaseDetails findContrat(long bailId){Cursor c=getReadableDatabase().query("contrat",null,"bail_id=?",new String[]{String.valueOf(bailId)},null,null,null);LeaseDetails d=null;if(c.moveToFirst()){d=new LeaseDetails();d.startDate=c.getLong(c.getColumnIndex("id"));int bi=c.getColumnIndex("bail_id");d.endDate=bi<0?0:c.getInt(bi);d.leaseType=readStringOrEmpty(c,"type_contrat");d.tenantName=readStringOrEmpty(c,"b_nom");d.landlordType=readStringOrEmpty(c,"b_qualite");d.landlordCompany=readStringOrEmpty(c,"b_denomination");d.hasGuarantor=readStringOrEmpty(c,"b_sci");d.address=readStringOrEmpty(c,"b_adresse");d.guarantorAddress=readStringOrEmpty(c,"b_email");d.city=readStringOrEmpty(c,"b_tel");d.hasInsurance=readStringOrEmpty(c,"mandataire");d.zipCode=readStringOrEmpty(c,"m_nom");d.cadastral=readStringOrEmpty(c,"m_denomination");d.building=readStringOrEmpty(c,"m_adresse");d.staircase=readStringOrEmpty(c,"m_activite");d.door=readStringOrEmpty(c,"m_carte");d.heating=readStringOrEmpty(c,"garant_nom");d.water=readStringOrEmpty(c,"locataires");d.electricity=readStringOrEmpty(c,"log_adresse");d.gas=readStringOrEmpty(c,"log_id_fiscal");d.ownership=readStringOrEmpty(c,"log_habitat");d.buildingType=readStringOrEmpty(c,"log_propriete");d.ownershipSince=readStringOrEmpty(c,"log_periode");d.baseRent=readDoubleOrZero(c,"log_surface");int ni=c.getColumnIndex("log_nb_pieces");d.floorNumber=ni<0?0:c.getInt(ni);d.notes=readStringOrEmpty(c,"log_autres");d.meterInfo=readStringOrEmpty(c,"log_equipements");d.meterType=readStringOrEmpty(c,"log_chauffage");d.sharedInfo=readStringOrEmpty(c,"log_chauffage_prec");d.heatingMode=readStringOrEmpty(c,"log_ecs");d.waterMode=readStringOrEmpty(c,"log_ecs_prec");d.usage=readStringOrEmpty(c,"destination");d.furnishedFlag=readStringOrEmpty(c,"servitude_rp");d.subletFlag=readStringOrEmpty(c,"acc_cave");d.roomInfo=readStringOrEmpty(c,"acc_parking");d.kitchenInfo=readStringOrEmpty(c,"acc_garage");d.bathroomInfo=readStringOrEmpty(c,"acc_autres");d.parkingInfo=readStringOrEmpty(c,"communs");d.cellarInfo=readStringOrEmpty(c,"communs_autres");d.toiletInfo=readStringOrEmpty(c,"tic");d.energyClass=readStringOrEmpty(c,"dpe_classe");d.energyValue=readStringOrEmpty(c,"date_effet");d.leaseDuration=readStringOrEmpty(c,"duree_texte");int md=c.getColumnIndex("duree_mois");d.durationMonths=md<0?0:c.getInt(md);d.renewal=readStringOrEmpty(c,"motif_duree");d.surfaceArea=readDoubleOrZero(c,"loyer");d.tacitRenewal=readStringOrEmpty(c,"zt_decret");d.monthlyCharges=readDoubleOrZero(c,"loyer_ref");d.annualRent=readDoubleOrZero(c,"loyer_ref_maj");d.noticeInfo=readStringOrEmpty(c,"complement");d.contactInfo=readStringOrEmpty(c,"dernier_loyer");d.phone=readStringOrEmpty(c,"revision_date");d.email=readStringOrEmpty(c,"revision_irl");d.chargesMode=readStringOrEmpty(c,"charges_mode");d.revisionRate=readDoubleOrZero(c,"charges");d.chargesNote=readStringOrEmpty(c,"charges_rev_forfait");d.indexValue=readDoubleOrZero(c,"contrib_montant");d.chargesDetail=readStringOrEmpty(c,"contrib_justif");d.fiscalFlag=readStringOrEmpty(c,"ass_coloc");d.previousIndex=readDoubleOrZero(c,"ass_coloc_an");d.taxAmount=readDoubleOrZero(c,"ass_coloc_mois");d.paymentFrequency=readStringOrEmpty(c,"pay_periodicite");d.paymentStatus=readStringOrEmpty(c,"pay_terme");d.paymentMethod=readStringOrEmpty(c,"pay_date");d.iban=readStringOrEmpty(c,"pay_lieu");d.bic=readStringOrEmpty(c,"renouveau");d.bankName=readStringOrEmpty(c,"dpe_depenses");d.payee=readStringOrEmpty(c,"travaux_a");d.payeeAddress=readStringOrEmpty(c,"travaux_b");d.comment=readStringOrEmpty(c,"travaux_c");d.insuranceAmount=readDoubleOrZero(c,"depot");d.annex=readStringOrEmpty(c,"garantie");d.irrecoverableFlag=readStringOrEmpty(c,"hono_agence");d.feeAmount=readDoubleOrZero(c,"hono_plaf_visite");d.garageRent=readDoubleOrZero(c,"hono_plaf_edl");d.adjustedRent=readDoubleOrZero(c,"hono_b_visite");d.surchargeRate=readDoubleOrZero(c,"hono_b_edl");d.inventory=readStringOrEmpty(c,"hono_b_autres");d.depositAmount=readDoubleOrZero(c,"hono_l_visite");d.rentAmount=readDoubleOrZero(c,"hono_l_edl");d.condition=readStringOrEmpty(c,"conditions");d.damageNote=readStringOrEmpty(c,"annexes");d.repairNote=readStringOrEmpty(c,"lieu_sig");d.exitNote=readStringOrEmpty(c,"date_sig");if(d.leaseType.isEmpty())d.leaseType="vide";}c.close();return d;}

    /**
     * Sorted by fait and then date_rappel, so open reminders come first, each group in date-text
     * order.
     */
    public ArrayList<Occupant> listRappels(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("rappels",null,null,null,null,null,"fait, date_rappel");while(c.moveToNext()){Occupant o=new Occupant();o.id=c.getLong(0);o.title=readStringAt(c,1);o.reminderDate=readStringAt(c,2);o.notes=readStringAt(c,3);o.done=c.getInt(4);r.add(o);}c.close();return r;}

    /**
     * Adds rent and charges over active, non-archived leases. A NULL in either column makes that
     * lease's term NULL, and SUM skips NULL terms. For example, leases of 800+50 and 600+NULL give
     * 850. No rows gives 0.
     */
    public double sumActiveRent(){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(loyer_mensuel+charges_mensuelles) FROM baux WHERE statut='actif' AND IFNULL(archive,0)=0",null);double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Same filter as sumActiveRent, returning whole leases newest first.
     */
    public ArrayList<Lease> listActiveBaux(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("baux",null,"statut=? AND IFNULL(archive,0)=0",new String[]{"actif"},null,null,"date_debut DESC");while(c.moveToNext())r.add(bailFromCursor(c));c.close();return r;}
    /**
     * A NULL statut makes statut!='paye' evaluate to NULL, so such rows are not counted.
     */
    public int countUnpaidQuittances(){Cursor c=getReadableDatabase().rawQuery("SELECT COUNT(*) FROM quittances WHERE statut!='paye'",null);int n=c.moveToFirst()?c.getInt(0):0;c.close();return n;}
    /**
     * Sums total minus montant_paye over unpaid rows. For example, receipts of 850 with 300 paid
     * and 600 with 0 paid give 550 + 600 = 1150. A NULL in either column drops that row from the
     * sum.
     */
    public double sumUnpaidBalance(){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(total-montant_paye) FROM quittances WHERE statut!='paye'",null);double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Sum of billed totals for one month; 0 when there are no rows.
     */
    public double sumTotalByYearMonth(int annee,int mois){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(total) FROM quittances WHERE annee=? AND mois=?",new String[]{String.valueOf(annee),String.valueOf(mois)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Same query as sumPaidByYearMonth with the parameters in the opposite order. Callers must
     * pass month first here and year first there.
     */
    public double sumPaidByMonthYear(int mois,int annee){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(montant_paye) FROM quittances WHERE mois=? AND annee=?",new String[]{String.valueOf(mois),String.valueOf(annee)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    public double sumPaidByYearMonth(int annee,int mois){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(montant_paye) FROM quittances WHERE annee=? AND mois=?",new String[]{String.valueOf(annee),String.valueOf(mois)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Joins each receipt to its lease to filter by property. Receipts whose lease row is gone do
     * not match the join and are left out.
     */
    public double sumTotalByBienYear(int annee,long bienId){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(q.total) FROM quittances q JOIN baux b ON q.bail_id=b.id WHERE b.bien_id=? AND q.annee=?",new String[]{String.valueOf(bienId),String.valueOf(annee)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Same join as sumTotalByBienYear, summing amounts paid instead of amounts billed.
     */
    public double sumPaidByBienYear(int annee,long bienId){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(q.montant_paye) FROM quittances q JOIN baux b ON q.bail_id=b.id WHERE b.bien_id=? AND q.annee=?",new String[]{String.valueOf(bienId),String.valueOf(annee)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Same join as the property sums, filtered on the lease's tenant.
     */
    public double sumTotalByLocataireYear(int annee,long locataireId){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(q.total) FROM quittances q JOIN baux b ON q.bail_id=b.id WHERE b.locataire_id=? AND q.annee=?",new String[]{String.valueOf(locataireId),String.valueOf(annee)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Paid counterpart of sumTotalByLocataireYear.
     */
    public double sumPaidByLocataireYear(int annee,long locataireId){Cursor c=getReadableDatabase().rawQuery("SELECT SUM(q.montant_paye) FROM quittances q JOIN baux b ON q.bail_id=b.id WHERE b.locataire_id=? AND q.annee=?",new String[]{String.valueOf(locataireId),String.valueOf(annee)});double s=c.moveToFirst()?c.getDouble(0):0;c.close();return s;}
    /**
     * Oldest unpaid receipt first, by year and then month.
     */
    public ArrayList<RentCall> listUnpaidQuittances(){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("quittances",null,"statut!=?",new String[]{"paye"},null,null,"annee ASC, mois ASC");while(c.moveToNext())r.add(quittanceFromCursor(c));c.close();return r;}

    /**
     * Includes any receipt with a payment above 0, even a partial one, whatever its statut.
     * Ordered by payment date text, with id breaking ties.
     */
    public ArrayList<RentCall> listPaidQuittancesByYear(int annee){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("quittances",null,"annee=? AND montant_paye>0",new String[]{String.valueOf(annee)},null,null,"date_paiement ASC, id ASC");while(c.moveToNext())r.add(quittanceFromCursor(c));c.close();return r;}

    /**
     * Each new item starts undone (fait 0). Nothing prevents the same item from being added twice
     * to a phase.
     */
    public void insertChecklistItem(long bailId,String phase,String item){ContentValues v=new ContentValues();v.put("bail_id",bailId);v.put("phase",phase);v.put("item",item);v.put("fait",0);getWritableDatabase().insert("checklist",null,v);}
    /**
     * Each entry is {item, fait}, read from positions 3 and 4, with fait as the text "0" or "1".
     * Entries come in insertion order.
     */
    public ArrayList<String[]> listChecklist(long bailId,String phase){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("checklist",null,"bail_id=? AND phase=?",new String[]{String.valueOf(bailId),phase},null,null,"id");while(c.moveToNext())r.add(new String[]{c.getString(3),String.valueOf(c.getInt(4))});c.close();return r;}

    /**
     * Sorted by diagnostic type text.
     */
    public ArrayList<Diagnostic> listDiagnostics(long bienId){ArrayList r=new ArrayList<>();Cursor c=getReadableDatabase().query("diagnostics",null,"bien_id=?",new String[]{String.valueOf(bienId)},null,null,"type");while(c.moveToNext())r.add(diagnosticFromCursor(c));c.close();return r;}

    /**
     * Returns the notice with the highest id for the lease, meaning the latest inserted, or null
     * if there is none.
     */
    public Party findConge(long bailId){Cursor c=getReadableDatabase().query("conges",null,"bail_id=?",new String[]{String.valueOf(bailId)},null,null,"id DESC");Party r=null;if(c.moveToFirst()){r=new Party();r.id=c.getLong(0);r.leaseId=c.getLong(1);r.direction=readStringAt(c,2);r.reason=readStringAt(c,3);r.notificationDate=readStringAt(c,4);r.noticeMonths=c.getInt(5);r.effectiveDate=readStringAt(c,6);r.notes=readStringAt(c,7);}c.close();return r;}

    /**
     * Applies the same label rewrites as the o<10 and o<11 upgrade blocks, on demand. A single try
     * wraps all eight statements, so a failure skips those after it. Each statement commits on its
     * own.
     */
    public void fixElementNames(){try{SQLiteDatabase db=getWritableDatabase();db.execSQL("UPDATE edl_details SET element='Mur' WHERE element='Murs'");db.execSQL("UPDATE edl_details SET element='Porte, Huisseries' WHERE element='Porte et huisseries'");db.execSQL("UPDATE edl_details SET element='Vigik / Badge immeuble' WHERE element='Vigik / Badge'");db.execSQL("UPDATE edl_details SET element='Robinetterie vasque' WHERE piece IN ('Salle de bain','WC') AND element='Robinetterie'");db.execSQL("UPDATE edl_details SET element='Évacuation vasque' WHERE piece IN ('Salle de bain','WC') AND element='Évacuation'");db.execSQL("UPDATE edl_details SET element='Plaque de cuisson (gaz, induction...)' WHERE piece='Cuisine' AND element='Cuisson'");db.execSQL("UPDATE edl_details SET element='Four (gaz, électrique...)' WHERE piece='Cuisine' AND element='Four'");db.execSQL("UPDATE edl_details SET element='Placard de cuisine aménagée' WHERE piece='Cuisine' AND element='Placard / Rangement'");}catch(Exception e){}}

    // Dumps every table row by row, keeping SQLite integer and real types.
    public JSONObject exportJson(){JSONObject out=new JSONObject();try{String[] tables={"biens","locataires","baux","etats_lieux","quittances","relances","transactions","documents","irl_custom","depenses","photos_edl","depots_garantie","regularisations","emprunts","bailleurs","indivision","inventaire","photos_inventaire","documents_locataire","documents_bien","prospects","documents_prospect","garants","edl_details","pieces_perso","contrat","conges","diagnostics","rappels","checklist","compteurs"};for(int i=0;i<31;i++){String table=tables[i];JSONArray rows=new JSONArray();Cursor c=getReadableDatabase().query(table,null,null,null,null,null,null);String[] columns=c.getColumnNames();while(c.moveToNext()){JSONObject row=new JSONObject();for(int k=0;k<columns.length;k++){if(c.isNull(k)){row.put(columns[k],JSONObject.NULL);}else{int type=c.getType(k);if(type==Cursor.FIELD_TYPE_INTEGER){row.put(columns[k],c.getLong(k));}else if(type==Cursor.FIELD_TYPE_FLOAT){row.put(columns[k],c.getDouble(k));}else{row.put(columns[k],c.getString(k));}}}rows.put(row);}c.close();out.put(table,rows);}out.put("app","Bailliko");out.put("date",FormatUtils.todayIso());return out;}catch(Exception e){e.printStackTrace();return out;}}

    /**
     * Positional reads require a cursor over all columns in table order. Columns from 14 on are
     * read only when present, with the same fallbacks as the upgrade defaults ('PRIVE', "", 0).
     */
    public static Property bienFromCursor(Cursor c){Property b=new Property();b.propertyId=c.getLong(0);b.name=readStringAt(c,1);b.kind=readStringAt(c,2);b.street=readStringAt(c,3);b.postalCode=readStringAt(c,4);b.city=readStringAt(c,5);b.surface=c.getDouble(6);b.rooms=c.getInt(7);b.baseRent=c.getDouble(8);b.baseCharges=c.getDouble(9);b.deposit=c.getDouble(10);b.description=readStringAt(c,11);b.archive=c.getInt(12);b.taxId=readStringAt(c,13);b.ownerType=c.getColumnCount()>14?readStringAt(c,14):"PRIVE";b.ownerName=c.getColumnCount()>15?readStringAt(c,15):"";b.adTitle=c.getColumnCount()>16?readStringAt(c,16):"";b.adText=c.getColumnCount()>17?readStringAt(c,17):"";b.purchasePrice=c.getColumnCount()>18?c.getDouble(18):0.0;b.marketValue=c.getColumnCount()>19?c.getDouble(19):0.0;b.purchaseDate=c.getColumnCount()>20?readStringAt(c,20):"";return b;}
    /**
     * Reads date_versement at position 8 without a column-count guard, so the cursor must include
     * that column, as it does once the o<15 block has run.
     */
    public static RentPayment depotGarantieFromCursor(Cursor c){RentPayment d=new RentPayment();d.id=c.getLong(0);d.leaseId=c.getLong(1);d.initialAmount=c.getDouble(2);d.refundedAmount=c.getDouble(3);d.deductions=c.getDouble(4);d.reason=readStringAt(c,5);d.refundDate=readStringAt(c,6);d.notes=readStringAt(c,7);d.paymentDate=readStringAt(c,8);return d;}
    public static Diagnostic diagnosticFromCursor(Cursor c){Diagnostic d=new Diagnostic();d.id=c.getLong(0);d.bienId=c.getLong(1);d.type=readStringAt(c,2);d.dateReal=readStringAt(c,3);d.dateExpiration=readStringAt(c,4);d.reference=readStringAt(c,5);d.organisation=readStringAt(c,6);d.notes=readStringAt(c,7);return d;}
    public static DocumentRecord documentLocataireFromCursor(Cursor c){DocumentRecord d=new DocumentRecord();d.id=c.getLong(0);d.tenantId=c.getLong(1);d.category=readStringAt(c,2);d.title=readStringAt(c,3);d.filePath=readStringAt(c,4);d.addedDate=readStringAt(c,5);d.expiryDate=readStringAt(c,6);d.notes=readStringAt(c,7);return d;}
    /**
     * The last five fields are read only when the cursor has more than 18 columns; otherwise they
     * keep the EtatLieux defaults.
     */
    public static EtatLieux etatLieuxFromCursor(Cursor c){EtatLieux e=new EtatLieux();e.id=c.getLong(0);e.bailId=c.getLong(1);e.type=readStringAt(c,2);e.date=readStringAt(c,3);e.coldWaterMeter=readStringAt(c,4);e.electricityPeakMeter=readStringAt(c,5);e.gasMeter=readStringAt(c,6);e.livingRoomComment=readStringAt(c,7);e.kitchenComment=readStringAt(c,8);e.bedroomComment=readStringAt(c,9);e.bathroomComment=readStringAt(c,10);e.wcComment=readStringAt(c,11);e.outdoorComment=readStringAt(c,12);e.generalObservations=readStringAt(c,13);if(c.getColumnCount()>18){e.electricityOffPeakMeter=readStringAt(c,14);e.electricityMeterNumber=readStringAt(c,15);e.hotWaterMeter=readStringAt(c,16);e.gasMeterNumber=readStringAt(c,17);e.energyInfo=readStringAt(c,18);}return e;}
    /**
     * debitDay at position 9 is read without a guard. Both schema paths place jour_prelevement
     * there.
     */
    public static Invoice empruntFromCursor(Cursor c){Invoice e=new Invoice();e.id=c.getLong(0);e.propertyId=c.getLong(1);e.name=readStringAt(c,2);e.amount=c.getDouble(3);e.annualRate=c.getDouble(4);e.durationMonths=c.getInt(5);e.startDate=readStringAt(c,6);e.monthlyInsurance=c.getDouble(7);e.notes=readStringAt(c,8);e.debitDay=c.getInt(9);return e;}
    /**
     * Maps one indivision row to RentRevision: property, landlord and the share as stored.
     */
    public static RentRevision indivisionFromCursor(Cursor c){RentRevision i=new RentRevision();i.id=c.getLong(0);i.propertyId=c.getLong(1);i.landlordId=c.getLong(2);i.share=c.getDouble(3);return i;}
    /**
     * civility is read only when an eighth column exists, and is "" otherwise.
     */
    public static Tenant locataireFromCursor(Cursor c){Tenant l=new Tenant();l.id=c.getLong(0);l.lastName=readStringAt(c,1);l.firstName=readStringAt(c,2);l.email=readStringAt(c,3);l.phone=readStringAt(c,4);l.address=readStringAt(c,5);l.archive=c.getInt(6);l.civility=c.getColumnCount()>7?readStringAt(c,7):"";return l;}
    /**
     * sentDate is read only when a fourteenth column exists, and is "" otherwise.
     */
    public static RentCall quittanceFromCursor(Cursor c){RentCall q=new RentCall();q.id=c.getLong(0);q.leaseId=c.getLong(1);q.year=c.getInt(2);q.month=c.getInt(3);q.rent=c.getDouble(4);q.charges=c.getDouble(5);q.totalAmount=c.getDouble(6);q.issueDate=readStringAt(c,7);q.paymentDate=readStringAt(c,8);q.status=readStringAt(c,9);q.paidAmount=c.getDouble(10);q.paymentMethod=readStringAt(c,11);q.notes=readStringAt(c,12);q.sentDate=c.getColumnCount()>13?readStringAt(c,13):"";return q;}
    /**
     * Maps a regularisations row to MeterReading: provisions at 3 and actual charges at 4, read by
     * position.
     */
    public static MeterReading regularisationFromCursor(Cursor c){MeterReading r=new MeterReading();r.id=c.getLong(0);r.leaseId=c.getLong(1);r.year=c.getInt(2);r.provisions=c.getDouble(3);r.actualCharges=c.getDouble(4);r.date=readStringAt(c,5);r.notes=readStringAt(c,6);return r;}
    public static ReminderLetter relanceFromCursor(Cursor c){ReminderLetter r=new ReminderLetter();r.id=c.getLong(0);r.rentCallId=c.getLong(1);r.level=c.getInt(2);r.sentDate=readStringAt(c,3);r.channel=readStringAt(c,4);r.subject=readStringAt(c,5);r.message=readStringAt(c,6);return r;}
    /**
     * A NULL quittance_id reads as 0 through getLong, so a matchedId of 0 covers unmatched
     * transactions.
     */
    public static BankTransaction transactionFromCursor(Cursor c){BankTransaction t=new BankTransaction();t.transactionId=c.getLong(0);t.date=readStringAt(c,1);t.label=readStringAt(c,2);t.category=readStringAt(c,3);t.amount=c.getDouble(4);t.reconciliationStatus=readStringAt(c,5);t.matchedId=c.getLong(6);t.notes=readStringAt(c,7);return t;}
    /**
     * Reads the 17 baux columns in table order; the cursor needs every column.
     */
    public static Lease bailFromCursor(Cursor c){Lease b=new Lease();b.id=c.getLong(0);b.propertyId=c.getLong(1);b.tenantId=c.getLong(2);b.legalRegime=readStringAt(c,3);b.startDate=readStringAt(c,4);b.endDate=readStringAt(c,5);b.rentAmount=c.getDouble(6);b.chargesAmount=c.getDouble(7);b.depositAmount=c.getDouble(8);b.paymentDay=c.getInt(9);b.irlQuarter=c.getInt(10);b.irlYear=c.getInt(11);b.irlIndex=c.getDouble(12);b.lastRevisionDate=readStringAt(c,13);b.status=readStringAt(c,14);b.notes=readStringAt(c,15);b.archive=c.getInt(16);return b;}

    /**
     * No id is included, so the same values serve both insert and update keyed by id.
     */
    public static ContentValues depenseValues(Depense d){ContentValues v=new ContentValues();v.put("bien_id",d.bienId);v.put("date",d.date);v.put("categorie",d.category);v.put("libelle",d.label);v.put("montant",d.amount);v.put("prestataire",d.provider);v.put("mode_paiement",d.paymentMode);v.put("notes",d.notes);v.put("justificatif",d.justificatif);return v;}
    /**
     * Writes every column except id, including date_versement, so an update overwrites all deposit
     * fields.
     */
    public static ContentValues depotGarantieValues(RentPayment d){ContentValues v=new ContentValues();v.put("bail_id",d.leaseId);v.put("montant_initial",d.initialAmount);v.put("montant_restitue",d.refundedAmount);v.put("retenues",d.deductions);v.put("motif",d.reason);v.put("date_restitution",d.refundDate);v.put("date_versement",d.paymentDate);v.put("notes",d.notes);return v;}
    public static ContentValues diagnosticValues(Diagnostic d){ContentValues v=new ContentValues();v.put("bien_id",d.bienId);v.put("type",d.type);v.put("date_realisation",d.dateReal);v.put("date_expiration",d.dateExpiration);v.put("reference",d.reference);v.put("organisme",d.organisation);v.put("notes",d.notes);return v;}
    /**
     * Covers every baux column except id; updateBail relies on this to overwrite the whole row.
     */
    public static ContentValues bailValues(Lease b){ContentValues v=new ContentValues();v.put("bien_id",b.propertyId);v.put("locataire_id",b.tenantId);v.put("type_bail",b.legalRegime);v.put("date_debut",b.startDate);v.put("date_fin",b.endDate);v.put("loyer_mensuel",b.rentAmount);v.put("charges_mensuelles",b.chargesAmount);v.put("depot_garantie",b.depositAmount);v.put("jour_paiement",b.paymentDay);v.put("trim_ref",b.irlQuarter);v.put("annee_ref",b.irlYear);v.put("irl_ref",b.irlIndex);v.put("date_derniere_revision",b.lastRevisionDate);v.put("statut",b.status);v.put("notes",b.notes);v.put("archive",b.archive);return v;}
    public static ContentValues documentBienValues(Document2 d){ContentValues v=new ContentValues();v.put("bien_id",d.bienId);v.put("categorie",d.category);v.put("titre",d.title);v.put("chemin",d.filePath);v.put("date_ajout",d.addedDate);v.put("date_expiration",d.expiryDate);v.put("notes",d.notes);return v;}
    public static ContentValues documentLocataireValues(DocumentRecord d){ContentValues v=new ContentValues();v.put("locataire_id",d.tenantId);v.put("categorie",d.category);v.put("titre",d.title);v.put("chemin",d.filePath);v.put("date_ajout",d.addedDate);v.put("date_expiration",d.expiryDate);v.put("notes",d.notes);return v;}
    public static ContentValues documentProspectValues(DocumentProspect d){ContentValues v=new ContentValues();v.put("prospect_id",d.prospectId);v.put("categorie",d.category);v.put("titre",d.label);v.put("chemin",d.filePath);v.put("date_ajout",d.addedDate);v.put("date_expiration",d.expirationDate);v.put("notes",d.notes);return v;}
    /**
     * Includes the five meter columns added by the o<9 block, so writing to a table that predates
     * it fails.
     */
    public static ContentValues etatLieuxValues(EtatLieux e){ContentValues v=new ContentValues();v.put("bail_id",e.bailId);v.put("type",e.type);v.put("date_etat",e.date);v.put("releve_eau",e.coldWaterMeter);v.put("releve_elec",e.electricityPeakMeter);v.put("releve_gaz",e.gasMeter);v.put("elec_hc",e.electricityOffPeakMeter);v.put("num_elec",e.electricityMeterNumber);v.put("eau_chaude",e.hotWaterMeter);v.put("num_gaz",e.gasMeterNumber);v.put("energie",e.energyInfo);v.put("sejour",e.livingRoomComment);v.put("cuisine",e.kitchenComment);v.put("chambres",e.bedroomComment);v.put("sdb",e.bathroomComment);v.put("wc",e.wcComment);v.put("exterieur",e.outdoorComment);v.put("observations",e.generalObservations);return v;}
    /**
     * jour_prelevement is always written from debitDay, so the column default never applies to
     * rows saved here.
     */
    public static ContentValues empruntValues(Invoice e){ContentValues v=new ContentValues();v.put("bien_id",e.propertyId);v.put("nom",e.name);v.put("montant",e.amount);v.put("taux_annuel",e.annualRate);v.put("duree_mois",e.durationMonths);v.put("date_debut",e.startDate);v.put("assurance_mensuelle",e.monthlyInsurance);v.put("notes",e.notes);v.put("jour_prelevement",e.debitDay);return v;}
    public static ContentValues bailleurValues(Bailleur b){ContentValues v=new ContentValues();v.put("nom",b.name);v.put("adresse",b.address);v.put("email",b.email);v.put("telephone",b.phone);v.put("siret",b.siret);v.put("notes",b.notes);return v;}
    public static ContentValues inventaireValues(InsurancePolicy i){ContentValues v=new ContentValues();v.put("bien_id",i.propertyId);v.put("piece",i.room);v.put("designation",i.designation);v.put("quantite",i.quantity);v.put("valeur",i.value);v.put("etat",i.condition);v.put("notes",i.notes);return v;}
    /**
     * Writes ref_contrat, type_engagement and duree_engagement by name, which works whatever their
     * position in the table.
     */
    public static ContentValues garantValues(Garant g){ContentValues v=new ContentValues();v.put("bail_id",g.bailId);v.put("nom",g.name);v.put("adresse",g.address);v.put("email",g.email);v.put("telephone",g.phone);v.put("type_garant",g.personType);v.put("ref_contrat",g.reference);v.put("montant_max",g.maxAmount);v.put("notes",g.notes);v.put("type_engagement",g.engagementType);v.put("duree_engagement",g.durationType);return v;}
    public static ContentValues prospectValues(Prospect p){ContentValues v=new ContentValues();v.put("nom",p.lastName);v.put("prenom",p.firstName);v.put("email",p.email);v.put("telephone",p.phone);v.put("bien_id",p.propertyId);v.put("budget_max",p.budget);v.put("date_contact",p.createdAt);v.put("statut",p.status);v.put("notes",p.notes);return v;}
    /**
     * The column set matches what quittanceFromCursor reads, except that id is set by the table.
     */
    public static ContentValues quittanceValues(RentCall q){ContentValues v=new ContentValues();v.put("bail_id",q.leaseId);v.put("annee",q.year);v.put("mois",q.month);v.put("loyer",q.rent);v.put("charges",q.charges);v.put("total",q.totalAmount);v.put("date_emission",q.issueDate);v.put("date_paiement",q.paymentDate);v.put("statut",q.status);v.put("montant_paye",q.paidAmount);v.put("mode_paiement",q.paymentMethod);v.put("notes",q.notes);v.put("date_envoi",q.sentDate);return v;}
    /**
     * done is stored as given; listRappels sorts on it, so it should stay 0 or 1.
     */
    public static ContentValues rappelValues(Occupant r){ContentValues v=new ContentValues();v.put("titre",r.title);v.put("date_rappel",r.reminderDate);v.put("notes",r.notes);v.put("fait",r.done);return v;}
    /**
     * Maps MeterReading to a regularisations row: actualCharges goes to charges_reelles and date
     * to date_regul.
     */
    public static ContentValues regularisationValues(MeterReading r){ContentValues v=new ContentValues();v.put("bail_id",r.leaseId);v.put("annee",r.year);v.put("provisions",r.provisions);v.put("charges_reelles",r.actualCharges);v.put("date_regul",r.date);v.put("notes",r.notes);return v;}
    /**
     * regime is taken from getOwnerType() instead of the field, unlike the other columns.
     */
    public static ContentValues bienValues(Property b){ContentValues v=new ContentValues();v.put("nom",b.name);v.put("type",b.kind);v.put("adresse",b.street);v.put("cp",b.postalCode);v.put("ville",b.city);v.put("surface",b.surface);v.put("nb_pieces",b.rooms);v.put("loyer_base",b.baseRent);v.put("charges_base",b.baseCharges);v.put("depot_garantie",b.deposit);v.put("description",b.description);v.put("archive",b.archive);v.put("id_fiscal",b.taxId);v.put("regime",b.getOwnerType());v.put("sci_nom",b.ownerName);v.put("annonce_titre",b.adTitle);v.put("annonce_texte",b.adText);v.put("prix_acquisition",b.purchasePrice);v.put("valeur_venale",b.marketValue);v.put("date_acquisition",b.purchaseDate);return v;}
    /**
     * Builds a meter-reading row; no method in this class reads compteurs back except exportJson.
     */
    public static ContentValues compteurValues(UtilityBill c){ContentValues v=new ContentValues();v.put("bien_id",c.propertyId);v.put("type",c.type);v.put("date_releve",c.readingDate);v.put("index_val",c.indexValue);v.put("notes",c.notes);return v;}
    /**
     * notificationDate, noticeMonths and effectiveDate map to date_notification, preavis_mois and
     * date_effet, the fields findConge reads back.
     */
    public static ContentValues congeValues(Party c){ContentValues v=new ContentValues();v.put("bail_id",c.leaseId);v.put("sens",c.direction);v.put("motif",c.reason);v.put("date_notification",c.notificationDate);v.put("preavis_mois",c.noticeMonths);v.put("date_effet",c.effectiveDate);v.put("notes",c.notes);return v;}
    /**
     * bail_id comes from d.endDate, the field findContrat fills from bail_id. Because bail_id is
     * UNIQUE, inserting these values for a lease that already has a contract row fails. The id
     * column is not written.
     */
    public static ContentValues contratValues(LeaseDetails d){ContentValues v=new ContentValues();v.put("bail_id",d.endDate);v.put("type_contrat",d.leaseType);v.put("b_nom",d.tenantName);v.put("b_qualite",d.landlordType);v.put("b_denomination",d.landlordCompany);v.put("b_sci",d.hasGuarantor);v.put("b_adresse",d.address);v.put("b_email",d.guarantorAddress);v.put("b_tel",d.city);v.put("mandataire",d.hasInsurance);v.put("m_nom",d.zipCode);v.put("m_denomination",d.cadastral);v.put("m_adresse",d.building);v.put("m_activite",d.staircase);v.put("m_carte",d.door);v.put("garant_nom",d.heating);v.put("locataires",d.water);v.put("log_adresse",d.electricity);v.put("log_id_fiscal",d.gas);v.put("log_habitat",d.ownership);v.put("log_propriete",d.buildingType);v.put("log_periode",d.ownershipSince);v.put("log_surface",d.baseRent);v.put("log_nb_pieces",d.floorNumber);v.put("log_autres",d.notes);v.put("log_equipements",d.meterInfo);v.put("log_chauffage",d.meterType);v.put("log_chauffage_prec",d.sharedInfo);v.put("log_ecs",d.heatingMode);v.put("log_ecs_prec",d.waterMode);v.put("destination",d.usage);v.put("servitude_rp",d.furnishedFlag);v.put("acc_cave",d.subletFlag);v.put("acc_parking",d.roomInfo);v.put("acc_garage",d.kitchenInfo);v.put("acc_autres",d.bathroomInfo);v.put("communs",d.parkingInfo);v.put("communs_autres",d.cellarInfo);v.put("tic",d.toiletInfo);v.put("dpe_classe",d.energyClass);v.put("date_effet",d.energyValue);v.put("duree_texte",d.leaseDuration);v.put("duree_mois",d.durationMonths);v.put("motif_duree",d.renewal);v.put("loyer",d.surfaceArea);v.put("zt_decret",d.tacitRenewal);v.put("loyer_ref",d.monthlyCharges);v.put("loyer_ref_maj",d.annualRent);v.put("complement",d.noticeInfo);v.put("dernier_loyer",d.contactInfo);v.put("revision_date",d.phone);v.put("revision_irl",d.email);v.put("charges_mode",d.chargesMode);v.put("charges",d.revisionRate);v.put("charges_rev_forfait",d.chargesNote);v.put("contrib_montant",d.indexValue);v.put("contrib_justif",d.chargesDetail);v.put("ass_coloc",d.fiscalFlag);v.put("ass_coloc_an",d.previousIndex);v.put("ass_coloc_mois",d.taxAmount);v.put("pay_periodicite",d.paymentFrequency);v.put("pay_terme",d.paymentStatus);v.put("pay_date",d.paymentMethod);v.put("pay_lieu",d.iban);v.put("renouveau",d.bic);v.put("dpe_depenses",d.bankName);v.put("travaux_a",d.payee);v.put("travaux_b",d.payeeAddress);v.put("travaux_c",d.comment);v.put("depot",d.insuranceAmount);v.put("garantie",d.annex);v.put("hono_agence",d.irrecoverableFlag);v.put("hono_plaf_visite",d.feeAmount);v.put("hono_plaf_edl",d.garageRent);v.put("hono_b_visite",d.adjustedRent);v.put("hono_b_edl",d.surchargeRate);v.put("hono_b_autres",d.inventory);v.put("hono_l_visite",d.depositAmount);v.put("hono_l_edl",d.rentAmount);v.put("conditions",d.condition);v.put("annexes",d.damageNote);v.put("lieu_sig",d.repairNote);v.put("date_sig",d.exitNote);return v;}

    /**
     * Copies the key only when the JSON has it and it is not null, leaving the column at its
     * default otherwise. optInt converts numeric strings and falls back to 0 for values it cannot
     * convert.
     */
    public static void putIntIfPresent(ContentValues values,String key,JSONObject object){if(object.has(key)&&!object.isNull(key)){values.put(key,object.optInt(key));}}
    /**
     * Same as putIntIfPresent, for long values such as ids.
     */
    public static void putLongIfPresent(ContentValues values,String key,JSONObject object){if(object.has(key)&&!object.isNull(key)){values.put(key,object.optLong(key));}}

    /**
     * Turns SQL NULL into "" so callers never receive null from a text column.
     */
    public static String readStringAt(Cursor c,int i){if(c.isNull(i))return "";return c.getString(i);}
    /**
     * Gives "" both when the column is absent from the cursor and when its value is NULL, letting
     * readers handle tables from any upgrade path.
     */
    public static String readStringOrEmpty(Cursor c,String column){int i=c.getColumnIndex(column);if(i>=0&&!c.isNull(i))return c.getString(i);return "";}
    /**
     * Gives 0.0 when the column is absent. A NULL value also reads as 0.0, since Cursor.getDouble
     * returns 0.0 for NULL.
     */
    public static double readDoubleOrZero(Cursor c,String column){int i=c.getColumnIndex(column);if(i<0)return 0.0;return c.getDouble(i);}
}
