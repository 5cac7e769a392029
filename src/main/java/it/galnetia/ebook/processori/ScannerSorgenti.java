package it.galnetia.ebook.processori;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * La classe è un contenitore che semplifica la gestione dei file sorgenti
 * incapsulando il concetto di destinazione. Ogni sorgente riferisce un oggetto
 * (una cartella o un file) con il suo contenuto, se un xhtml o html, altrimenti
 * solo il nome.
 * <p/>
 * Lo scanner tiene conto dell'elenco degli oggetti che non deve prendere in
 * considerazione. Il dettaglio è nel costruttore.
 * 
 * <p>
 * <strong>note tecniche</strong><br/>
 * I file xhtml vengono incamerati come intero testo, per essere elaborati
 * successivamente e salvati nella destinazione. Nei pattern si usa l'istruzione
 * <em>(?s)</em> per includere le linee di testo come ".".
 * <table>
 * <tr>
 * <td>CERCATO</td>
 * <td>ASSOCIATO</td>
 * </tr>
 * <tr>
 * <td>&lt;!-- e-pub infrastructure</td>
 * <td>cerca attributi properties e order.</td>
 * </tr>
 * <tr>
 * <td>&lt;!-- grafoIndice</td>
 * <td>cerca attributi provides - requires - group</td>
 * </tr>
 * <tr>
 * <td>&lt;header&gt;</td>
 * <td>attiva la ricerca dentro header</td>
 * </tr>
 * <tr>
 * <td>&lt;h1&gt;</td>
 * <td>il testo come titolo</td>
 * </tr>
 * <tr>
 * <td>&lt;p&gt;</td>
 * <td>il testo della linea come abstract</td>
 * </tr>
 * <tr>
 * <td>&lt;/header&gt;</td>
 * <td>disattiva la ricerca dentro header</td>
 * </tr>
 * <tr>
 * <td>&lt;!-- changelog AAAA-MM-DD</td>
 * <td>descrizione</td>
 * </tr>
 * </table>
 */
public class ScannerSorgenti {
  /** lo header inizio per h1. */
  private static final Pattern PATTERN_INIZIO_HEADER = Pattern.compile(".*<header>.*");
  /** il titolo dentro lo header. */
  private static final Pattern PATTERN_TITOLO = Pattern.compile(".*<h1[^>]*>(.*?)</h1>.*");
  /** l'abstract dentro lo header. */
  private static final Pattern PATTERN_ABSTRACT = Pattern.compile(".*<p>(.*?)<.*");
  /** lo header fine. */
  private static final Pattern PATTERN_FINE_HEADER = Pattern.compile(".*</header>.*");
  /** la descrizione dei metadati dell'ebook. */
  private static final Pattern PATTERN_METADATA_EBOOK = Pattern.compile(".*<!-- e-pub infrastructure.*");
  /** la descrizione dei metadati dell'indice. */
  private static final Pattern PATTERN_METADATA_INDICE = Pattern.compile(".*<!--.*grafoIndice.*-->.*");
  /** il changelog in una riga, deve essere singolo. */
  private static final Pattern PATTERN_CHANGELOG =
    Pattern.compile(".*<!--.*changelog\\s(\\d\\d\\d\\d-\\d\\d-\\d\\d)\\s(.*)-->.*");
  /** il wip. */
  private static final Pattern PATTERN_LAVORI_IN_CORSO = Pattern.compile(".*src=\"immagini/wip.png\".*");
  /** il codice d'ordine. */
  private Pattern PATTERN_CODICE_ORDINE = Pattern.compile("([0-9\\-]+[0-9]).*");

  /** la cartella contenente il testo del sito web, viene sempre aggiunta al
   * nome. */
  private String cartella;
  /** l'elenco dei pattern dei file da ignorare. */
  private String[] patternIgnorare;
  /** il giornale che contiene gli eventi di scansione. */
  private HashMap<String, ArrayList<LogRecord>> giornale;
  /** l'elenco dei cambiamenti. */
  private ArrayList<ElementoChangelog> cambiamenti;

  /**
   * costruttore.
   *
   * @param giornale il giornale che contiene gli eventi di scansione
   * @param cartella la cartella che contiene un sito web
   * @param daIgnorare le espressioni regolari dei percorsi dei file da
   *        ignorare
   */
  public ScannerSorgenti(HashMap<String, ArrayList<LogRecord>> giornale, String cartella, String... daIgnorare) {
    this.giornale = giornale;
    this.cartella = cartella;
    patternIgnorare = daIgnorare;
    // An explicit null array becomes an empty one, meaning nothing is ignored.
    if (patternIgnorare == null) {
      patternIgnorare = new String[0];
    }
    cambiamenti = new ArrayList<>();
  }

