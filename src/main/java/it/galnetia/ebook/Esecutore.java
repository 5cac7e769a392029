/*
 * Runs one full build. It scans the source folder into a list of Sorgente objects, builds a graph
 * from them and renders it as SVG, then adds the graph stylesheet and fixed site files read from
 * classpath resources. It turns the scanner's change entries into an HTML changelog and lets
 * ManagerArtefatti substitute that changelog and the graph snippet into the sources. Finally it
 * writes the site through CostruttoreSito. The giornale map is passed to both the scanner and the
 * site builder and is returned as the message log, while the changelog text is kept in a static
 * field.
 */
package it.galnetia.ebook;

import it.galnetia.ebook.grafo.ColoratoreNodi;
import it.galnetia.ebook.grafo.Grafo;
import it.galnetia.ebook.processori.CostruttoreSito;
import it.galnetia.ebook.processori.ElementoChangelog;
import it.galnetia.ebook.processori.ManagerArtefatti;
import it.galnetia.ebook.processori.ScannerSorgenti;
import it.galnetia.ebook.processori.Sorgente;
import it.galnetia.ebook.processori.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.LogRecord;

/**
 * Questa classe offre un metodo per eseguire l'aggiornamento.
 * 
 *
 */
public class Esecutore {
    
    /**
     * Being static, it is shared by all callers and holds the changelog of the latest call that
     * reached the artifact step; it is null before any such call.
     */
    private static String cambiamenti;

    /**
     * Esegue la compilazione dei sorgenti e la generazione del sito; il changelog prodotto
     * resta disponibile tramite {@link #getCambiamenti()}.
     * 
     * @return il giornale dei messaggi raccolti durante l'elaborazione
     */
    public static HashMap<String,ArrayList<LogRecord>> eseguiAggiornamento(String cartellaSorgenti, String cartellaCompilati, ColoratoreNodi coloratore, boolean simulazione, LocalDate limiteDataChangelog) throws FileNotFoundException, IOException, NoSuchAlgorithmException {

        // Scansione
        HashMap<String, ArrayList<LogRecord>> giornale = new HashMap<>();
        // The two regular expressions match paths with a segment starting with 999- and paths with
        // a segment starting with a dot; how they are used is up to ScannerSorgenti.
        ScannerSorgenti scannerSorgenti = new ScannerSorgenti(giornale, cartellaSorgenti, ".*/999-.*", ".*/\\..*");
        ArrayList<Sorgente> elencoSorgenti = scannerSorgenti.getElencoFile();

        // Grafo
        Grafo grafo = new Grafo(elencoSorgenti, coloratore);

        // The SVG is written to memory and becomes a virtual source named grafo.svg. PrintStream
        // and new String both use the platform default charset, so the bytes decode as they were
        // written.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); PrintStream ps = new PrintStream(bos)) {
            grafo.piazzaNodiPassoUnico();
            grafo.printSVG(ps);
            Sorgente sorgenteGrafo = new Sorgente("grafo.svg", false);
            sorgenteGrafo.contenuto = new String(bos.toByteArray());
            elencoSorgenti.add(sorgenteGrafo);
        }
        
        // Dobbiamo copiare anche il foglio di stile del grafo
        Sorgente s = new Sorgente("stiliSVG.css", false);
        s.contenuto = Util.leggiFile(coloratore.getStreamCSS());
        elencoSorgenti.add(s);

        // Altri file del sito presi dalle risorse
        s = new Sorgente("_404.php", false);
        // Resources are resolved relative to Ambiente's package, it/galnetia/ebook.
        s.contenuto = Util.leggiFile(Ambiente.class.getResourceAsStream("_404.php"));
        elencoSorgenti.add(s);
        s = new Sorgente("cerca.php", false);
        s.contenuto = Util.leggiFile(Ambiente.class.getResourceAsStream("cerca.php"));
        elencoSorgenti.add(s);
        s = new Sorgente(".htaccess", false);
        // The resource is named htaccess, without the dot, but the source it fills is named
        // .htaccess.
        s.contenuto = Util.leggiFile(Ambiente.class.getResourceAsStream("htaccess"));
        elencoSorgenti.add(s);
        s = new Sorgente("index.html", false);
        s.contenuto = Util.leggiFile(Ambiente.class.getResourceAsStream("index.html"));
        elencoSorgenti.add(s);
        s = new Sorgente("grafo.js", false);
        s.contenuto = Util.leggiFile(Ambiente.class.getResourceAsStream("grafo.js"));
        elencoSorgenti.add(s);

        // Produco gli artefatti (a me interessa l'elenco di cambiamenti)
        // step parte un mese avanti, così il primo mese incontrato riceve la sua intestazione
        LocalDate step = LocalDate.now().plusMonths(1);
        StringBuilder testoCambiamenti = new StringBuilder();
        ElementoChangelog[] modifiche = scannerSorgenti.getCambiamenti().toArray(new ElementoChangelog[0]);
        Arrays.sort(modifiche);
        // LLLL is the standalone month name, so with the Italian locale each heading is the full
        // month name followed by the four-digit year.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("LLLL yyyy").withLocale(Locale.ITALY);
        testoCambiamenti.append("<div id='changelog'>");
        for (ElementoChangelog c : modifiche) {            
            // Only entries strictly after the cutoff are kept: an entry dated the same day as
            // limiteDataChangelog is skipped, while one dated the next day is written. A null
            // cutoff keeps every entry.
            if(limiteDataChangelog != null && !limiteDataChangelog.isBefore(c.data)) continue;
            // A heading is written whenever an entry's year or month differs from the last one
            // seen, so each run of consecutive same-month entries gets one heading; two March
            // entries followed by a February entry produce two headings.
            if(step.getYear() != c.data.getYear() || step.getMonth() != c.data.getMonth()) {
                testoCambiamenti.append("<h2>" + c.data.format(dtf) + "</h2>\n");
                step = c.data;
            }
            testoCambiamenti.append(
                    "<p><span class='data'>" + c.data + "</span> <a class='capitolo' href='" + c.nomeFile + "'>" + c.nomeCapitolo + "</a>: <span class='descrizione'>" + c.descrizione + "</span></p>\n");
        }
        testoCambiamenti.append("</div>");
        // Both replacement texts and comment removal are set before elaboraSorgenti, which
        // receives the whole list, generated and resource files included.
        ManagerArtefatti managerArtefatti = new ManagerArtefatti(grafo.getElenco());
        managerArtefatti.setRimpiazzoPerArtefatto(ManagerArtefatti.Artefatto.CHANEGLOG, testoCambiamenti.toString());
        managerArtefatti.setRimpiazzoPerArtefatto(ManagerArtefatti.Artefatto.INDICE_GRAFO, grafo.getCodiceInclusione("grafo.svg"));
        managerArtefatti.setRimuoviCommenti(true);
        managerArtefatti.elaboraSorgenti(elencoSorgenti);

        // The field is assigned only after artifact processing returns and before the site is
        // built, so a failure during scanning or processing leaves the previous value in place.
        cambiamenti = testoCambiamenti.toString();

        // Costruzione del sito
        CostruttoreSito costruttoreSito = new CostruttoreSito(giornale, cartellaSorgenti, cartellaCompilati, elencoSorgenti);
        costruttoreSito.generaSito(simulazione);
       
        // This is the same map that was handed to ScannerSorgenti and CostruttoreSito.
        return giornale;
    }
    
    /** Restituisce il changelog generato da una elaborazione andata a buon fine*/
    public static String getCambiamenti(){
        return cambiamenti;
    }
}
