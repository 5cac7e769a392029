package it.galnetia.ebook.processori;

/**
 * I dati di un capitolo letti da ScannerSorgenti in una pagina xhtml.
 */
public class Capitolo {
  /** l'id (provides o titolo), null finché non si trova. */
  private String id;
  /** gli id dei capitoli richiesti separati da spazi; vuoto per una radice. */
  private String dipendenze = "";
  /** il gruppo, null se non indicato. */
  private String gruppo;
  /** l'abstract dello header. */
  private String descrizione = "";
  /** il titolo dello header. */
  private String titolo = "";
  /** il codice d'ordine, dal nome del file o dall'attributo order. */
  private String posizioneSequenziale = "";
  /** le properties opf del commento e-pub infrastructure. */
  private String opfProperties;
  /** la pagina mostra l'immagine dei lavori in corso. */
  private boolean lavoriInCorso;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDipendenze() {
    return dipendenze;
  }

  public void setDipendenze(String dipendenze) {
    this.dipendenze = dipendenze;
  }

  public String getGruppo() {
    return gruppo;
  }

  public void setGruppo(String gruppo) {
    this.gruppo = gruppo;
  }

  public String getDescrizione() {
    return descrizione;
  }

  public void setDescrizione(String descrizione) {
    this.descrizione = descrizione;
  }

  public void setTitolo(String titolo) {
    this.titolo = titolo;
  }

  public String getPosizioneSequenziale() {
    return posizioneSequenziale;
  }

  public void setPosizioneSequenziale(String posizioneSequenziale) {
    this.posizioneSequenziale = posizioneSequenziale;
  }

  public void setOpfProperties(String opfProperties) {
    this.opfProperties = opfProperties;
  }

  public boolean isLavoriInCorso() {
    return lavoriInCorso;
  }

  public void setLavoriInCorso(boolean lavoriInCorso) {
    this.lavoriInCorso = lavoriInCorso;
  }

  @Override public String toString() {
    return posizioneSequenziale + " " + (id == null ? "(senza id)" : id) + " " + titolo;
  }
}
