/*
 * Serves three unrelated callbacks, and which one fires sets the meaning of source and target. A
 * dropdown choice writes an element's functioning value, and a date pick updates
 * activity.currentEdl. A text-recognition success rebuilds reading-order lines from one page image
 * and moves on to the next page. In that path, boxed lines are grouped into rows and ordered,
 * unboxed ones are appended, and the page's text is added to the shared list. Only then is the
 * page file deleted and processing resumed at index + 1.
 */
package app.util2;

import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.EtatLieuxActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class OcrResultCallback implements com.google.android.gms.tasks.OnSuccessListener, EtatLieuxActivity.SelectCallback, FormatUtils.DateSelectedListener {
    public final Object source;
    public final Object target;

    public OcrResultCallback(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void onSelected(String value) {
        EtatLieuxActivity activity = (EtatLieuxActivity) source;
        EtatLieuxActivity.ElementRef element = (EtatLieuxActivity.ElementRef) target;
        String u = element.room;
        String i = element.element;
        // Reads as (value is neither "Sans objet" nor empty) or (a detail already exists for this
        // room and element). A placeholder therefore never creates a new detail, but it can
        // overwrite an existing one.
        if (!"Sans objet".equals(value) && !value.isEmpty() || activity.details.containsKey(EtatLieuxActivity.keyOf(u, i))) {
            activity.getOrCreateDetail(u, i).functioning = value;
        }
    }

    @Override
    public void onSuccess(Object o) {
        TextRecognizer recognizer = (TextRecognizer) source;
        FileDeletionChain session = (FileDeletionChain) target;
        Text result = (Text) o;
        BanqueActivity activity = session.activity;
        int index = session.index;
        ArrayList<File> files = session.files;
        ArrayList<String> nextFiles = session.nextFiles;

        // The recognizer is released before its result is used; a failing close is ignored.
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
        ArrayList<ImageDecoder.OcrBlock> blocks = new ArrayList<>();
        for (Iterator it = Collections.unmodifiableList(result.getTextBlocks()).iterator(); it.hasNext(); ) {
            Text.TextBlock b = (Text.TextBlock) it.next();
            List lines;
            synchronized (b) {
                lines = b.getLines();
            }
            for (Iterator ln = lines.iterator(); ln.hasNext(); ) {
                Text.Line ch = (Text.Line) ln.next();
                String mot = ch.getText().trim();
                if (!mot.isEmpty()) {
                    Rect bb = ch.getBoundingBox();
                    // Lines without a bounding box are marked with -1 so they can be split off
                    // below; empty lines are dropped.
                    if (bb == null) {
                        blocks.add(new ImageDecoder.OcrBlock(-1, -1, mot));
                    } else {
                        blocks.add(new ImageDecoder.OcrBlock(bb.left, bb.top, mot));
                    }
                }
            }
        }
        // A page with no text is deleted and the chain continues without adding lines.
        if (blocks.isEmpty()) {
            session.deleteAndContinue();
            return;
        }
        ArrayList<String> lignes = new ArrayList<>();
        ArrayList<ImageDecoder.OcrBlock> manquants = new ArrayList<>();
        ArrayList<ImageDecoder.OcrBlock> dessines = new ArrayList<>();
        Iterator k = blocks.iterator();
        while (k.hasNext()) {
            ImageDecoder.OcrBlock d = (ImageDecoder.OcrBlock) k.next();
            if (d.index < 0) {
                manquants.add(d);
            } else {
                dessines.add(d);
            }
        }
        // The sort order decides which block starts each group, because later blocks are compared
        // only with a group's first block.
        Collections.sort(dessines, new CountComparator());
        // Regroupe en lignes les blocs dont la position verticale diffère d'au plus 16.
        ArrayList<List<ImageDecoder.OcrBlock>> groupes = new ArrayList<>();
        for (Iterator it = dessines.iterator(); it.hasNext(); ) {
            ImageDecoder.OcrBlock d = (ImageDecoder.OcrBlock) it.next();
            boolean place = false;
            for (Iterator kt = groupes.iterator(); kt.hasNext(); ) {
                List<ImageDecoder.OcrBlock> groupe = (List<ImageDecoder.OcrBlock>) kt.next();
                // Example: indexes 100, 110 and 130 yield two groups. 110 is within 16 of 100, but
                // 130 is 30 from the group's first block, even though it is only 20 from 110.
                if (Math.abs(d.index - groupe.get(0).index) <= 16) {
                    groupe.add(d);
                    place = true;
                    break;
                }
            }
            if (!place) {
                ArrayList<ImageDecoder.OcrBlock> groupe = new ArrayList<>();
                groupe.add(d);
                groupes.add(groupe);
            }
        }
        Iterator fi = groupes.iterator();
        while (fi.hasNext()) {
            List<ImageDecoder.OcrBlock> g = (List<ImageDecoder.OcrBlock>) fi.next();
            // Each group is ordered, and its texts are joined with single spaces into one line.
            Collections.sort(g, new OrderComparator());
            StringBuilder ligne = new StringBuilder();
            for (Iterator gt = g.iterator(); gt.hasNext(); ) {
                ImageDecoder.OcrBlock d = (ImageDecoder.OcrBlock) gt.next();
                if (ligne.length() > 0) {
                    ligne.append(' ');
                }
                ligne.append(d.text);
            }
            lignes.add(ligne.toString());
        }
        // Unboxed lines go after all positioned lines, in recognition order.
        Iterator mi = manquants.iterator();
        while (mi.hasNext()) {
            ImageDecoder.OcrBlock d = (ImageDecoder.OcrBlock) mi.next();
            lignes.add(d.text);
        }
        nextFiles.addAll(lignes);
        // The page file is deleted only after its text is added. The next page is then processed
        // with the same dialog, files and accumulated lines.
        files.get(index).delete();
        StatementParser.processPages(index + 1, session.dialog, activity, files, nextFiles);
    }

    @Override
    public void onDateSelected(String dateValue) {
        EtatLieuxActivity activity = (EtatLieuxActivity) source;
        TextView dateRelevee = (EditText) target;
        // The raw value is stored, while the field shows its French formatted form.
        activity.currentEdl.date = dateValue;
        dateRelevee.setText(FormatUtils.toFrenchDate(dateValue));
    }
}
