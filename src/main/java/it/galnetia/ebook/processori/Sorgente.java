package it.galnetia.ebook.processori;

/**
 * Un oggetto che raccoglie i dati di qualcosa che diventerà output html.
 */
public class Sorgente {
  /**
   * Path relative to the scanned folder, for example "cap/01-a.xhtml", since the folder is given
   * with a trailing separator. It is passed to the journal and used in hrefs.
   */
  public String nome;
  public boolean cartella;
  /** viene caricato il contenuto dei file .xhtml o html analizzati dopo lo
   * scansionamento della cartella. */
  public String contenuto;
  /** il capitolo collegato. */
  public Capitolo capitolo;
  /**
   *
   * @param nome
   *            se rappresenta un file, contiene anche l'estensione
   * @param cartella
   *            se è una cartella
   */
  public Sorgente(String nome, boolean cartella) {
    this.nome = nome;
    this.cartella = cartella;
    // Only .xhtml files get a capitolo, which is set after the scan. All other entries keep null.
    capitolo = null;
  }

  @Override public String toString() {
    return "[" + (cartella ? 'c' : 'f') + "] " + nome + (contenuto != null ? " GENERATO" : "") + " " +
           (capitolo == null ? "" : capitolo);
  }
}
