package it.galnetia.ebook.processori;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * CostruttoreSito prende un elenco {@link Sorgente} e genera una copia della
 * struttura ponendo attenzione a ciò che è già presente nella copia.
 * <p/>
 * Per verificare se un file va aggiornato viene usato l'algoritmo MD5: per
 * ogni sorgente viene calcolato l'MD5 del contenuto e confrontato con quello
 * del file già presente nella destinazione.
 *
 */
public class CostruttoreSito {
  /** la cartella sorgente. */
  private String cartellaSorgenti;
  /** la cartella destinazione. */
  private String cartellaCompilati;
  /** l'elenco delle sorgenti. */
  private ArrayList<Sorgente> elencoSorgenti = new ArrayList<>();
  /** l'oggetto serve a calcolare l'md5 delle pagine. */ 
  private final MessageDigest md;
  /** il giornale di lavoro. */
  private HashMap<String, ArrayList<LogRecord>> giornale;

  /**
   * @param giornale il log viene riempito dal costruttore
   * @param cartellaSorgenti la cartella delle sorgenti contiene la struttura
   *        dati
   * @param cartellaCompilati la cartella destinazione contiene i dati
   * @param elencoSorgenti l'elenco delle sorgenti
   * @throws NoSuchAlgorithmException se l'algoritmo MD5 non è disponibile
   */
  public CostruttoreSito(
      HashMap<String, ArrayList<LogRecord>> giornale,
      String cartellaSorgenti,
      String cartellaCompilati,
      ArrayList<Sorgente> elencoSorgenti)
    throws NoSuchAlgorithmException {
    this.giornale = giornale;
    this.cartellaSorgenti = cartellaSorgenti;
    this.cartellaCompilati = cartellaCompilati;
    this.elencoSorgenti = elencoSorgenti;
    // One MessageDigest serves both hash methods; digest() resets it after every call, so it can
    // be reused but must not be shared between threads at once.
    md = MessageDigest.getInstance("MD5");
  }

  /**
   * Riempie la destinazione dell'elenco dei file. Per le sorgenti con
   * contenuto scrive nelle destinazioni il loro contenuto, gli altri file li
   * copia dalle sorgenti. Agisce solo se la destinazione manca o è diversa.
   * 
   * @param dryRun se viene impostato non scrive nulla, registra solo i messaggi
   * @throws IOException in qualunque momento possa verificarsi un errore.
   */
  public void generaSito(boolean dryRun) throws IOException {
    for (Sorgente oggetto : elencoSorgenti) {
      ArrayList<LogRecord> rispostaPerQuestoOggetto = new ArrayList<>();
      // The relative nome is appended as it is, so both folders must be given in the same form as
      // the folder it was cut from. With target "out/", "cap/a.xhtml" maps to "out/cap/a.xhtml".
      File fileSorgente = new File(cartellaSorgenti + oggetto.nome);
      File fileDestinazione = new File(cartellaCompilati + oggetto.nome);
      // Folders are judged by the source on disk and are only created, never hashed. The list is
      // sorted by name, so a folder comes before the files inside it and is created before they
      // are written.
      if (fileSorgente.isDirectory()) {
        if (!fileDestinazione.exists()) {
          Path path = Paths.get(fileDestinazione.toURI());
          if (!dryRun) {
            Files.createDirectories(path);
          }
          rispostaPerQuestoOggetto.add(new LogRecord(Level.INFO, "cartella creata"));
        }
      } else if (!fileDestinazione.exists() || (!MD5sorgente(oggetto).equals(MD5compilato(oggetto)))) {
        if (oggetto.contenuto != null) {
          if (!dryRun) {
            Util.scriviFile(fileDestinazione, oggetto.contenuto);
          }
          rispostaPerQuestoOggetto.add(new LogRecord(Level.INFO, "file inserito in elenco"));
        } else {
          Path pathDa = Paths.get(fileSorgente.toURI());
          Path pathA = Paths.get(fileDestinazione.toURI());
          if (!dryRun) {
            // REPLACE_EXISTING is needed because this branch also runs when the destination exists
            // but differs. Without it the copy throws FileAlreadyExistsException.
            Files.copy(pathDa, pathA, StandardCopyOption.REPLACE_EXISTING);
          }
          rispostaPerQuestoOggetto.add(new LogRecord(Level.INFO, "file copiato"));
        }
      }
      if (rispostaPerQuestoOggetto.size() > 0) {
        // aggiunge dati al giornale
        for (LogRecord lr : rispostaPerQuestoOggetto) {
          Util.aggiungiMessaggioGiornale(giornale, oggetto.nome, lr);
        }
      }
    }
  }
  
  /**
   * Calcola l'md5 della sorgente.
   *
   * @param s l'oggetto
   * @return l'md5
   * @throws java.io.FileNotFoundException errore
   * @throws java.io.IOException errore
   */
  private  String MD5sorgente(Sorgente s) throws java.io.FileNotFoundException, java.io.IOException {
    String md5;
    if (s.contenuto != null) {
      md5 = Util.bytesToHex(md.digest(s.contenuto.getBytes()));
    } else {
      // The source is read as text and re-encoded with getBytes(), in the same way as the
      // destination, so both hashes are taken on comparable bytes.
      md5 = Util.bytesToHex(md.digest(Util.leggiFile(new File(cartellaSorgenti + s.nome)).getBytes()));
    }
    return md5;
  }

  /**
   * calcola l'md5 sul file compilato.
   *
   * @return radix 16.
   * @param s l'oggetto sorgente
   * @throws java.io.FileNotFoundException errore
   * @throws java.io.IOException errore
   */
  private  String MD5compilato(Sorgente s) throws java.io.FileNotFoundException, java.io.IOException {
    return Util.bytesToHex(md.digest(Util.leggiFile(new File(cartellaCompilati + s.nome)).getBytes()));
  }
}
