package it.galnetia.ebook.processori;

import it.galnetia.ebook.Ambiente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Possibili modifiche: 1 - se c'è un header, aggiungere il menu (pagina
 * precedente, indice, prossima pagina) 2 - se c'è il placeholder indice,
 * aggiungere la lista cliccabile 3 - se c'è il placeholder del grafo delle
 * dipendenze, sostituirlo 4 - se c'è il placeholder per il changelog,
 * sostituirlo 5 - se c'è il tag "body", aggiungere il gruppo del capitolo
 * come classe.
 * <p/>
 * Se richiesto rimuove i commenti dalle sorgenti.
 */
public class ManagerArtefatti {

  /**
   * Artefatti possibili.
   */
  public enum Artefatto {
    /**
     * These are regular expressions. \W* lets any non-word characters separate the words, so "<!--
     * placeholder-indice-grafo -->" and "<!--placeholder indice grafo-->" both match.
     */
    INDICE_GRAFO ("<!--\\s*placeholder\\W*indice\\W*grafo\\s*-->", true),
    INDICE_ELENCO("<!--\\s*placeholder\\W*indice\\W*html\\s*-->", true),
    CHANEGLOG    ("<!--\\s*placeholder\\W*changelog\\s*-->", true);

    /** il pattern. */
    private final String pattern;
    /** flag rimpiazza o aggiungi. */
    private final boolean rimpiazza;

    /**
     * costruttore interno.
     * @param pattern il pattern
     * @param rimpiazza rimpiazza il pattern con il sostitutivo
     */
    Artefatto(String pattern, boolean rimpiazza) {
      this.pattern = pattern;
      this.rimpiazza = rimpiazza;
    }

    /***
     * pattern.
     * @return il pattern.
     */
    public String pattern() {
      return pattern;
    }

    /***
     * verifica se rimpiazza il contenuto.
     * @return {@code true} rimpiazza, altrimenti aggiungi.
     */
    public boolean rimpiazza() {
      return rimpiazza;
    }
  }

  /** il tag dopo il quale si inserisce la navigazione fra pagine. */
  private static final String AVANTI_INDIETRO = "</header>";
  /** le sostituzioni. */
  private HashMap<Artefatto, String> sostituzioni = new HashMap<>();
  /** se deve rimuovere i commenti. */
  private boolean rimuoviCommenti;
  /** l'elenco delle pagine. */
  private Sorgente[] elencoPagineOrdinato;
  /** rimuove i commenti. */
  private static final String PULIZIA = "(?s)<!--.*?-->\\n*";

  /**
   * costruttore.
   * @param elencoPagineOrdinato l'elenco ordinato delle pagine
   */
  public ManagerArtefatti(Sorgente[] elencoPagineOrdinato) {
    this.elencoPagineOrdinato = elencoPagineOrdinato;
    StringBuilder voci = new StringBuilder();
    for (Sorgente n : elencoPagineOrdinato) {
      // Every page must have a capitolo, otherwise this throws NullPointerException. For id
      // "intro" and nome "intro.xhtml" the item starts <li><a id="introlink"
      // href="intro.xhtml">.
      voci.append("<li><a id=\"" + n.capitolo.getId() + "link\" href=\"" + n.nome + "\"><strong>" + n.capitolo.getId()
          + "</strong>: " + n.capitolo.getDescrizione() + "</a></li>\n");
    }
    setRimpiazzoPerArtefatto(Artefatto.INDICE_ELENCO,
        "<ol id=\"listaNumerata\">\n" + voci.toString() + "</ol>\n");
  }

  /**
   * stabilisce il rimpiazzo per l'artefatto.
   * @param artefatto artefatto
   * @param rimpiazzo rimpiazzo
   */
  public void setRimpiazzoPerArtefatto(Artefatto artefatto, String rimpiazzo) {
    // The text is inserted as it is: "$" and "\" are not read as group references or escapes.
    sostituzioni.put(artefatto, rimpiazzo);
  }

  /**
   * rimuove commenti dalle sorgenti.
   * @return {@code true} rimuove i commenti dalle sorgenti
   */
  public boolean isRimuoviCommenti() {
    return rimuoviCommenti;
  }

  /**
   * rimuove commenti dalle sorgenti.
   * @param rimuoviCommenti {@code true} rimuove i commenti dalle sorgenti
   */
  public void setRimuoviCommenti(boolean rimuoviCommenti) {
    this.rimuoviCommenti = rimuoviCommenti;
  }