  /**
   * dà i risultati della scansione.
   *
   * @return un elenco di Sorgente ordinato per nome. Può essere vuoto se non
   *         c'è nulla da mostrare. Per i file xhtml e html contiene il
   *         contenuto, per i file xhtml anche il capitolo.
   * @throws FileNotFoundException errore
   * @throws IOException errore
   */
  public ArrayList<Sorgente> getElencoFile() throws FileNotFoundException, IOException {
    ArrayList<Sorgente> risposta = new ArrayList<>();
    scanFolder(new File(cartella), risposta);
    // listFiles gives no fixed order, so the list is sorted. A folder's name is a prefix of its
    // contents and sorts before them, and CostruttoreSito relies on this to create folders first.
    Collections.sort(risposta, (Sorgente a, Sorgente b) -> a.nome.compareTo(b.nome));
    inserisciCapitoli(risposta);
    return risposta;
  }

  /** 
   * restituisce l'elenco dei cambiamenti.
   * 
   * @return l'elenco dei cambiamenti trovati nella scansione.
   */
  public ArrayList<ElementoChangelog> getCambiamenti() {
    return cambiamenti;
  }

  /**
   * scannerizza la cartella.
   * @param cartella cartella da esaminare
   * @param contenuto il contenuto raccolto
   * @throws java.io.FileNotFoundException errore
   * @throws java.io.IOException errore
   */
  private void scanFolder(File cartella, ArrayList<Sorgente> contenuto)
    throws java.io.FileNotFoundException, java.io.IOException {
    // listFiles returns null when cartella is not a readable folder, which throws here.
    for (File x : cartella.listFiles()) {
      boolean prendere = true;
      for (int i = 0; i < patternIgnorare.length; i++) {
        // Each pattern must match the whole path, including the cartella prefix. An ignored folder
        // is not descended into.
        if (x.toString().matches(patternIgnorare[i])) {
          prendere = false;
          break;
        }
      }
      if (prendere) {
        Sorgente inAcquisizione =
            new Sorgente(x.toString().substring(this.cartella.length()), x.isDirectory());
        if (inAcquisizione.nome.endsWith(".xhtml") || inAcquisizione.nome.endsWith(".html")) {
          inAcquisizione.contenuto = Util.leggiFile(x);
        }
        contenuto.add(inAcquisizione);
        if (x.isDirectory()) {
          scanFolder(x, contenuto);
        }
      }
    }
  }

  /**
   * inserisce l'oggetto Capitolo per ogni pagina xhtml.
   * @param sorgenti l'elenco delle sorgenti totale
   * @throws java.io.FileNotFoundException errore
   * @throws java.io.IOException errore
   */
  private void inserisciCapitoli(ArrayList<Sorgente> sorgenti) throws java.io.FileNotFoundException, java.io.IOException {
    for (Sorgente s : sorgenti) {
      if (s.nome.endsWith(".xhtml")) {
        // The file is read again line by line instead of parsing contenuto, so every marker must
        // sit on a single line.
        s.capitolo = scanFile(cartella + s.nome);
      }
    }
  }

