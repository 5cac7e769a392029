package it.galnetia.ebook.processori;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.LogRecord;

/**
 * Funzioni di supporto per leggere e scrivere i file e per tenere il giornale.
 * I testi sono sempre letti e scritti in UTF-8, così un file scritto viene
 * riletto identico.
 */
public class Util {

  /**
   * legge tutto il file come testo; i byte non validi in UTF-8 (un'immagine)
   * diventano caratteri di sostituzione, sempre gli stessi per gli stessi byte.
   * @param file il file
   * @return il contenuto, "" se il file è vuoto
   * @throws IOException errore
   */
  public static String leggiFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * legge tutto il flusso come testo e lo chiude.
   * @param is il flusso
   * @return il contenuto
   * @throws IOException errore
   */
  public static String leggiFile(InputStream is) throws IOException {
    try (is) {
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * scrive il testo nel file, sostituendo il contenuto precedente.
   * @param file il file
   * @param contenuto il testo
   * @throws IOException errore
   */
  public static void scriviFile(File file, String contenuto) throws IOException {
    Files.writeString(file.toPath(), contenuto, StandardCharsets.UTF_8);
  }

  /**
   * aggiunge un messaggio all'elenco del file, creando l'elenco se manca.
   * @param giornale il giornale
   * @param nome il nome del file
   * @param messaggio il messaggio
   */
  public static void aggiungiMessaggioGiornale(HashMap<String, ArrayList<LogRecord>> giornale, String nome, LogRecord messaggio) {
    giornale.computeIfAbsent(nome, k -> new ArrayList<>()).add(messaggio);
  }

  /**
   * toglie la cartella dal percorso: "/libro/01-a.xhtml" con cartella "/libro/"
   * dà "01-a.xhtml", come il nome di {@link Sorgente}.
   * @param percorso il percorso completo, che inizia con la cartella
   * @param cartella la cartella
   * @return il percorso relativo alla cartella
   */
  public static String rimuoviCartella(String percorso, String cartella) {
    return percorso.substring(cartella.length());
  }

  /**
   * converte i byte in esadecimale.
   * @param bytes i byte
   * @return due cifre minuscole per byte
   */
  public static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