  /**
   * restituisce l'elenco ordinato delle pagine compilate.
   * @return elenco pagine compilate.
   */
  public Sorgente[] getElencoPagineOrdinato() {
    return elencoPagineOrdinato;
  }

  /**
   * applica artefatti, navigazione e gruppo alle sorgenti con contenuto.
   * @param elencoSorgenti le sorgenti da elaborare
   */
  public void elaboraSorgenti(ArrayList<Sorgente> elencoSorgenti) {
    for (Sorgente sorgente : elencoSorgenti) {
      // inserisce gli artefatti nelle pagine generate
      if (sorgente.contenuto == null) {
        continue;
      }
      // HashMap order is not defined, so substitutions run in no fixed order. This matters only if
      // a replacement contains another placeholder.
      for (Artefatto artefatto : sostituzioni.keySet()) {
        // solo se c'è il placeholder completa, in questo modo non fa il
        // replaceAll inutilmente
        String testoPattern = "(?s).*" + artefatto.pattern + ".*";
        if (Pattern.matches(testoPattern, sorgente.contenuto)) {
          sorgente.contenuto = sorgente.contenuto.replaceAll(artefatto.pattern, Matcher.quoteReplacement(sostituzioni.get(artefatto)));
        }
      }
      // inserisce link precedente o successivo
      if (Pattern.matches("(?s).*" + AVANTI_INDIETRO + ".*", sorgente.contenuto)) {
        // cerca posizione pagina
        int pos = cercaPosizionePagina(sorgente.nome);
        if (pos != -1) {
          // trovato
          StringBuilder sb = new StringBuilder("<nav id=\"top\">");
          // An empty span takes the place of a missing link, so the nav always has three children.
          if (pos > 0) {
            sb.append("<a href='" + elencoPagineOrdinato[pos - 1].nome + "'>precedente</a>");
          } else {
            sb.append("<span></span>");
          }
          sb.append("<a href='titlepage.xhtml'>indice</a>");
          if (pos < elencoPagineOrdinato.length - 1) {
            sb.append("<a href='" + elencoPagineOrdinato[pos + 1].nome + "'>successiva</a>");
          } else {
            sb.append("<span></span>");
          }
          sb.append("</nav>");
          // Page names end up in the replacement string, so a "$" or "\" in them is interpreted.
          // Every "</header>" receives its own nav.
          sorgente.contenuto = sorgente.contenuto.replaceAll(AVANTI_INDIETRO, AVANTI_INDIETRO + sb.toString());
        }
      }
      // aggiunge il gruppo al body
      if (sorgente.capitolo != null) {
        String gruppo = sorgente.capitolo.getGruppo() != null ? sorgente.capitolo.getGruppo() : Ambiente.NO_GROUP;
        if (sorgente.contenuto.matches("(?s).*<body class=\".*\".*>.*")) {
          // The group is appended inside the first class value: <body class="a"> with gruppo "g"
          // becomes <body class="a g">.
          sorgente.contenuto = sorgente.contenuto.replaceFirst("(<body class=\".*?)(\".*>)", "$1 " + gruppo + "$2");
        } else if (sorgente.contenuto.matches("(?s).*<body .*>.*")) {
          sorgente.contenuto = sorgente.contenuto.replaceFirst("(<body [^>]*)>", "$1 class=\"" + gruppo + "\">");
        } else if (sorgente.contenuto.matches("(?s).*<body>.*")) {
          sorgente.contenuto = sorgente.contenuto.replaceFirst("<body(.*?)>", "<body$1 class=\"" + gruppo + "\">");
        }
      }
      if (rimuoviCommenti) {
        // This runs after the placeholders were replaced, because they are comments too and would
        // otherwise be deleted first. The newlines that follow each comment are removed with it.
        sorgente.contenuto = sorgente.contenuto.replaceAll(PULIZIA, "");
      }
    }
  }

  /**
   * cerca la posizione della pagina nella sequenza pagine.
   * @param nome nome della sorgente
   * @return posizione 0..length-1, -1 se non trovato
   */
  private int cercaPosizionePagina(String nome) {
    // The first match wins. A result of -1 means the page gets no navigation.
    int posizione = -1;
    for (int pos = 0; pos < elencoPagineOrdinato.length; pos++) {
      if (elencoPagineOrdinato[pos].nome.equals(nome)) {
        posizione = pos;
        break;
      }
    }
    return posizione;
  }
}