  /**
   * cerca il tag da assegnare alle pagine.
   * @param percorsoFile il percorso del file
   * @return il set di informazioni, se non trovato, il set di informazioni
   *         vuoto.
   * @throws FileNotFoundException errore
   * @throws IOException errore
   */
  private Capitolo scanFile(String percorsoFile) throws FileNotFoundException, IOException {
    Capitolo capitolo = new Capitolo();
    boolean headerIniziato = false;         // dentro lo header
    boolean idTrovato = false;              // verifica completezza
    // I cambiamenti vengono gestiti in attesa per assegnare corretamente il
    // capitolo, altrimenti nel caso in cui i tag changelog sia prima dello
    // header, quindi prima del tag di correlazione, il changelog sarebbe
    // salvato senza l'id del capitolo.
    ArrayList<ElementoChangelog> cambiamentiInAttesa = new ArrayList<>();   
    String nomeFile = new File(percorsoFile).getName();
    // The order code is the leading run of digits and dashes that ends in a digit:
    // "01-02-intro.xhtml" gives "01-02". A name that does not start with one sets nothing.
    Matcher matcher = PATTERN_CODICE_ORDINE.matcher(nomeFile);
    if (matcher.matches()) {
      capitolo.setPosizioneSequenziale(matcher.group(1));
    }
    try (FileReader fr = new FileReader(percorsoFile); LineNumberReader lnr = new LineNumberReader(fr);) {
      String line;
      while ((line = lnr.readLine()) != null) {
        // metadati ebook
        if (PATTERN_METADATA_EBOOK.matcher(line).matches()) {
          capitolo.setOpfProperties(getValue(line, "opf:properties"));
          // estra l'order
          if (getValue(line, "order") != null) {
            // An "order" attribute overrides the position taken from the file name.
            capitolo.setPosizioneSequenziale(getValue(line, "order"));
            Util.aggiungiMessaggioGiornale(giornale, Util.rimuoviCartella(percorsoFile, cartella),
                new LogRecord(Level.INFO, " usa \"order\", questo sostituisce l'ordinamento dato dal nome del file."));
          }
        }
        // metadati indice
        if (PATTERN_METADATA_INDICE.matcher(line).matches()) {
          // Each value is the first quoted text after the attribute name, or null if the name is
          // absent. provides="intro" requires="" group="base" gives "intro", "" and "base".
          capitolo.setId(getValue(line, "provides"));
          capitolo.setDipendenze(getValue(line, "requires"));
          capitolo.setGruppo(getValue(line, "group"));
          idTrovato = true;
        }
        // changelog
        matcher = PATTERN_CHANGELOG.matcher(line);
        if (matcher.matches()) {
          // The pattern checks only the shape of the digits: a date such as 2020-13-01 is reported
          // in the giornale and its entry skipped. The chapter name stays provisional until the id
          // is known.
          try {
            ElementoChangelog rc = new ElementoChangelog(LocalDate.parse(matcher.group(1)), nomeFile, capitolo.toString(), matcher.group(2));
            cambiamentiInAttesa.add(rc);
          } catch (DateTimeParseException e) {
            Util.aggiungiMessaggioGiornale(giornale, Util.rimuoviCartella(percorsoFile, cartella),
                new LogRecord(Level.SEVERE, "data del changelog non valida: " + matcher.group(1)));
          }
        }
        // work IN progress
        if (PATTERN_LAVORI_IN_CORSO.matcher(line).matches()) {
          capitolo.setLavoriInCorso(true);
        }
        // header
        if (PATTERN_INIZIO_HEADER.matcher(line).matches()) {
          headerIniziato = true;
        }
        if (headerIniziato) {
          matcher = PATTERN_TITOLO.matcher(line);
          if (matcher.matches()) {
            capitolo.setTitolo(matcher.group(1));
            // The title is the whole text of the h1: "<h1>Capitolo uno</h1>" gives "Capitolo uno".
            // It becomes the id only if grafoIndice has not given one earlier in the file.
            if (capitolo.getId() == null) {
              capitolo.setId(matcher.group(1));
            }
            idTrovato = true;
          }
          matcher = PATTERN_ABSTRACT.matcher(line);
          if (matcher.matches()) {
            // The abstract is the text after <p> up to the next "<" on the same line. A later <p>
            // line in the header overwrites it.
            capitolo.setDescrizione(matcher.group(1));
          }
        }
        // The end is tested after extraction, so a header written on one line is read too.
        if (PATTERN_FINE_HEADER.matcher(line).matches()) {
          headerIniziato = false;
        }
      }
    }
    // Without an id, the pending entries keep capitolo.toString() as their chapter name but are
    // still added.
    if (!idTrovato) {
      String nomeRelativo = Util.rimuoviCartella(percorsoFile, cartella);
      Util.aggiungiMessaggioGiornale(giornale, nomeRelativo, new LogRecord(Level.SEVERE,  "Il file " + nomeRelativo + " non ha un id"));
    } else {
      // rimette a posto i cambiamenti in attesa
      for (ElementoChangelog c : cambiamentiInAttesa) {
        c.nomeCapitolo = capitolo.getId();
      }
    }
    cambiamenti.addAll(cambiamentiInAttesa);
    return capitolo;
  }

  /**
   * cerca e restituisce il valore fra apici di un attributo.
   *
   * @param line la stringa
   * @param attribute il nome dell'attributo
   * @return il valore come stringa, null se non è presente
   */
  private static String getValue(String line, String attribute) {
    int start = line.indexOf(attribute);
    String val = null;
    if (start != -1) {
      // tira via l'apice
      start = line.indexOf('"', start);
      if (start != -1) {
        // andrà a -1 se non finisce
        int stop = line.indexOf('"', start + 1);
        if (stop != -1) {
          val = line.substring(start + 1, stop);
        }
      }
    }
    return val;
  }
}
